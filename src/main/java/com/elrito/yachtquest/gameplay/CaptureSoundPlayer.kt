package com.elrito.yachtquest.gameplay

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.SoundPool
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.annotation.RawRes

import com.elrito.yachtquest.R

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Toca as vozes e efeitos de uma partida numa fila, um de cada vez, com uma pausa entre eles.
 * Usa SoundPool (baixa latência, com `AudioAttributes` de `USAGE_GAME`), vibração nos eventos
 * importantes e um tom sintetizado como reserva quando um som não pode ser tocado.
 */
@Singleton
class CaptureSoundPlayer @Inject constructor(
    @ApplicationContext private val context: Context,
) : SoundPlayer {

    /**
     * Drain callbacks run on the main looper, so queue and flags are only touched from there.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(1)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    private val loaded = mutableMapOf<Int, Int>()       // resId → soundId do SoundPool
    private val durationsMs = mutableMapOf<Int, Long>() // resId → duração em ms (lida do áudio)
    private val queue = ArrayDeque<Pair<Int, Boolean>>()
    private var drainScheduled = false
    private var released = false

    /** Gerador para o tom de reserva quando um som não pode ser tocado. */
    private var fallbackTone: ToneGenerator? = runCatching {
        ToneGenerator(AudioManager.STREAM_MUSIC, FALLBACK_TONE_VOLUME)
    }.getOrNull()

    private val vibrator: Vibrator =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                .defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

    /**
     * The listener is registered before any load() call so no completion is missed.
     */
    init {
        // Ao carregar cada sample, lê a duração do áudio com o MediaMetadataRetriever.
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) {
                for (resId in ALL_SOUND_RES) {
                    if (loaded[resId] == sampleId) {
                        durationsMs[resId] = retrieveDurationMs(resId)
                    }
                }
            }
        }
        for (resId in ALL_SOUND_RES) {
            // The soundId is stored right away so the listener can map sampleId back to resId.
            loaded[resId] = soundPool.load(context, resId, 1)
        }
    }

    /** Território capturado. */
    override fun playCaptured() = enqueue(R.raw.voice_captured, vibrate = true)

    /** Foi roubado pelo oponente. */
    override fun playStole() = enqueue(R.raw.voice_enemy_captured, vibrate = true)

    /** Território perdido. */
    override fun playTerritoryLost() = enqueue(R.raw.voice_territory_lost, vibrate = true)

    /** Sua linha foi cortada. */
    override fun playIntercepted() = enqueue(R.raw.voice_line_cut, vibrate = true)

    /** A linha do oponente foi cortada. */
    override fun playInterceptedEnemy() = enqueue(R.raw.voice_enemy_line_cut, vibrate = true)

    /** O oponente entrou no seu território. */
    override fun playIntruded() = enqueue(R.raw.voice_intruded, vibrate = true)

    /** Nova linha. Sem vibração. */
    override fun playNewline() = enqueue(R.raw.voice_newline, vibrate = false)

    /** Aviso de proximidade. */
    override fun playProximity() = enqueue(R.raw.voice_proximity, vibrate = true)

    /** Início da partida. */
    override fun playStarted() = enqueue(R.raw.voice_start, vibrate = false)

    /** Fim da partida. */
    override fun playFinished() = enqueue(R.raw.voice_game_over, vibrate = false)

    override fun playEarlyEnd() = enqueue(R.raw.voice_early_end, vibrate = false)

    override fun playWhistleStart() = enqueue(R.raw.whistle_match_start, vibrate = true)
    override fun playWhistleEnd() = enqueue(R.raw.whistle_match_end, vibrate = true)

    /** Dígito gravado da contagem. False quando não há gravação para o valor ou o player foi liberado. */
    override fun playCountdownVoice(remainingSec: Long): Boolean {
        // Checked before the digit lookup so a released player reports false.
        if (released) return false
        val res = digitRes(remainingSec) ?: return false
        enqueue(res, vibrate = false)
        return true
    }

    /** Tick de contagem — beep curto sintetizado. */
    override fun playCountdownTick() {
        // Plays at once, bypassing the queue and its pauses.
        playFallbackTone()
    }

    /** Beep curto simples. */
    override fun playBeepSingle() {
        enqueue(R.raw.sfx_beep_single, vibrate = false)
    }

    /** Beep de aviso; usa o mesmo sample do beep simples. */
    override fun playBeepDouble() {
        enqueue(R.raw.sfx_beep_single, vibrate = false)
    }

    /** Cancela todas as vozes pendentes. */
    override fun clearQueue() {
        // The null token removes every pending drain, both immediate and delayed.
        handler.removeCallbacksAndMessages(null)
        drainScheduled = false
        queue.clear()
    }

    fun release() {
        // Set first so any later enqueue or tone returns without touching released resources.
        released = true
        clearQueue()
        soundPool.release()
        fallbackTone?.release()
        fallbackTone = null
    }

    private fun enqueue(res: Int, vibrate: Boolean) {
        if (released) return
        // Vibration fires when the clip is queued, not when it plays.
        if (vibrate) vibrate()
        queue.addLast(res to vibrate)
        scheduleDrain()
    }

    private fun scheduleDrain() {
        // Keeps at most one drain posted, immediate or waiting for the clip that plays.
        if (drainScheduled || queue.isEmpty()) return
        drainScheduled = true
        handler.post(::drainHead)
    }

    // Samples ausentes ou com falha caem para um tom sintetizado em vez de mudo.
    private fun drainHead() {
        drainScheduled = false
        // Only the resId is used; an empty queue ends the drain.
        val (res) = queue.removeFirstOrNull() ?: return
        val id = loaded[res]
        if (id == null) {
            playFallbackTone()
        } else {
            // A throwing play(), or one that plays nothing (stream 0: the sample failed or is
            // still loading), falls back to the tone instead of silence.
            if (runCatching { soundPool.play(id, 1f, 1f, 1, 0, 1f) }.getOrDefault(0) == 0) playFallbackTone()
        }
        val durationMs = durationsMs[res] ?: DEFAULT_DURATION_MS
        // The next head waits for this clip plus the pause, e.g. 900 + 150 = 1050 ms when the
        // duration is unknown; a clip queued meanwhile waits too.
        drainScheduled = true
        handler.postDelayed(::drainHead, durationMs + PAUSE_MS)
    }

    private fun playFallbackTone() {
        if (released) return
        runCatching { fallbackTone?.startTone(ToneGenerator.TONE_PROP_ACK, PHRASE_FALLBACK_TONE_MS) }
    }

    /**
     * Returns DEFAULT_DURATION_MS on any failure or missing metadata.
     */
    private fun retrieveDurationMs(@RawRes res: Int): Long {
        return runCatching {
            val afd: android.content.res.AssetFileDescriptor =
                context.resources.openRawResourceFd(res)
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // The duration metadata is a string of milliseconds.
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: DEFAULT_DURATION_MS
            } finally {
                // Each close is guarded separately so one failure does not skip the other.
                runCatching { retriever.release() }
                runCatching { afd.close() }
            }
        }.getOrDefault(DEFAULT_DURATION_MS)
    }

    /**
     * Only 1 to 10 s have recordings; other values give null.
     */
    private fun digitRes(sec: Long): Int? = when (sec) {
        1L -> R.raw.voice_digit_1
        2L -> R.raw.voice_digit_2
        3L -> R.raw.voice_digit_3
        4L -> R.raw.voice_digit_4
        5L -> R.raw.voice_digit_5
        6L -> R.raw.voice_digit_6
        7L -> R.raw.voice_digit_7
        8L -> R.raw.voice_digit_8
        9L -> R.raw.voice_digit_9
        10L -> R.raw.voice_digit_10
        else -> null
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        // A 200 ms pulse at the device's default strength.
        vibrator.vibrate(
            VibrationEffect.createOneShot(
                200L,
                VibrationEffect.DEFAULT_AMPLITUDE,
            )
        )
    }

    private companion object {
        val ALL_SOUND_RES = listOf(
            R.raw.voice_captured,
            R.raw.voice_enemy_captured,
            R.raw.voice_territory_lost,
            R.raw.voice_line_cut,
            R.raw.voice_enemy_line_cut,
            R.raw.voice_intruded,
            R.raw.voice_newline,
            R.raw.voice_proximity,
            R.raw.voice_start,
            R.raw.voice_game_over,
            R.raw.voice_early_end,
            R.raw.whistle_match_start,
            R.raw.whistle_match_end,
            R.raw.sfx_beep_single,
            R.raw.voice_digit_1,
            R.raw.voice_digit_2,
            R.raw.voice_digit_3,
            R.raw.voice_digit_4,
            R.raw.voice_digit_5,
            R.raw.voice_digit_6,
            R.raw.voice_digit_7,
            R.raw.voice_digit_8,
            R.raw.voice_digit_9,
            R.raw.voice_digit_10,
        )

        /** Espaço entre frases pra não colarem. */
        const val PAUSE_MS = 150L
        /** Duração do tom de reserva — tempo suficiente pra um "bipe" audível. */
        const val PHRASE_FALLBACK_TONE_MS = 400
        /** Volume do tom de reserva. */
        const val FALLBACK_TONE_VOLUME = 70
        /** Fallback de duração por clipe caso o MediaMetadataRetriever não consiga ler. */
        const val DEFAULT_DURATION_MS = 900L
    }
}
