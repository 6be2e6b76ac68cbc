/*
 * Draws one list row by looking up the user at index in items and passing it to UserCard.
 */
package com.elrito.yachtquest.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elrito.yachtquest.data.network.dto.AdminUserDto

internal class UserItemContent(private val items: List<AdminUserDto>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        UserCard(user)
    }
}
