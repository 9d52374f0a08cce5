/*
 * Builds Retrofit service proxies that decode JSON bodies with Gson and send requests through an
 * OkHttp client with fixed connect, read and write timeouts and full logging. Each getService call
 * builds a fresh Retrofit instance and a fresh client, so callers should keep the returned service
 * rather than call again per request.
 */
package com.raldalor.baselib.http

import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    private var BASE_URL = "https://www.wanandroid.com"

    fun <Service> getService(serviceClass: Class<Service>, baseUrl: String = BASE_URL): Service {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(genericOkClient())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)
    }

    /**
     * 生成okhttpClient
     */
    private fun genericOkClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            LogUtils.json(it)
        })
        // BODY level logs headers plus full request and response bodies, each logged line handed
        // to LogUtils.json.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

}
