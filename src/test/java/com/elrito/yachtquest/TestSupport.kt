package com.elrito.yachtquest

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.elrito.yachtquest.data.auth.AuthRepository
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.BackendSettings
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.di.NetworkModule
import kotlinx.coroutines.runBlocking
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

    /** The app's own AuthRepository, wired as NetworkModule wires it. */
    fun authRepository(): AuthRepository {
        backend
        val tokens = TokenStorage(context)
        lateinit var retrofit: retrofit2.Retrofit
        val client = NetworkModule.provideOkHttpClient(tokens, ServerClock()) { NetworkModule.provideAuthApi(retrofit) }
        val moshi = NetworkModule.provideMoshi()
        retrofit = NetworkModule.provideRetrofit(client, moshi)
        return AuthRepository(NetworkModule.provideAuthApi(retrofit), tokens, moshi)
    }

    /**
     * Signs [email] in through the app's repository and the stand-in's mailbox, leaving a stored
     * session as the sign-in screens do; the next start of MainActivity opens the events list.
     */
    fun signIn(email: String = newEmail()): String = runBlocking {
        val repository = authRepository()
        repository.requestCode(email)
        repository.verifyCode(email, backend.lastCode(email)!!)
        email
    }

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
