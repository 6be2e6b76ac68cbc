package com.elrito.yachtquest.data.auth

import com.elrito.yachtquest.data.network.networkErrorMessage

/** Ошибки пути аутентификации — на RU. */
sealed class AuthError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Messages are user-facing, in Russian.
     */
    data object InvalidEmail : AuthError("Неверный формат email")
    data object MailSendFailed : AuthError("Не удалось отправить код, попробуйте позже")
    /**
     * A null retryAfterSec gives the generic "try later" text instead of a number of seconds.
     */
    data class RateLimited(val retryAfterSec: Int?) :
        AuthError(retryAfterSec?.let { "Слишком часто, повторите через $it сек" } ?: "Слишком часто, повторите позже")

    data object InvalidCode : AuthError("Неверный или истёкший код")
    data class Network(val cause0: Throwable) : AuthError(networkErrorMessage(cause0), cause0)
    data class Unknown(val cause0: Throwable) : AuthError("Ошибка: ${cause0.message}", cause0)
}
