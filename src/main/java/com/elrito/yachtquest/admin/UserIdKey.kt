package com.elrito.yachtquest.admin

import com.elrito.yachtquest.data.network.dto.AdminUserDto

/** Stable key function for the users list (uses [AdminUserDto.id]). */
internal object UserIdKey : (AdminUserDto) -> Any {
    /**
     * Keys must be unique in the list, so two users with one id make the lazy list fail.
     */
    override fun invoke(it: AdminUserDto): Any = it.id
}
