/*
 * Declares the Retrofit endpoints for the login flow: consent acceptance, credential login, escrow
 * ticket lookup, token refresh, and two Canadian user calls. Each method is a suspend function
 * returning the project's Result wrapper, so callers run it in a coroutine and read success or
 * failure from that wrapper. The two methods marked @Xml take their full address from an @Url
 * argument instead of a relative path, and pass every value as a query parameter. The form-encoded
 * calls send their fields as a request body and take the User-Agent header from the caller.
 */
package com.dratetia.auth.login.repo

import com.dratetia.auth.createaccount.model.EscrowResponse
import com.dratetia.auth.login.model.LoginResponse
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.Xml
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface LoginAPI {

    // Accept consent for the given escrow ticket
    @FormUrlEncoded
    @POST("login/webacceptconsent")
    suspend fun acceptConsent(
        @Field("escrowTicket") ticket: String,
        @Field("client_id") clientID: String,
        @Header("User-Agent") userAgent: String): Result<LoginResponse>

    // Fetch the Canadian user info; the response is XML
    @GET
    @Xml
    suspend fun fetchCanadianUserInfo(
        @Url url :String,
        @Query("errurl") errorUrl: String,
        @Query("okurl") okUrl: String,
        @Query("cmd") cmd: String,
        @Query("siteid") siteId : String,
        @Query("encPassword") encPassword: String,
        @Query("isCourseAware") isCourseAware: String,
        @Query("loginname") username: String,
        @Query("password") password: String): Result<Void>

    // Fetch the Canadian user PI session; the response is XML
    @HEAD
    @Xml
    suspend fun fetchCanadianUserPISession(
        @Url url :String,
        @Query("success_url") successUrl: String,
        @Query("errurl") errorUrl: String,
        @Query("loginurl") loginUrl: String,
        @Query("key") userKey : String): Result<Void>

    //using the escrow ticket here
    @GET("tokens/escrow/{escrowTicket}")
    suspend fun getEscrowTicket(@Path("escrowTicket") ticket: String): Result<EscrowResponse>

    // Get log-in authentication using log-in credentials
    @FormUrlEncoded
    @POST("login/webcredentials")
    suspend fun loginAuthentication(@FieldMap params: Map<String, String>, @Header("User-Agent") userAgent: String):
            Result<LoginResponse>

    /**
     * Sends the refresh form fields to the same token endpoint as the internal-user variant, with
     * the caller's whole cookie string in a single Cookie header.
     */
    @FormUrlEncoded
    @POST("login/webtoken")
    suspend fun refreshToken(
        @Header("Cookie") cookie: String,
        @Header("User-Agent") userAgent: String,
        @FieldMap params: Map<String, String>): Result<LoginResponse>

    @FormUrlEncoded
    @POST("login/webtoken")
    suspend fun refreshTokenForInternalUser(
        @Header("Cookie") refreshTokenCookie: String,
        @Header("Cookie") routingRegionCookie: String,
        @Header("User-Agent") userAgent: String,
        @FieldMap params: Map<String, String>): Result<LoginResponse>
}
