/*
 * Declares the Retrofit endpoints for the sign-in help flows. Each is a suspend function whose
 * reply arrives wrapped in Result, and every call carries the client id. The phone path first
 * sends a verification code, then verifies it together with the owner id to get the matching
 * accounts. The email path asks the server to send a reset message. createNewPassword finishes a
 * reset using the escrow token.
 */
package com.dratetia.auth.signinhelp.repo

import com.dratetia.auth.createaccount.model.AccountList
import com.dratetia.auth.network.Result
import com.dratetia.auth.signinhelp.model.PasswordResetResponse
import com.dratetia.auth.signinhelp.model.SendVerificationCodeResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SignInHelpAPI {

    @POST("login/sendMobileVerificationCodeForForgot")
    suspend fun sendMobileVerificationCode(
        @Query("phoneNumber") phoneNumber: String,
        @Query("lang") lang: String,
        @Query("client_id") clientId: String
    ): Result<SendVerificationCodeResponse>

    /**
     * Returns the accounts tied to the phone number once the code matches; UserAccountsFragment
     * lists this kind of result.
     */
    @POST("login/verifyMobileCodeForForgot")
    suspend fun verifyMobileCode(
        @Query("phoneNumber") phoneNumber: String,
        @Query("mobileCode") mobileCode: String,
        @Query("client_id") clientId: String,
        @Query("ownerId") ownerId: String
    ): Result<AccountList>

    @POST("login/forgotusernamepassword")
    suspend fun sendEmailForPasswordReset(
        @Query("emailaddress") email: String,
        @Query("client_id") clientId: String,
        @Query("lang") lang: String
    ): Result<PasswordResetResponse>


    /**
     * Sent form-encoded, so the two passwords travel in the request body. The escrow token goes in
     * the path, and username and client id go in the query string.
     */
    @FormUrlEncoded
    @POST("login/resetpassword/{escrowToken}")
    suspend fun createNewPassword(@Path("escrowToken") escrowToken: String,
                          @Field("newPassword") newPassword: String,
                          @Field("confirmpassword") confirmPassword: String,
                          @Query("username") username: String,
                          @Query("client_id") clientId: String): Result<PasswordResetResponse>

}
