/*
 * Defines the closed set of errors the email-code login flow throws, each carrying a Russian
 * user-facing message; Network and Unknown also keep the underlying throwable as cause.
 */
package com.elrito.yachtquest.data.auth

import com.elrito.yachtquest.data.network.networkErrorMessage

/** Ошибки пути аутентификации — на RU. */
sealed class AuthError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    data object InvalidEmail : AuthError("Неверный формат email")
    data object MailSendFailed : AuthError("Не удалось отправить код, попробуйте позже")
    /**
     * With retryAfterSec = 30 the message names 30 seconds; a null value falls back to the generic
     * try-later text.
     */
    data class RateLimited(val retryAfterSec: Int?) :
        AuthError(retryAfterSec?.let { "Слишком часто, повторите через $it сек" } ?: "Слишком часто, повторите позже")

    data object InvalidCode : AuthError("Неверный или истёкший код")
    data class Network(override val cause: Throwable) : AuthError(networkErrorMessage(cause), cause)
    data class Unknown(override val cause: Throwable) : AuthError("Ошибка: ${cause.message}", cause)
}
