/*
 * No-op callback object usable wherever a () -> Unit parameter is required.
 */
package com.elrito.yachtquest.events.screens

@Suppress(
    "ComposeUnstableCallbackExpression",
    "ComposeUnstableLambda",
)
internal class EventListScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
