package com.elrito.yachtquest.admin

/** Action for the refresh [IconButton]. */
internal class LoadUsersClick(private val viewModel: AdminUsersViewModel) : () -> Unit {
    override fun invoke() {
        // Every tap calls loadUsers once; nothing here skips repeated taps.
        viewModel.loadUsers()
    }
}
