package com.elrito.yachtquest.results

private class RefreshAction(
    private val viewModel: ResultsViewModel
) : () -> Unit {
    override fun invoke() {
        // Delegates directly; any loading or error handling is left to the view model.
        viewModel.refresh()
    }
}

/** Retry of the not-ready state: reloads the results. */
internal fun retryLoading(viewModel: ResultsViewModel) = RefreshAction(viewModel)()
