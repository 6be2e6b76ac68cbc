/*
 * Fills a LazyColumn with one row per user in the current UI state, keyed by user id, with a null
 * content type.
 */
package com.elrito.yachtquest.admin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

/** Lambda passed to [LazyColumn] content. */
internal class UsersLazyColumnContent(
    private val state: State<AdminUsersUiState>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The key, content-type and row lambdas all get this one list, so each index points to the
        // same user in each of them.
        val users = state.value.users
        val userItemContent = UserItemContent(users)
        lazyColumn.items(
            count = users.size,
            key = ItemKeyLambda(UserIdKey, users),
            contentType = ItemContentTypeLambda(DefaultItemContentType, users),
            itemContent = { index -> userItemContent(this, index) },
        )
    }
}
