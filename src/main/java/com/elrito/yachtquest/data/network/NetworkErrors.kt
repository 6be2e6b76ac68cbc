package com.elrito.yachtquest.data.network

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/** User-facing (Russian) text for a failure that never got an HTTP answer. */
fun networkErrorMessage(cause: Throwable): String = when (cause) {
    is UnknownHostException, is ConnectException -> "Нет соединения с сервером. Проверьте интернет"
    is SocketTimeoutException -> "Сервер не отвечает, попробуйте позже"
    is SSLException -> "Не удалось установить защищённое соединение"
    is IOException -> "Ошибка сети, попробуйте ещё раз"
    else -> "Ошибка сети: ${cause.message ?: cause.javaClass.simpleName}"
}
