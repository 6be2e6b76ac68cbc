/*
 * Callback object that asks the held view model to switch the event list to the My role tab.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.events.EventListViewModel
import com.elrito.yachtquest.events.EventRoleTab

@Suppress("ComposeUnstableCallbackExpression", "ComposeUnstableLambda")
internal class EventListScreenSelectMyTab(private val viewModel: EventListViewModel) : () -> Unit {
    /**
     * No check of the current tab is made, so every invocation makes the call.
     */
    override fun invoke() = viewModel.selectTab(EventRoleTab.My)
}
