/*
 * Fetches admin metrics through AdminApi and exposes them as a StateFlow of AdminMetricsUiState,
 * loading once at construction and again on each refresh.
 */
package com.elrito.yachtquest.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.network.AdminApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AdminMetricsViewModel @Inject constructor(
    private val adminApi: AdminApi,
) : ViewModel() {
    private val _state = MutableStateFlow(AdminMetricsUiState())
    val state: StateFlow<AdminMetricsUiState> = _state.asStateFlow()

    /**
     * Set after the first successful fetch and never reset.
     */
    private var loaded = false

    init {
        loadMetrics()
    }

    /** Top-bar refresh: reloads the metrics through [loadMetrics]. */
    fun refresh() = loadMetrics()

    fun loadMetrics() {
        // Only the first load sets loading to true, so this guard blocks overlapping calls only
        // until data first arrives.
        if (_state.value.loading) return
        _state.update { it.copy(loading = !loaded, error = null) }
        viewModelScope.launch {
            try {
                val response = adminApi.getMetrics()
                loaded = true
                _state.update { it.copy(loading = false, data = response) }
            } catch (e: Exception) {
                // Before any success, the exception message or a fallback text is shown; after
                // one, a failed reload keeps the old data and sets no error.
                _state.update { it.copy(loading = false, error = if (loaded) null else (e.message ?: "Ошибка загрузки метрик")) }
            }
        }
    }
}
