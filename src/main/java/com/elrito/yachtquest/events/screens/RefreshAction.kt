/*
 * Asks the view model to refresh when invoked, and takes no arguments.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.events.EventListViewModel

internal class RefreshAction(
    private val viewModel: EventListViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
