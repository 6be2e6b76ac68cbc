/*
 * Loads the admin user list through AdminApi into a StateFlow of AdminUsersUiState, starting at
 * construction, with the same silent-reload rules as the metrics view model.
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
class AdminUsersViewModel @Inject constructor(
    private val adminApi: AdminApi,
) : ViewModel() {
    private val _state = MutableStateFlow(AdminUsersUiState())
    val state: StateFlow<AdminUsersUiState> = _state.asStateFlow()

    /**
     * Becomes true after the first successful fetch; later loads then run without a spinner.
     */
    private var loaded = false

    init {
        loadUsers()
    }

    fun loadUsers() {
        if (_state.value.loading) return
        _state.update { it.copy(loading = !loaded, error = null) }
        viewModelScope.launch {
            try {
                val users = adminApi.listUsers()
                loaded = true
                _state.update { it.copy(loading = false, users = users) }
            } catch (e: Exception) {
                // On a first failure the list stays empty and the message is shown; after a
                // success, failures keep the old list silently.
                _state.update { it.copy(loading = false, error = if (loaded) null else (e.message ?: "Ошибка загрузки")) }
            }
        }
    }
}
