package com.elrito.yachtquest.events

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrito.yachtquest.data.auth.SessionInfo
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.JoinEventRequest
import com.elrito.yachtquest.data.socket.SocketGateway
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.events.screens.RefreshTimerStep
import com.elrito.yachtquest.events.screens.nextRefreshStep
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.jvm.Throws
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EventDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: EventsDataSource,
    private val session: SessionInfo,
    // Live WebSocket sync of the event.
    private val socketGateway: SocketGateway,
    private val serverClock: ServerClock,
) : ViewModel() {

    private var joinRequestsLoading = false

    // Не даёт запустить второй refresh, пока идёт первый.
    private var refreshing = false

    /**
     * A missing "eventId" argument becomes an empty string. The init block then skips loading and
     * the socket, so the state keeps its defaults.
     */
    private val eventId: String = savedStateHandle.get<String>("eventId").orEmpty()

    private val _state = MutableStateFlow(EventDetailUiState(eventId = eventId))
    val state: StateFlow<EventDetailUiState> = _state.asStateFlow()

    init {
        if (eventId.isNotBlank()) {
            refresh()
            connectSocket()
        }
    }

    /** Время сервера (мс) — из ServerClock. */
    fun serverNowMs(): Long = serverClock.nowMs()

    /**
     * The coroutine ends at the first socket exception and nothing here restarts it. After that,
     * the screen stays current only through refresh() and the scheduled refreshes.
     */
    private fun connectSocket() {
        viewModelScope.launch {
            try {
                socketGateway.events(eventId).collect {
                    // Updates are applied by the data layer; collecting keeps the subscription alive.
                }
            } catch (_: Exception) {
                // WS down — keep the current snapshot, never crash the screen.
            }
        }
    }

    /**
     * Пересчитывает результаты завершённой игры. Если пересчёт уже идёт (started:false), показываем
     * сообщение и всё равно следим за прогрессом.
     */
    fun recalculateResults() {
        // Recalculation starts only for events whose state is "finished". The recalculating flag
        // blocks a second tap while one is in flight.
        if (_state.value.event?.state != "finished" || _state.value.recalculating) return
        _state.update { it.copy(recalculating = true, recalculateMessage = null, recalcProgress = 0f) }
        viewModelScope.launch {
            try {
                val accepted = repository.recalculate(eventId)
                if (!accepted.started) {
                    // Уже идёт — не запускаем второй, просто подключаемся к прогрессу.
                    _state.update { it.copy(recalculateMessage = "Пересчёт уже идёт — дождитесь завершения") }
                }
                // Polling runs even when the server reports started == false, so the bar follows
                // the recalculation that is already running.
                pollRecalculateProgress(initialTicks = accepted.ticks)
            } catch (e: EventsError) {
                _state.update {
                    it.copy(
                        recalculating = false,
                        recalculateMessage = e.message ?: "Не удалось пересчитать",
                        recalcProgress = null,
                    )
                }
            }
        }
    }

    /** Подхватывает пересчёт, уже идущий на сервере: показывает его прогресс и ждёт завершения. */
    private fun resolveExistingRecalc() {
        if (_state.value.recalculating) return
        viewModelScope.launch {
            try {
                val progress = repository.recalculateProgress(eventId)
                if (!progress.running) return@launch
                // This is the share of work done. For example, done 3 and total 12 give 0.25. A
                // total of 0 gives 0 rather than dividing by zero.
                val pct = if (progress.total > 0) (progress.done.toFloat() / progress.total).coerceIn(0f, 1f) else 0f
                _state.update { it.copy(recalculating = true, recalculateMessage = null, recalcProgress = pct) }
                pollRecalculateProgress(initialTicks = progress.total)
            } catch (e: EventsError) {
                // Прогресс недоступен — ничего не показываем. A poll that fails once the bar is
                // shown ends it with the error, as in recalculateResults().
                _state.update {
                    if (!it.recalculating) it
                    else it.copy(recalculating = false, recalculateMessage = e.message ?: "Не удалось пересчитать", recalcProgress = null)
                }
            }
        }
    }

    /** Поллит прогресс пересчёта каждые 500 мс до завершения; done/total → доля в прогресс-баре.
     *  Итог → сводка «Пересчитано: N тиков» или текст ошибки. */
    @Throws(EventsError.Network::class)
    private suspend fun pollRecalculateProgress(initialTicks: Long) {
        // The tick count starts from the caller's value and is replaced by the latest total
        // whenever total > 0. The summary shows the last known total.
        var ticks = initialTicks
        var finalError: String? = null
        // Первый запрос через полсекунды.
        delay(500)
        // An EventsError from any poll leaves this function. recalculateResults() and
        // resolveExistingRecalc() each handle it in their own catch blocks.
        var progress = repository.recalculateProgress(eventId)
        while (true) {
            progress.also { p ->
                if (p.total > 0) {
                    ticks = p.total
                    val pct = (p.done.toFloat() / p.total).coerceIn(0f, 1f)
                    _state.update { it.copy(recalcProgress = pct) }
                }
            }
            // The loop has two exits. The first is running false with total > 0, which means
            // finished, with or without an error. The second is running false with status "idle".
            // Any other reply is polled again after 500 ms.
            if (!progress.running && progress.total > 0) {
                // running:false при total>0 — пересчёт завершён.
                if (progress.status == "error") finalError = progress.error ?: "Ошибка пересчёта"
                break
            }
            if (!progress.running && progress.status == "idle") break // задача не выполняется
            delay(500)
            progress = repository.recalculateProgress(eventId)
        }
        if (finalError != null) {
            _state.update {
                it.copy(recalculating = false, recalculateMessage = finalError, recalcProgress = null)
            }
            return
        }
        // Финал — сводка, затем перечитываем событие и через 1,5 с убираем прогресс-бар.
        _state.update {
            it.copy(
                recalculating = false, recalcProgress = 1f,
                recalculateMessage = "Пересчитано: $ticks тиков",
            )
        }
        // Success shows 1f and the summary, reloads the event, and then hides the bar 1.5 s later.
        refresh()
        delay(1_500)
        _state.update { it.copy(recalcProgress = null) }
    }

    fun refresh() {
        // A call made while a refresh is in flight is dropped, not queued. Actions that call
        // refresh() after a change get no reload if one is already running.
        if (refreshing) return
        // Есть ли что показать сразу: если да — не включаем индикатор загрузки.
        val hasCached = _state.value.event != null
        // The flag is set before launch, so a call made within the same frame is already blocked.
        // The finally block clears it on success and on failure.
        refreshing = true
        if (!hasCached) _state.update { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val evt = repository.getById(eventId)
                // A null participant list counts as empty. A matching entry with status "left"
                // sets hasLeft and clears isParticipant.
                val me = (evt.participants ?: emptyList()).firstOrNull { it.userId == session.userId }
                // The event's own admin can manage it, and so can any session admin.
                val canManage = evt.adminId == session.userId || session.isAdmin
                _state.update {
                    it.copy(
                        event = evt,
                        loading = false,
                        errorMessage = null,
                        isAdmin = canManage,
                        isAdminUser = session.isAdmin,
                        isParticipant = me != null && me.status != "left",
                        hasLeft = me?.status == "left",
                        currentUserId = session.userId,
                        // A reload ends the row mark of a finished participant or request action.
                        actionLoadingId = null,
                    )
                }
                // Join requests load only for session admins, not for an event admin who lacks
                // that role.
                if (session.isAdmin) {
                    loadJoinRequests()
                }
                // Пересчёт мог быть запущен раньше — подхватываем его прогресс.
                if (evt.state == "finished" && canManage) {
                    resolveExistingRecalc()
                }
                // Each successful refresh schedules at most one follow-up. That follow-up
                // reschedules in turn, until nextRefreshStep returns Stop. A failed refresh
                // schedules nothing, so the chain ends there.
                scheduleRefresh(evt)
            } catch (e: EventsError) {
                // NotFound closes the screen only when an event was already shown. On first load
                // it is shown as an ordinary error.
                if (e is EventsError.NotFound && hasCached) {
                    // Событие удалено, пока экран открыт — выходим с экрана.
                    _state.update { it.copy(loading = false, deletedEvent = true, navigateToEvents = true) }
                } else if (!hasCached) {
                    // Показываем ошибку только если показать больше нечего. При hasCached это тихая
                    // неудача обновления — молча держим последнюю версию на экране.
                    _state.update { it.copy(loading = false, errorMessage = e.message) }
                }
            } finally {
                refreshing = false
            }
        }
    }

    /** Расписывает следующее обновление события по его таймингам (см. [nextRefreshStep]). */
    private fun scheduleRefresh(event: EventDto) {
        // Timing uses server time from ServerClock, so a skewed device clock does not shift the
        // refresh.
        when (val step = nextRefreshStep(event.state, event.startAt, event.prepMinutes, serverClock.nowMs())) {
            is RefreshTimerStep.Stop -> Unit // дополнительных обновлений не расписываем
            is RefreshTimerStep.WaitThenRefresh -> viewModelScope.launch {
                delay(step.delayMs)
                refresh()
            }
        }
    }

    fun join(inviteCode: String, consent: Boolean, displayName: String?) {
        // The invite code is checked before consent, so a blank code reports that error first.
        if (inviteCode.isBlank()) {
            _state.update { it.copy(errorMessage = "Введите код приглашения") }
            return
        }
        if (!consent) {
            _state.update { it.copy(errorMessage = "Согласие на трансляцию обязательно") }
            return
        }
        _state.update { it.copy(joining = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                // The code is trimmed and uppercased, so " ab12 " is sent as "AB12". Consent is
                // always sent as true because it was checked above. A blank display name is sent
                // as null.
                repository.join(eventId, JoinEventRequest(inviteCode.trim().uppercase(), true, displayName?.trim()?.takeIf { it.isNotEmpty() }))
                _state.update { it.copy(joining = false, joinSuccess = true) }
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(joining = false, errorMessage = e.message) }
            }
        }
    }

    /**
     * Заявка на вступление: админ затем одобряет или отклоняет её. Результат — флаг joinRequestSent.
     * displayName — необязательно.
     */
    fun requestJoin(displayName: String? = null) {
        _state.update { it.copy(joinRequestLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                // A display name of only spaces becomes null.
                repository.joinRequest(eventId, displayName?.trim()?.takeIf { it.isNotEmpty() })
                _state.update { it.copy(joinRequestLoading = false, joinRequestSent = true) }
            } catch (e: EventsError) {
                _state.update { it.copy(joinRequestLoading = false, errorMessage = e.message) }
            }
        }
    }

    /**
     * Создаёт ссылку-приглашение и кладёт её в состояние. Если ссылка уже есть — повторно не
     * запрашиваем.
     */
    fun createShareLink() {
        // A link that has been received once is reused for the life of this ViewModel.
        if (_state.value.shareLink != null) return
        _state.update { it.copy(sharingLinkLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val link = repository.createShareLink(eventId)
                _state.update { it.copy(sharingLinkLoading = false, shareLink = link) }
            } catch (e: EventsError) {
                _state.update { it.copy(sharingLinkLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun clearJoinSuccess() {
        _state.update { it.copy(joinSuccess = false) }
    }

    /** Навигация в игру выполнена — сбрасываем флаг, чтобы не перейти повторно. */
    fun acknowledgeGameNavigation() {
        _state.update { it.copy(navigateToGame = false) }
    }

    /**
     * Вход в игру: вышедшему из игры — ошибка; не участнику — сперва вступление по коду приглашения
     * (POST /join), затем переход; участнику — сразу сигнал навигации.
     */
    fun startGame() {
        val s = _state.value
        val event = s.event ?: return
        // Order matters here. A user who has left is refused even when other flags would allow
        // entry.
        if (s.hasLeft) {
            _state.update { it.copy(errorMessage = "Вы вышли из этой игры — вернуться в неё нельзя") }
            return
        }
        if (s.isParticipant) {
            _state.update { it.copy(navigateToGame = true) }
            return
        }
        _state.update { it.copy(joining = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                // A non-participant joins with the event's own invite code and no display name.
                // Navigation is signalled only after the join succeeds.
                repository.join(eventId, JoinEventRequest(event.inviteCode.trim().uppercase(), true))
                _state.update { it.copy(joining = false, navigateToGame = true) }
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(joining = false, errorMessage = e.message) }
            }
        }
    }

    private fun loadJoinRequests() {
        // This guard prevents overlapping loads when several refreshes finish close together.
        if (joinRequestsLoading) return
        joinRequestsLoading = true
        _state.update { it.copy(joinRequestsLoading = true) }
        viewModelScope.launch {
            try {
                val requests = repository.listJoinRequests(eventId)
                _state.update { it.copy(joinRequestsLoading = false, joinRequests = requests) }
            } catch (_: Exception) {
                _state.update { it.copy(joinRequestsLoading = false) }
            } finally {
                joinRequestsLoading = false
            }
        }
    }

    fun setParticipantSimulator(userId: String, simulator: Boolean) {
        // The row stays marked while the request runs. A failure clears the mark here, a
        // success through the reload that follows.
        _state.update { it.copy(actionLoadingId = userId) }
        viewModelScope.launch {
            try {
                repository.setParticipantSimulator(eventId, userId, simulator)
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(errorMessage = e.message, actionLoadingId = null) }
            }
        }
    }

    /**
     * Назначает участнику команду. actionLoadingId отмечает строку на время запроса; после успеха —
     * refresh.
     */
    fun setParticipantTeam(userId: String, team: Int) {
        _state.update { it.copy(actionLoadingId = userId) }
        viewModelScope.launch {
            try {
                repository.setParticipantTeam(eventId, userId, team)
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(errorMessage = e.message, actionLoadingId = null) }
            }
        }
    }

    /** Одобрить заявку на вступление. */
    fun approveJoinRequest(requestId: String) {
        // The request id is stored in actionLoadingId so the matching request row can show
        // progress.
        _state.update { it.copy(actionLoadingId = requestId) }
        viewModelScope.launch {
            try {
                repository.approveJoinRequest(eventId, requestId)
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(errorMessage = e.message, actionLoadingId = null) }
            }
        }
    }

    /** Отклонить заявку на вступление. */
    fun rejectJoinRequest(requestId: String) {
        _state.update { it.copy(actionLoadingId = requestId) }
        viewModelScope.launch {
            try {
                repository.rejectJoinRequest(eventId, requestId)
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(errorMessage = e.message, actionLoadingId = null) }
            }
        }
    }

    /** Отменить игру; после успеха — refresh, ошибку кладём в state.errorMessage. */
    fun cancelEvent() {
        _state.update { it.copy(cancelling = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                repository.cancel(eventId)
                // The action flag is cleared before refresh(), so it does not wait for the reload.
                _state.update { it.copy(cancelling = false) }
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(cancelling = false, errorMessage = e.message) }
            }
        }
    }

    fun finishEvent() {
        _state.update { it.copy(cancelling = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                repository.finish(eventId)
                _state.update { it.copy(cancelling = false) }
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(cancelling = false, errorMessage = e.message) }
            }
        }
    }

    /** Меняет время окончания игры (ISO); после успеха — refresh. */
    fun shortenEnd(endsAtIso: String?) {
        _state.update { it.copy(cancelling = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                repository.setEnd(eventId, endsAtIso)
                _state.update { it.copy(cancelling = false) }
                refresh()
            } catch (e: EventsError) {
                _state.update { it.copy(cancelling = false, errorMessage = e.message) }
            }
        }
    }

    /** Удалить событие. По успеху выставляем deletedEvent, чтобы экран закрылся. */
    fun deleteEvent() {
        _state.update { it.copy(cancelling = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                repository.deleteEvent(eventId)
                // No refresh follows a delete. The screen closes through deletedEvent and
                // navigateToEvents instead.
                _state.update { it.copy(cancelling = false, deletedEvent = true, navigateToEvents = true) }
            } catch (e: EventsError) {
                _state.update { it.copy(cancelling = false, errorMessage = e.message) }
            }
        }
    }

    /** Сбросить флаги удаления после возврата к списку, чтобы не выйти автоматически повторно. */
    fun clearDeletedFlag() {
        _state.update { it.copy(deletedEvent = false, navigateToEvents = false) }
    }
}
