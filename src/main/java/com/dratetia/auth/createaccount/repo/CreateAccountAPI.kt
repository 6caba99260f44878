/*
 * Declares the Retrofit endpoints for the account-creation flow as suspend functions, and each one
 * wraps its parsed body in Result. fetchEscrowToken is the only call that needs just a client id.
 * Each of the others passes a token, either as a path segment or in the X-Authorization header.
 */
package com.dratetia.auth.createaccount.repo

import com.dratetia.auth.createaccount.model.AccountList
import com.dratetia.auth.createaccount.model.CreateAccount
import com.dratetia.auth.createaccount.model.CreateAccountResponse
import com.dratetia.auth.createaccount.model.CreateEscrowResponse
import com.dratetia.auth.createaccount.model.EmailUserNameAvailableResponse
import com.dratetia.auth.createaccount.model.InstitutionResponse
import com.dratetia.auth.createaccount.model.SendCreateAccountOTPResponse
import com.dratetia.auth.network.Result

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CreateAccountAPI {
    @GET("login/checkEmailAvailability/{escrowToken}")
    suspend fun checkEmailAvailability(
        @Path("escrowToken") escrowToken: String,
        @Query("email") email: String,
    ): Result<EmailUserNameAvailableResponse>


    /**
     * Unlike the email check, this one also sends client_id along with the username.
     */
    @GET("login/checkUsernameAvailability/{token}")
    suspend fun checkUserNameAvailability(
        @Path("token") token: String,
        @Query("username") userName: String,
        @Query("client_id") clientId: String,
    ): Result<EmailUserNameAvailableResponse>

    @GET("piui/get-create-account-props")
    suspend fun fetchEscrowToken(
        @Query("client_id") clientId: String,
    ): Result<CreateEscrowResponse>


    @GET("login/institutions/{escrewtoken}")
    suspend fun getInstiutionList(
        @Path("escrewtoken")  token: String,
        @Query("institutionName") userName: String,
    ): Result<InstitutionResponse>

    @POST("login/sendMobileVerificationCode")
    suspend fun sendOTPForCreateAccount(
        @Header("X-Authorization") token: String,
        @Query("client_id") clientId: String,
        @Query("phoneNumber") phoneNumber: String,
        @Query("countryCode") countryCode: String,
        @Query("lang") language: String,
        @Query("flow") flow: String,
    ): Result<SendCreateAccountOTPResponse>

    /**
     * verificationCode is sent as the mobileCode query value; a successful reply is parsed as an
     * AccountList.
     */
    @POST("login/verifyMobileCode")
    suspend fun verifyOTPForCreateAccount(
        @Header("X-Authorization") token: String,
        @Query("client_id") clientId: String,
        @Query("mobileCode") verificationCode: String
    ): Result<AccountList>


    /**
     * This is the only call with a request body: createAccount is serialized by whatever converter
     * the Retrofit instance is built with.
     */
    @POST("login/createAccount/{escrowToken}")
    suspend fun createAccount(
        @Path("escrowToken") escrowToken: String,
        @Body createAccount: CreateAccount,
    ): Result<CreateAccountResponse>
}
