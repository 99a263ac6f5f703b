/*
 * Declares the radio API as Retrofit calls relative to the configured base address. Each read
 * returns an Observable of the Response wrapper, which callers can pass through subscribeResult to
 * get null on failure or when success is not 1. sendToken posts a device token and returns a
 * Completable.
 */
package com.fennovo.radio.network.service

import io.reactivex.Completable
import io.reactivex.Observable

import com.fennovo.radio.entity.News
import com.fennovo.radio.entity.NewsItem
import com.fennovo.radio.entity.Program
import com.fennovo.radio.entity.ProgramSchedule
import com.fennovo.radio.entity.ProgramSchedules
import com.fennovo.radio.network.response.Response

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RadioRetrofitService {

    @GET("program_schedules")
    fun getProgramSchedules(): Observable<Response<ProgramSchedules>>

    @GET("programs/list")
    fun getPrograms(): Observable<Response<List<Program>>>

    @GET("program_schedules/today")
    fun getTodayProgramSchedules(): Observable<Response<List<ProgramSchedule>>>

    /**
     * Both values go out as query parameters; for example, getNews(2, 20) requests
     * news_items?page=2&per_page=20.
     */
    @GET("news_items")
    fun getNews(
        @Query("page") page: Int,
        @Query("per_page") pageItemCount: Int
    ): Observable<Response<News>>

    @GET("news_items/{id}")
    fun getNewsDetails(
        @Path("id") id: Long
    ): Observable<Response<NewsItem>>

    @GET("programs/{id}")
    fun getProgramDetails(
        @Path("id") id: Long
    ): Observable<Response<Program>>

    /**
     * The token and device type become URL path segments, so the POST carries no body.
     */
    @POST("token/{device_token}/{device_type}")
    fun sendToken(
        @Path("device_token") deviceToken: String,
        @Path("device_type") deviceType: String
    ): Completable
}
