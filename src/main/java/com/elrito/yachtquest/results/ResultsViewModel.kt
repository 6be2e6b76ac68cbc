/*
 * Loads one event's results from EventsDataSource and publishes them as a ResultsUiState flow for
 * the screen. The event id comes from the saved navigation arguments. Each refresh marks the state
 * as loading, then fills in sorted rows, a not-ready marker or an error message.
 */
package com.elrito.yachtquest.results

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.network.dto.EventResultRowDto
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ResultsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: EventsDataSource,
    val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * A missing argument becomes an empty string, which the init block treats as no event, so
     * nothing is ever loaded.
     */
    private val eventId: String = savedStateHandle.get<String>("eventId").orEmpty()

    private val _state = MutableStateFlow(ResultsUiState(eventId = eventId))
    val state: StateFlow<ResultsUiState> = _state.asStateFlow()

    init {
        if (eventId.isNotBlank()) refresh()
    }

    fun refresh() {
        // Calls may overlap. Each one launches its own request, and whichever finishes last writes
        // the final state.
        _state.update { it.copy(loading = true, errorMessage = null, notReady = false) }
        viewModelScope.launch {
            try {
                val results = repository.getResults(eventId)
                _state.update {
                    it.copy(
                        loading = false,
                        rows = sortRows(results.rows),
                        finalizedAt = results.finalizedAt,
                        errorMessage = null,
                        notReady = false,
                    )
                }
            } catch (e: EventsError.ResultsNotReady) {
                // Caught ahead of the general EventsError handler. It drops any earlier rows, so
                // an event whose results are not ready shows no stale standings.
                _state.update {
                    it.copy(
                        loading = false,
                        rows = emptyList(),
                        notReady = true,
                        errorMessage = e.message,
                    )
                }
            } catch (e: EventsError) {
                // Other errors keep the rows already shown and only add the message.
                _state.update { it.copy(loading = false, errorMessage = e.message) }
            }
        }
    }

    companion object {
        /** Total desc, then display name (case-insensitive asc) for tie order. */
        internal fun sortRows(rows: List<EventResultRowDto>): List<EventResultRowDto> =
            rows.sortedWith(
                compareByDescending<EventResultRowDto> {
                    // Example: Ann 42, bob 30 and Alice 30 sort to Ann, Alice, bob, because the
                    // two 30s tie and are then ordered by lowercase name.
                    it.scoreTotal
                }.thenBy { it.displayName.lowercase() },
            )
    }
}
