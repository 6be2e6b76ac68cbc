/*
 * Two read-only admin Retrofit GETs, each returning its response DTO directly.
 */
package com.elrito.yachtquest.data.network

import com.elrito.yachtquest.data.network.dto.AdminMetricsResponse
import com.elrito.yachtquest.data.network.dto.AdminUserDto
import retrofit2.http.GET

/** App-admin endpoints. */
interface AdminApi {
    /**
     * The whole user list comes back unpaged.
     */
    @GET("admin/users")
    suspend fun listUsers(): List<AdminUserDto>

    @GET("admin/metrics")
    suspend fun getMetrics(): AdminMetricsResponse
}
