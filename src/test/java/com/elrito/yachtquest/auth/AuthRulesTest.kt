/*
 * Tests the rules AuthRepository keeps, partly without the network and partly against the test
 * backend. FailingApi implements AuthApi so that every call throws a chosen exception, which lets
 * the tests check local validation (no call made) and the mapping of HTTP and network failures to
 * AuthError messages. The refresh test goes through NetworkModule's real client, so a 401 triggers
 * a token refresh against the backend. ServerClock's offset arithmetic and the single navigation
 * callback from AuthScreen are checked as well.
 */
package com.elrito.yachtquest.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.auth.AuthError
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.auth.SharedPrefsEmailHistoryStorage
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.AuthApi
import com.elrito.yachtquest.data.network.dto.RefreshTokenRequest
import com.elrito.yachtquest.data.network.dto.RequestCodeRequest
import com.elrito.yachtquest.data.network.dto.VerifyCodeRequest
import com.elrito.yachtquest.data.notifications.FcmTokenRepository
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.di.NetworkModule
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException

/** The rules sign-in rests on: one navigation when ready, client checks, error mapping, token refresh, server time. */
@RunWith(AndroidJUnit4::class)
class AuthRulesTest {
    /** An AuthApi whose every call fails with [failure]; counts the calls. */
    private class FailingApi(val failure: Exception) : AuthApi {
        /**
         * Counts calls, so a test can show that the repository refused input before reaching the
         * API.
         */
        var calls = 0
        /**
         * Returning Nothing lets each override below take its declared return type while always
         * throwing.
         */
        private fun fail(): Nothing { calls++; throw failure }
        override suspend fun requestCode(body: RequestCodeRequest) = fail()
        override suspend fun verifyCode(body: VerifyCodeRequest) = fail()
        override suspend fun refresh(body: RefreshTokenRequest) = fail()
        override suspend fun logout() = fail()
    }

    private fun repository(api: AuthApi) = AuthRepository(api, TokenStorage(TestSupport.context), NetworkModule.provideMoshi())

    /**
     * The result is cast to AuthError, so a call that succeeds or fails with any other exception
     * makes the cast, and the test, fail.
     */
    private fun error(api: AuthApi, call: suspend AuthRepository.() -> Unit) =
        runBlocking { runCatching { repository(api).call() }.exceptionOrNull() as AuthError }

    /**
     * A retrofit HttpException built this way carries the message "HTTP <code> Response.error()",
     * which the 500 case below expects to see passed through.
     */
    private fun http(code: Int, body: String = "") =
        HttpException(Response.error<Any>(code, body.toResponseBody()))

    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun readySessionCallsTheNavigationBackOnce() {
        TestSupport.signIn()
        val tokens = TokenStorage(TestSupport.context)
        val viewModel = AuthViewModel(
            TestSupport.authRepository(), GpsChipVerifier(TestSupport.context),
            FcmTokenRepository(NetworkModule.provideUsersApi(TestSupport.retrofit(tokens)), tokens), SharedPrefsEmailHistoryStorage(TestSupport.context),
        )
        var calls = 0
        TestSupport.show { AuthScreen(onAuthenticated = { calls++ }, viewModel = viewModel) }
        // Advancing 3 s of compose time lets effects and recompositions run; the callback must
        // still have fired only once.
        rule.mainClock.advanceTimeBy(3_000)
        assertEquals(1, calls)
    }

    @Test
    fun malformedEmailAndCodeAreRefusedWithoutAskingTheServer() {
        val api = FailingApi(IllegalStateException("asked"))
        assertEquals(AuthError.InvalidEmail, error(api) { requestCode("two@@example.com") })
        assertEquals(AuthError.InvalidCode, error(api) { verifyCode("a@example.com", "123456") })
        assertEquals(AuthError.InvalidCode, error(api) { verifyCode("a@example.com", "22222") })
        // No call reached the API for any of the three, so validation happens before any request.
        assertEquals(0, api.calls)
    }

    @Test
    fun httpAndNetworkFailuresMapToAuthErrors() {
        val cases = mapOf(
            http(400) to "Неверный формат email",
            http(410) to "Неверный или истёкший код",
            http(429, """{"code":"rate_limited","message":"x","retryAfterSec":42}""") to "Слишком часто, повторите через 42 сек",
            http(429) to "Слишком часто, повторите позже",
            http(502) to "Не удалось отправить код, попробуйте позже",
            http(500) to "Ошибка: HTTP 500 Response.error()",
            ConnectException("refused") to "Нет соединения с сервером. Проверьте интернет",
        )
        // Each case gets a new FailingApi and repository, so one case cannot affect another.
        for ((failure, message) in cases) {
            assertEquals(message, error(FailingApi(failure)) { requestCode("a@example.com") }.message)
        }
    }

    @Test
    fun rejectedAccessTokenIsRefreshedOnceAndAFailedRefreshReturns401() = runBlocking {
        TestSupport.signIn()
        val tokens = TokenStorage(TestSupport.context)
        val api = NetworkModule.provideEventsApi(TestSupport.retrofit(tokens))
        val refresh = tokens.refreshToken

        // The backend answers 401 to a wrong access token; the client refreshes and retries, so
        // the ping succeeds and both tokens are replaced, the refresh token included.
        tokens.accessToken = "stale"
        api.ping()
        assertNotEquals("stale", tokens.accessToken)
        assertNotEquals(refresh, tokens.refreshToken)

        // With the refresh token unknown as well, the refresh is refused and the original 401
        // reaches the caller as an HttpException.
        tokens.accessToken = "stale"
        tokens.refreshToken = "unknown"
        val code = runCatching { api.ping() }.exceptionOrNull().let { (it as HttpException).code() }
        assertEquals(401, code)
    }

    @Test
    fun serverClockTakesServerTimeAtRoundTripMidpoint() {
        val clock = ServerClock()
        // The midpoint of 1_000 and 1_200 is 1_100; 10_000 minus 1_100 gives the expected offset
        // of 8_900.
        clock.sync(pingSentMs = 1_000, serverMs = 10_000, receivedMs = 1_200)
        assertTrue(clock.isSynced)
        assertEquals(8_900, clock.offsetMs)
        // nowMs is the local time plus the offset; the 10 ms range allows for the clock moving
        // between the two reads.
        assertTrue(clock.nowMs() - System.currentTimeMillis() in 8_890..8_900)
    }
}
