/*
 * Builds one shared Retrofit instance on one OkHttpClient and hands out service implementations
 * from it. Every request passes through the interceptors in the order they are added: logging,
 * then fixed headers, then common query parameters. So the first log line shows the request before
 * those headers and parameters are added. Each later interceptor builds a new request and passes
 * it on rather than changing the one it received.
 */
package com.brilalor.pigeon.network

import android.os.Build
import com.google.gson.GsonBuilder
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logV
import com.brilalor.pigeon.extension.screenPixel
import com.brilalor.pigeon.ui.common.GsonTypeAdapterFactory
import com.brilalor.pigeon.utils.update.ApkVersionCodeUtils
import java.util.Date
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

//创建服务
object ServiceCreator {

    const val BASE_URL = "http://baobab.kaiyanapp.com/"

    val httpClient = OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor())
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(BasicParamsInterceptor())
            .build()
    /**
     * Converter order matters here, because Retrofit takes the first factory that accepts a type:
     * String and primitive bodies go to the scalars converter, and every other type goes to Gson.
     */
    private val builder = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder()
                    .registerTypeAdapterFactory(GsonTypeAdapterFactory())
                    .create()
            )
            )
    private val retrofit = builder.build()

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)

    class LoggingInterceptor : Interceptor {
        companion object {
            const val TAG = "LoggingInterceptor"
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Nanosecond timestamps are taken around proceed, and dividing the difference by 1e6
            // gives milliseconds, so 250,000,000 ns logs as 250.0 ms; the span covers the later
            // interceptors as well as the network.
            val t1 = System.nanoTime()
            logV(TAG, String.format("Sending request: %s \n %s", request.url(), request.headers()))
            val response = chain.proceed(request)
            val t2 = System.nanoTime()
            logV(
                TAG,
                String.format(
                    "Received response for  %s in %s ms\n%s",
                    response.request().url(), (t2 - t1) / 1e6, response.headers()
                )
            )
            return response
        }
    }

    class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val headBuilder = original.newBuilder()
            // header() replaces any value the request already has under that name instead of
            // adding a second one.
            headBuilder.header("mobileType", "0")
            headBuilder.header("version", ApkVersionCodeUtils.getVerName(MicroLogicApplication.context))
            headBuilder.header("If-Modified-Since", Date().toString())
            val property: String? = System.getProperty("http.agent")
            // Falls back to unknown when the http.agent system property is not set.
            headBuilder.header("User-Agent", property ?: "unknown")
            return chain.proceed(headBuilder.build())
        }
    }

    class BasicParamsInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val originalHttpUrl = request.url()
            val httpBuilder = originalHttpUrl.newBuilder()
            // addQueryParameter appends, so a URL that already carries one of these names ends up
            // with that name twice.
            httpBuilder.addQueryParameter("vc", GlobalUtil.microLogicVersionCode.toString())
            httpBuilder.addQueryParameter("vn", GlobalUtil.microLogicVersionName)
            httpBuilder.addQueryParameter("size", screenPixel())
            httpBuilder.addQueryParameter("deviceModel", GlobalUtil.deviceModel)
            httpBuilder.addQueryParameter("first_channel", GlobalUtil.deviceBrand)
            httpBuilder.addQueryParameter("last_channel", GlobalUtil.deviceBrand)
            httpBuilder.addQueryParameter("system_version_code", Build.VERSION.SDK_INT.toString())
            // Keeps the original method and body, so only the URL changes.
            val newRequest = request.newBuilder()
                .url(httpBuilder.build())
                .method(request.method(), request.body())
                .build()
            return chain.proceed(newRequest)
        }
    }
}
