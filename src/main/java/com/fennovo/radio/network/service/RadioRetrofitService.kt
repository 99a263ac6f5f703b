package com.fennovo.radio.network.service

import b.b.b_2
import b.b.k

import com.fennovo.radio.entity.News
import com.fennovo.radio.entity.NewsItem
import com.fennovo.radio.entity.Program
import com.fennovo.radio.entity.ProgramSchedule
import com.fennovo.radio.entity.ProgramSchedules
import com.fennovo.radio.network.response.Response

import f.c.f_2
import f.c.o
import f.c.s
import f.c.t

import java.util.List

/**
 * Every GET result comes wrapped in Response, so callers check success and a null result.
 */
interface RadioRetrofitService {

    @f_2(a = "program_schedules")
    fun getProgramSchedules(): k<Response<ProgramSchedules>>

    @f_2(a = "programs/list")
    fun getPrograms(): k<Response<List<Program>>>

    @f_2(a = "program_schedules/today")
    fun getTodayProgramSchedules(): k<Response<List<ProgramSchedule>>>

    /**
     * Both values go out as query parameters, for example page=2&per_page=20.
     */
    @f_2(a = "news_items")
    fun getNews(
        @t(a = "page") page: Int,
        @t(a = "per_page") pageItemCount: Int
    ): k<Response<News>>

    @f_2(a = "news_items/{id}")
    fun getNewsDetails(
        @s(a = "id") id: Long
    ): k<Response<NewsItem>>

    @f_2(a = "programs/{id}")
    fun getProgramDetails(
        @s(a = "id") id: Long
    ): k<Response<Program>>

    /**
     * Token and device type are path segments of the POST URL rather than a request body.
     */
    @o(a = "token/{device_token}/{device_type}")
    fun sendToken(
        @s(a = "device_token") deviceToken: String,
        @s(a = "device_type") deviceType: String
    ): b_2
}
