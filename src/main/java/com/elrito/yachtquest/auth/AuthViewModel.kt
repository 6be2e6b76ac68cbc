/*
 * Runs the sign-in flow as a state machine over one AuthUiState. The steps go from email, to code,
 * to a GPS check, and end at Ready or IncompatibleDevice. Each user action updates the shared
 * StateFlow. Network and GPS work runs in viewModelScope coroutines that write their outcome back
 * through update. The email history is read from storage at start and read again after each add or
 * remove, so the list shown matches storage.
 */
package com.elrito.yachtquest.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.AuthError
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.auth.EmailHistoryStorage
import com.elrito.yachtquest.data.network.BackendSettings
import com.elrito.yachtquest.data.notifications.FcmTokenRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val gpsVerifier: GpsChipVerifier,
    private val fcmTokenRepository: FcmTokenRepository,
    private val emailHistoryStorage: EmailHistoryStorage,
) : ViewModel() {

    /**
     * This is the only mutable copy of the UI state, and every change goes through update.
     */
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /**
     * True only when the backend's base URL points at the emulator host alias or a loopback
     * address.
     */
    private val isLocalBackend = BackendSettings.baseUrl.let { url ->
        url.contains("10.0.2.2") || url.contains("localhost") || url.contains("127.0.0.1")
    }

    init {
        _state.update { it.copy(emailHistory = emailHistoryStorage.getEmails()) }
        // An existing session skips every step and goes straight to Ready.
        if (repository.isLoggedIn()) {
            _state.update { it.copy(step = AuthStep.Ready) }
        }
    }

    fun onEmailChanged(value: String) {
        _state.update { it.copy(email = value, errorMessage = null) }
    }

    fun onCodeChanged(value: String) {
        // Keeps only digits and at most six of them, so "12a34567" becomes "123456".
        _state.update { it.copy(code = value.filter { c -> c.isDigit() }.take(6), errorMessage = null) }
    }

    fun submitEmail() {
        // The email is read before launch, so edits made while the request runs do not change what
        // is sent.
        val email = _state.value.email
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                repository.requestCode(email)
                // The email is saved to history only after requestCode returns without an
                // AuthError.
                emailHistoryStorage.addEmail(email)
                _state.update {
                    it.copy(
                        step = AuthStep.EnterCode,
                        isLoading = false,
                        emailHistory = emailHistoryStorage.getEmails(),
                    )
                }
            } catch (e: AuthError) {
                _state.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    /**
     * Resending repeats the full request with the current email field and sets the step to
     * EnterCode again.
     */
    fun resendCode() = submitEmail()

    fun submitCode() {
        // One snapshot supplies both email and code, so the pair sent always matches.
        val current = _state.value
        // onCodeChanged already strips non-digits, so a length of 6 is the only check needed here.
        if (current.code.length != 6) {
            _state.update { it.copy(errorMessage = "Введите 6-значный код") }
            return
        }
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val verified = try {
                repository.verifyCode(current.email, current.code)
            } catch (e: AuthError) {
                _state.update { it.copy(isLoading = false, errorMessage = e.message) }
                return@launch
            }
            _state.update {
                it.copy(
                    step = AuthStep.GpsCheck,
                    isLoading = false,
                    verifiedEmail = verified.user.email,
                )
            }
            // Register the push token once the user is authenticated
            fcmTokenRepository.syncToken()
        }
    }

    /**
     * Waits for the first GPS fix and maps the result to the next auth step.
     */
    fun startGpsCheck() {
        // With no GPS provider the check ends at once, with no coroutine and no loading flag.
        if (!gpsVerifier.hasGpsProvider()) {
            _state.update {
                it.copy(step = AuthStep.IncompatibleDevice, gpsResult = GpsCheckResult.NoGpsProvider)
            }
            return
        }
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // The coroutine suspends until one result arrives, and the state is then written
            // exactly once.
            val result = gpsVerifier.awaitFirstFix()
            _state.update {
                when (result) {
                    is GpsCheckResult.FixOk -> it.copy(
                        isLoading = false,
                        gpsResult = result,
                        step = AuthStep.Ready,
                    )
                    GpsCheckResult.NoGpsProvider -> it.copy(
                        isLoading = false,
                        gpsResult = result,
                        step = AuthStep.IncompatibleDevice,
                    )
                    // GpsDisabled, FixTimeout and PermissionMissing leave the step unchanged, so
                    // the user stays on GpsCheck and can call startGpsCheck again.
                    GpsCheckResult.GpsDisabled -> it.copy(
                        isLoading = false,
                        gpsResult = result,
                        errorMessage = "Включите GPS в настройках устройства",
                    )
                    GpsCheckResult.FixTimeout -> it.copy(
                        isLoading = false,
                        gpsResult = result,
                        errorMessage = "GPS не нашёл сигнал за 30 сек. Выйдите на открытое место и повторите",
                    )
                    GpsCheckResult.PermissionMissing -> it.copy(
                        isLoading = false,
                        gpsResult = result,
                        errorMessage = "Выдайте разрешение на доступ к местоположению",
                    )
                }
            }
        }
    }

    fun gpsHasPermission(): Boolean = gpsVerifier.hasFineLocationPermission()

    /**
     * Skipping moves to Ready and leaves gpsResult as it was.
     */
    fun skipGpsCheck() {
        _state.update { it.copy(step = AuthStep.Ready) }
    }

    fun backToEmail() {
        // The code is cleared but the email is kept, so the email screen comes back prefilled.
        _state.update { it.copy(step = AuthStep.EnterEmail, code = "", errorMessage = null) }
    }

    fun selectEmail(email: String) {
        _state.update { it.copy(email = email, errorMessage = null) }
    }

    fun removeEmail(email: String) {
        emailHistoryStorage.removeEmail(email)
        // The list is re-read from storage rather than filtered in memory, so it shows exactly
        // what storage holds after the removal.
        _state.update { it.copy(emailHistory = emailHistoryStorage.getEmails()) }
    }
}
