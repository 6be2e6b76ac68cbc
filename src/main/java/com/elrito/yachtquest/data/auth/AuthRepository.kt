package com.elrito.yachtquest.data.auth

import com.elrito.yachtquest.data.network.AuthApi
import com.elrito.yachtquest.data.network.dto.ApiErrorBody
import com.elrito.yachtquest.data.network.dto.RequestCodeRequest
import com.elrito.yachtquest.data.network.dto.VerifyCodeRequest
import com.elrito.yachtquest.data.network.dto.VerifyCodeResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * Аутентификация по коду на email. Ответственность репозитория:
 * валидация на клиенте, маппинг HTTP→[AuthError], сохранение сессии в [TokenStorage]
 * после успешного verify, разлогинивание. HTTP отдаёт Retrofit-сервис
 * [AuthApi], а Moshi нужен здесь ещё и для ручного разбора тела ошибки.
 */
@Singleton
open class AuthRepository @Inject constructor(
    private val api: AuthApi,
    private val tokens: TokenStorage,
    moshi: Moshi,
) {
    /**
     * Only used to read retryAfterSec from error bodies.
     */
    private val errorAdapter: JsonAdapter<ApiErrorBody> = moshi.adapter(ApiErrorBody::class.java)

    suspend fun requestCode(email: String) {
        val normalized = email.trim().lowercase()
        if (!EMAIL_REGEX.matches(normalized)) throw AuthError.InvalidEmail
        try {
            api.requestCode(RequestCodeRequest(normalized))
        } catch (e: HttpException) {
            throw mapHttpError(e)
        } catch (e: CancellationException) {
            // A cancelled caller is no network failure: cancellation goes on up.
            throw e
        } catch (e: Exception) {
            throw AuthError.Network(e)
        }
    }

    suspend fun verifyCode(email: String, code: String): VerifyCodeResponse {
        val normalized = email.trim().lowercase()
        // Код: ровно 6 цифр от 2 до 9 — остальное заведомо неверно,
        // не тратим запрос на сервере.
        if (!CODE_REGEX.matches(code)) throw AuthError.InvalidCode
        // Session fields are written only after a successful response; on any error storage is
        // left untouched.
        val response = try {
            api.verifyCode(VerifyCodeRequest(normalized, code))
        } catch (e: HttpException) {
            throw mapHttpError(e)
        } catch (e: CancellationException) {
            // A cancelled caller is no network failure: cancellation goes on up.
            throw e
        } catch (e: Exception) {
            throw AuthError.Network(e)
        }
        tokens.accessToken = response.accessToken
        tokens.refreshToken = response.refreshToken
        tokens.userId = response.user.id
        tokens.userEmail = response.user.email
        tokens.userRole = response.user.role
        return response
    }

    /** Только локальное разлогинивание: очищает сохранённую сессию. */
    open fun logoutLocal() {
        tokens.clear()
    }

    /** Выход на сервере; любые ошибки игнорируются. */
    open suspend fun apiLogout() {
        try {
            val response = api.logout()
            // A non-2xx reply is turned into an exception so it is ignored like a network failure.
            if (!response.isSuccessful) throw HttpException(response)
        } catch (e: Exception) {
            // Сбой выхода на сервере не мешает локальному разлогиниванию.
        }
    }

    /** Выход на сервере, затем очистка локальной сессии. */
    open suspend fun logout() {
        // apiLogout swallows failures, so local clearing always follows.
        apiLogout()
        tokens.clear()
    }

    fun isLoggedIn(): Boolean = tokens.isLoggedIn

    private fun mapHttpError(e: HttpException): AuthError {
        // An unreadable or missing body becomes null; only the 429 branch uses it.
        val body = runCatching {
            e.response()?.errorBody()?.string()?.let { errorAdapter.fromJson(it) }
        }.getOrNull()
        return when (e.code()) {
            400 -> AuthError.InvalidEmail
            410 -> AuthError.InvalidCode
            429 -> AuthError.RateLimited(body?.retryAfterSec)
            502 -> AuthError.MailSendFailed
            else -> AuthError.Unknown(e)
        }
    }

    private companion object {
        val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        // Код: шесть цифр от 2 до 9.
        val CODE_REGEX = Regex("^[2-9]{6}$")
    }
}
