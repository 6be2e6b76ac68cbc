/*
 * Shows the stored email and role as observable state and runs logout. Logout sets loggingOut,
 * clears local data in one coroutine and then sets loggedOut. A second coroutine calls the server
 * and ignores its failures, so the UI's result does not wait on the network.
 */
package com.elrito.yachtquest.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.auth.TokenStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val tokenStorage: TokenStorage
) : ViewModel() {

    /**
     * Email and role are read once at construction and are never re-read afterwards.
     */
    private val _state = MutableStateFlow(
        SettingsUiState(
            email = tokenStorage.userEmail,
            role  = tokenStorage.userRole
        )
    )
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    fun logout() {
        // Ignores repeated calls while a local logout is still running.
        if (_state.value.loggingOut) return
        _state.update { it.copy(loggingOut = true) }

        // Чистим локально немедленно
        viewModelScope.launch {
            authRepository.logoutLocal()
            _state.update { it.copy(loggingOut = false, loggedOut = true) }
        }

        // Best-effort серверный logout
        viewModelScope.launch {
            try { authRepository.apiLogout() } catch (e: Exception) { /* ignore */ }
        }
    }
}
