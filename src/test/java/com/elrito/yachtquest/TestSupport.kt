package com.elrito.yachtquest

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.test.core.app.ApplicationProvider
import com.elrito.yachtquest.data.auth.AuthError
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.events.EventsRepository
import com.elrito.yachtquest.data.network.BackendSettings
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.di.NetworkModule
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import java.util.concurrent.atomic.AtomicInteger

/** What the tests share: one backend stand-in, sign-in, permissions and location fixes. */
object TestSupport {
    const val ADMIN = "admin@example.com"

    /** Started once per test JVM; the app's base-URL setting points at it. */
    val backend: BackendStandIn by lazy {
        BackendStandIn.start(admins = setOf(ADMIN)).also {
            System.setProperty(BackendSettings.BASE_URL_PROPERTY, it.baseUrl)
        }
    }

    private val counter = AtomicInteger()

    /** A fresh address each call, so the stand-in's rate limit never meets a test twice. */
    fun newEmail(prefix: String = "user") = "$prefix${counter.incrementAndGet()}-${System.nanoTime()}@example.com"

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The app's Retrofit over the stored session, wired as NetworkModule wires it. */
    fun retrofit(tokens: TokenStorage): retrofit2.Retrofit {
        backend
        lateinit var retrofit: retrofit2.Retrofit
        val client = NetworkModule.provideOkHttpClient(tokens, ServerClock()) { NetworkModule.provideAuthApi(retrofit) }
        retrofit = NetworkModule.provideRetrofit(client, NetworkModule.provideMoshi())
        return retrofit
    }

    /** The app's own AuthRepository, wired as NetworkModule wires it. */
    fun authRepository(): AuthRepository {
        val tokens = TokenStorage(context)
        return AuthRepository(NetworkModule.provideAuthApi(retrofit(tokens)), tokens, NetworkModule.provideMoshi())
    }

    /** The app's own EventsRepository as the stored session (after signIn(ADMIN) it may create events). */
    fun eventsRepository() =
        EventsRepository(NetworkModule.provideEventsApi(retrofit(TokenStorage(context))), NetworkModule.provideMoshi())

    /**
     * Signs [email] in through the app's repository and the stand-in's mailbox, leaving a stored
     * session as the sign-in screens do; the next start of MainActivity opens the events list.
     */
    fun signIn(email: String = newEmail()): String = runBlocking {
        val repository = authRepository()
        try {
            repository.requestCode(email)
        } catch (e: AuthError.RateLimited) {
            // One code a minute per address: a repeated sign-in (the admin's) waits it out on the stand-in's clock.
            backend.advanceClock((e.retryAfterSec ?: 60) * 1000L)
            repository.requestCode(email)
        }
        repository.verifyCode(email, backend.lastCode(email)!!)
        email
    }

    /** Shows [content] in a plain activity, as a screen's composable is shown without the app's navigation. */
    fun show(content: @Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    fun grantLocation() {
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    }

    /** Hands a GPS fix to Robolectric's LocationManager (the fused-location stand-in reads it). */
    fun giveFix(lat: Double, lon: Double, accuracy: Float = 5f, time: Long = System.currentTimeMillis()) {
        val manager = context.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.accuracy = accuracy; this.time = time
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }
}
