/*
 * A singleton that sets up one OkHttp client and Retrofit instance and creates service interfaces
 * from them. The constructor builds a client with a disk cache, timeouts, the cookie-reading jar
 * and header logging. It then builds a Retrofit with Environment.baseUrl, the ServiceHandler call
 * adapter factory and the shared converters. The client builder is kept so updateBaseUrl can
 * rebuild Retrofit with the same settings after Environment.baseUrl changes.
 */
package com.dratetia.auth.network

import android.content.Context
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.utils.SingleToArrayAdapter
import com.dratetia.auth.utils.Singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ServiceBuilder private constructor(context: Context) {
    private lateinit var retrofit: Retrofit
    private val moshi = Moshi.Builder().add(SingleToArrayAdapter.INSTANCE).add(KotlinJsonAdapterFactory()).build()
    // JSON through Moshi and XML through TikXml, for the first instance and each rebuilt one
    private val converterFactory = ConverterFactory(
        MoshiConverterFactory.create(moshi).asLenient(),
        TikXmlConverterFactory.create(
            TikXml.Builder()
                .exceptionOnUnreadXml(false)
                .addTypeConverter(String::class.java, HtmlEscapeStringConverter())
                .build()
        )
    )
    private var client: OkHttpClient.Builder

    /**
     * The companion hands the private constructor to Singleton, so code outside the class gets
     * instances only through it.
     */
    companion object: Singleton<ServiceBuilder, Context>(::ServiceBuilder)

    init {


        /**
         * The cache holds up to 10 * 1024 * 1024 = 10,485,760 bytes of responses in the app cache
         * directory.
         */
        client = OkHttpClient().newBuilder()
            .cache(Cache(context.cacheDir, 10*1024*1024))
            .connectTimeout(30, TimeUnit.SECONDS)
            .cookieJar(AuthCookieJar())
            .readTimeout(30, TimeUnit.SECONDS)


        val loggingInterceptor = HttpLoggingInterceptor()
        /**
         * HEADERS level logs the request and response lines and headers but no bodies. The
         * redacted headers below are logged with masked values, so tokens and cookies stay out of
         * the logs.
         */
        loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        loggingInterceptor.redactHeader("Authorization")
        loggingInterceptor.redactHeader("Proxy-Authorization")
        loggingInterceptor.redactHeader("Cookie")
        loggingInterceptor.redactHeader("Set-Cookie")
        client =
                client.addInterceptor(loggingInterceptor)

        retrofit = Retrofit.Builder()
            .baseUrl(Environment.baseUrl)
            .addCallAdapterFactory(ServiceHandler())
            .client(client.build())
            .addConverterFactory(converterFactory)
            .build()
    }

    /**
     * Services created here stay bound to the Retrofit current at that moment, so they must be
     * created again after updateBaseUrl.
     */
    fun <S> createService(serviceClass: Class<S>): S {
        return retrofit.create(serviceClass)
    }

    /**
     * The rebuilt instance registers the same converters, so XML responses still get the TikXml
     * converter after this call.
     */
    fun updateBaseUrl() {
        this.retrofit = Retrofit.Builder()
            .baseUrl(Environment.baseUrl)
            .addCallAdapterFactory(ServiceHandler())
            .client(client.build())
            .addConverterFactory(converterFactory)
            .build()
    }
}
