/*
 * Forwards each new query string, unchanged, to the view model's setQuery.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.events.EventListViewModel

internal class SetQueryAction(
    private val viewModel: EventListViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setQuery(value)
    }
}
