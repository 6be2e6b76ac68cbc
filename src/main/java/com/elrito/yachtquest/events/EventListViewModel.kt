package com.elrito.yachtquest.events

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.auth.SessionInfo
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsError
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads the events for the chosen All / My tab.
 */
@HiltViewModel
class EventListViewModel @Inject constructor(
    private val repository: EventsDataSource,
    session: SessionInfo,
    private val authRepository: AuthRepository,
) : ViewModel() {

    // Create-event UI is admin-only.
    private val canCreateEvent = session.isAdmin

    private val _state = MutableStateFlow(EventListUiState(canCreateEvent = canCreateEvent))
    val state: StateFlow<EventListUiState> = _state.asStateFlow()

    /**
     * This private guard is separate from the state's refreshing flag, which only drives the UI.
     */
    private var refreshing = false

    init {
        refresh()
    }

    /** Destroy the session and return to the unauthenticated root. */
    fun logout() {
        // Repeated taps while a logout is running are ignored, so the local wipe starts only once.
        if (_state.value.loggingOut) return
        _state.update { it.copy(loggingOut = true) }
        viewModelScope.launch {
            authRepository.logoutLocal()
            // loggedOut is set only after the local wipe finishes, whatever the server revoke
            // does.
            _state.update { it.copy(loggingOut = false, loggedOut = true) }
        }
        // Revoke the server session too, fire-and-forget; its outcome is ignored so the local
        // wipe still happens even if this fails.
        viewModelScope.launch {
            // This runs alongside the local wipe, not after it.
            try { authRepository.apiLogout() } catch (e: Exception) { /* revoke is best-effort */ }
        }
    }

    fun setQuery(query: String) = _state.update { it.copy(query = query) }

    /**
     * Select a tab and load it. The current rows stay visible while the new tab's data loads.
     */
    fun selectTab(tab: EventRoleTab) {
        if (_state.value.role == tab) return
        _state.update { it.copy(role = tab) }
        refresh()
    }

    /**
     * Drop an event from the loaded rows so the list updates without a reload.
     */
    fun removeEventLocally(eventId: String) {
        // A blank id matches nothing worth removing; every row sharing a non-blank id is dropped.
        if (eventId.isBlank()) return
        _state.update { it.copy(events = it.events.filterNot { e -> e.id == eventId }) }
    }

    /**
     * Load the current tab. Never blank an already-loaded list on a background reload — rows
     * stay visible while `refreshing` is true. Only the very first load (empty list) shows the
     * initial spinner.
     */
    fun refresh() {
        // Single-flight guard: ignore re-triggers while a load is in flight.
        if (refreshing) return
        refreshing = true
        // The tab is captured before launching, so the request matches the tab at call time.
        val role = _state.value.role
        // Decided once per call; a successful empty result makes the next refresh show the spinner
        // again.
        val hasCached = _state.value.events.isNotEmpty()
        _state.update { it.copy(refreshing = true) }
        if (!hasCached) _state.update { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val roleParam = if (role == EventRoleTab.My) "my" else "all"
                val result = repository.list(roleParam)
                // Success replaces the whole list and clears any earlier error.
                _state.update { it.copy(events = result, loading = false, errorMessage = null) }
            } catch (e: EventsError) {
                Log.w(TAG, "refresh FAIL role=$role error=${e.message}")
                // A background failure (rows already shown) stays silent — the cached list remains; an
                // initial failure with no cache surfaces the error.
                if (!hasCached) _state.update { it.copy(loading = false, errorMessage = e.message) }
            } finally {
                // Cleared in finally so the guard reopens even on cancellation or a
                // non-EventsError exception.
                refreshing = false
                _state.update { it.copy(refreshing = false) }
                // A tab picked while this load ran was refused by the guard: it is loaded now.
                if (_state.value.role != role) refresh()
            }
        }
    }

    companion object {
        private const val TAG = "EventListVM"
    }
}
