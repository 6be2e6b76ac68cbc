package com.elrito.yachtquest.results

private class RetryAfterErrorAction(
    private val viewModel: ResultsViewModel
) : () -> Unit {
    override fun invoke() {
        // Behaves exactly like RefreshAction, since both call viewModel.refresh().
        viewModel.refresh()
    }
}

/** Retry after a load error without rows: reloads the results. */
internal fun retryAfterError(viewModel: ResultsViewModel) = RetryAfterErrorAction(viewModel)()
