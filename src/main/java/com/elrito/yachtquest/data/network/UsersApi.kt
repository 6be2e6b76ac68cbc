/*
 * Registers and removes an FCM token under users/me through Retrofit.
 */
package com.elrito.yachtquest.data.network

import com.elrito.yachtquest.data.network.dto.RegisterFcmTokenRequest
import com.elrito.yachtquest.data.network.dto.RegisterFcmTokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Query

interface UsersApi {

    /**
     * These paths carry their own v1/ prefix.
     */
    @POST("v1/users/me/fcm-token")
    suspend fun registerFcmToken(@Body body: RegisterFcmTokenRequest): RegisterFcmTokenResponse

    /**
     * DELETE sends no body, so the token travels as a query parameter.
     */
    @DELETE("v1/users/me/fcm-token")
    suspend fun deleteFcmToken(@Query("token") token: String): Response<Unit>
}
