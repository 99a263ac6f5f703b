/*
 * Builds the objects the graph hands out: the Application as Context, one shared Retrofit API
 * service, and a new details presenter for each request. The service uses OkHttp with timeouts
 * from RetrofitConfig, Gson with a custom Date parser, and RxJava 2 call adapters.
 */
package com.fennovo.radio.di

import android.app.Application
import android.content.Context
import com.fennovo.radio.network.DateTimeGsonParser
import com.fennovo.radio.network.RetrofitConfig
import com.fennovo.radio.network.service.RadioRetrofitService
import com.fennovo.radio.ui.details.DetailsContract
import com.fennovo.radio.ui.details.DetailsPresenter
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    fun provideContext(): Context = application

    @Provides
    @Singleton
    fun provideRadioRetrofitService(): RadioRetrofitService {
        val client = OkHttpClient.Builder()
            .connectTimeout(RetrofitConfig.CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(RetrofitConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(RetrofitConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
        // Every Date field in API responses goes through DateTimeGsonParser. ApiTest shows that
        // empty or unparsable text comes out null.
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTimeGsonParser()).create()
        return Retrofit.Builder()
            .baseUrl(RetrofitConfig.BASE_ENDPOINT)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(RadioRetrofitService::class.java)
    }

    /**
     * Not scoped, so each injection gets its own presenter wrapping the shared service.
     */
    @Provides
    fun provideDetailsPresenter(service: RadioRetrofitService): DetailsContract.DetailsPresenter =
        DetailsPresenter(service)
}
