/*
 * Code-based sign-in over Retrofit POSTs: request a code, verify it, refresh, and log out.
 */
package com.elrito.yachtquest.data.network

import com.elrito.yachtquest.data.network.dto.RefreshTokenRequest
import com.elrito.yachtquest.data.network.dto.RequestCodeRequest
import com.elrito.yachtquest.data.network.dto.RequestCodeResponse
import com.elrito.yachtquest.data.network.dto.VerifyCodeRequest
import com.elrito.yachtquest.data.network.dto.VerifyCodeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    @POST("auth/request-code")
    suspend fun requestCode(@Body body: RequestCodeRequest): RequestCodeResponse

    @POST("auth/verify-code")
    suspend fun verifyCode(@Body body: VerifyCodeRequest): VerifyCodeResponse

    /**
     * Reuses VerifyCodeResponse, so a refresh yields the same shape as a code verification.
     */
    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshTokenRequest): VerifyCodeResponse

    /**
     * Returns the raw Response, so an error status doesn't throw and callers must check it.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<Unit>
}
