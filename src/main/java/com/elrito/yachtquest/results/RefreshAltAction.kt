package com.elrito.yachtquest.results

private class RefreshAltAction(
    private val viewModel: ResultsViewModel
) : () -> Unit {
    override fun invoke() {
        // Behaves exactly like RefreshAction, since both call viewModel.refresh().
        viewModel.refresh()
    }
}
