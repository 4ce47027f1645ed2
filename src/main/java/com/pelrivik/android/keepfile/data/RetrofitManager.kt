package com.pelrivik.android.keepfile.data

import android.app.Application
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.pelrivik.android.keepfile.FileApplication
import com.pelrivik.android.keepfile.data.net.HttpLogInterceptor
import com.pelrivik.android.keepfile.data.net.KtHttpHeaderInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * retrofit is built once, on its first access. The cache needs FileApplication.getInstance() to be
 * non-null, or the !! in createCache throws.
 */
object RetrofitManager {
    /**
     * Host of every ApiInterface call, without a trailing slash. A run or test may point it at a
     * stand-in (e.g. "http://127.0.0.1:8080") before retrofit is first used; later changes have no
     * effect.
     */
    var baseUrl = "https://webapi-file.example"

    val retrofit: Retrofit by lazy {
        val okHttpClientBuilder = OkHttpClient.Builder().let {
            it.retryOnConnectionFailure(true)
            it.addInterceptor(KtHttpHeaderInterceptor())
            it.addInterceptor(HttpLogInterceptor())
            it.connectTimeout(10, TimeUnit.SECONDS)
            it.writeTimeout(10, TimeUnit.SECONDS)
            it.readTimeout(10, TimeUnit.SECONDS)
            // The cache holds 10 * 1024 * 1024 = 10,485,760 bytes.
            it.cache(createCache(FileApplication.getInstance()))
            it
        }
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(okHttpClientBuilder.build())
        retrofitBuilder.baseUrl(baseUrl)
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // This is the only converter factory. Every body is converted by Gson, with field names in
        // lower case with underscores.
        retrofitBuilder.addConverterFactory(ShareResponseBodyConverter<Any>(createGson()))
        retrofitBuilder.build()
    }

    /**
     * 10 MB HTTP cache in the application's cache directory
     *
     * @param application application
     * @return new cache
     */
    private fun createCache(application: Application?): Cache =
        Cache(application!!.cacheDir, 10 * 1024 * 1024L)

    /**
     * add gson
     *
     * @return gson that maps field names to lower case with underscores
     */
    private fun createGson(): Gson =
        GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
}
