/*
 * Builds one Retrofit instance whose OkHttp client first rewrites each request's address and auth
 * header, then logs it; create hands out service proxies from that instance. Bodies are converted
 * as plain scalars or as JSON through Gson with the app's type adapter factory.
 */
package com.brilalor.pigeon.network

import com.brilalor.pigeon.BuildConfig
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.common.GsonTypeAdapterFactory
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 创建本产品后台的服务。每个请求的路径和参数不变，协议、主机和端口取自系统属性
 * pigeon.server（默认 BuildConfig.SERVER_URL），登录后带上 Authorization。
 */
object MIServiceCreator {

    /**
     * Must be a full URL: HttpUrl.get below throws on an unparsable value, which fails
     * initialisation of this object.
     */
    val SERVER_URL: String = System.getProperty("pigeon.server") ?: BuildConfig.SERVER_URL

    private val server = HttpUrl.get(SERVER_URL)

    /**
     * Interceptors run in the order added, so the logger sees the rewritten URL and the
     * Authorization header.
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(ServerInterceptor())
        .addInterceptor(ServiceCreator.LoggingInterceptor())
        .build()

    /**
     * Scalars is registered before Gson, so String bodies stay raw text and are never parsed as
     * JSON.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("$SERVER_URL/")
        .client(httpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().registerTypeAdapterFactory(GsonTypeAdapterFactory()).create()
            )
        )
        .build()

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)

    class ServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url().newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build()
            val builder = request.newBuilder().url(url)
            val token = GlobalUtil.AUTHORIZATION
            // An empty token or the literal text "null" leaves the request without the header;
            // otherwise header() replaces any Authorization already set.
            if (token.isNotEmpty() && token != "null") builder.header("Authorization", token)
            return chain.proceed(builder.build())
        }
    }
}
