/*
 * Callable that acknowledges the pending navigation on the view model first, then runs the
 * supplied results callback.
 */
package com.elrito.yachtquest.gameplay

internal class GameMapScreenResultsAction(
    private val viewModel: GameMapViewModel,
    private val onShowResults: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.acknowledgeNavigation()
        onShowResults()
    }
}
