/*
 * Gives each failure of the events calls its own type with a fixed user message, so screens can
 * branch on the case with when/is and still show message unchanged. The object cases carry no
 * data, while Validation, Network and Unknown carry the server detail or the underlying exception.
 */
package com.elrito.yachtquest.data.events

import com.elrito.yachtquest.data.network.networkErrorMessage

/** Ошибки событий — на RU; message уходит прямо в UI. */
sealed class EventsError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Data objects get equality and a readable toString, so a rethrown case still matches with ==
     * or is.
     */
    data object Unauthorized : EventsError("Сессия истекла, войдите снова")
    data object Forbidden : EventsError("Недостаточно прав")
    data object InvalidInviteCode : EventsError("Неверный код приглашения")
    data object NotFound : EventsError("Событие не найдено")
    data object ResultsNotReady : EventsError("Результаты ещё не готовы")
    data object ReplaySnapshotUnavailable : EventsError("Запись игры недоступна")
    data object EventFull : EventsError("В событии нет свободных мест")
    data object AlreadyJoined : EventsError("Вы уже участник события")
    data object RequestAlreadyPending : EventsError("Заявка уже отправлена")
    data object EventAnonymized : EventsError("Данные события обезличены")
    data object EventJoinClosed : EventsError("Запись на событие закрыта")
    data object ConsentRequired : EventsError("Нужно согласие на трансляцию")
    data object InvalidStartAt : EventsError("Неверное время старта")
    data object StartInPast : EventsError("Время старта уже прошло")
    data object StartTooSoon : EventsError("Время старта слишком близко")
    data object ReplayAfterCompetition : EventsError("Момент после окончания соревнования")
    data object ReplayBeforeCompetition : EventsError("Момент до начала соревнования")
    data object ReplayNotStarted : EventsError("Соревнование ещё не началось")
    data object InvalidZone : EventsError("Неверная игровая зона")

    /** The server message of a 400, or the code of another status; null gives the generic text. */
    data class Validation(val detail: String?) : EventsError(detail ?: "Проверьте введённые данные")
    /**
     * The text is chosen from the exception class by networkErrorMessage. For example, a
     * SocketTimeoutException gives the server-not-responding line.
     */
    data class Network(override val cause: Throwable) : EventsError(networkErrorMessage(cause), cause)
    /**
     * Catches anything not mapped to another case. The message is the fixed prefix followed by the
     * cause's own message.
     */
    data class Unknown(override val cause: Throwable) : EventsError("Ошибка: ${cause.message}", cause)
}
