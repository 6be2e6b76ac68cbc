/*
 * Clears the search query by setting the view model's query to an empty string.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.events.EventListViewModel

internal class ClearQueryAction(
    private val viewModel: EventListViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.setQuery("")
    }
}
