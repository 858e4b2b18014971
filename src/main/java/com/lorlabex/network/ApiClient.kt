/*
 * Builds the Retrofit service lazily on first use, with an OkHttp client that has a 20-second
 * connect timeout and a 30-second read timeout, and with Gson for JSON.
 */
package com.lorlabex.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit instance of the app. The base URL is read from the system property
 * lorlabex.api.url the first time apiService is used, so a run can point the app at another server
 * (the backend stand-in on 127.0.0.1 in tests); without it the app talks to the production API.
 * The URL must end with a slash, because every path in ApiService is relative.
 */
object ApiClient {

    const val DEFAULT_BASE_URL = "https://partner-portal.example/newadmin/api/"

    /**
     * The getter re-reads the property on every access, but apiService captures it once, so a
     * later change only alters what baseUrl reports.
     */
    val baseUrl: String
        get() = System.getProperty("lorlabex.api.url") ?: DEFAULT_BASE_URL

    /**
     * Kotlin's lazy is synchronised by default, so concurrent first uses still build a single
     * instance.
     */
    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
