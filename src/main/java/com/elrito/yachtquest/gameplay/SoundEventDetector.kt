/*
 * Turns a tick's sound event payloads into SoundEvent values for the local player, keeping only
 * entries whose user id matches and whose type it recognises.
 */
package com.elrito.yachtquest.gameplay

import com.elrito.yachtquest.data.network.dto.SoundEventPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto

class SoundEventDetector {

    fun detect(tick: TickPayloadDto, myUserId: String?): List<SoundEvent> {
        val result = mutableListOf<SoundEvent>()
        // With no sound events the result is an empty list; otherwise payload order and duplicates
        // are kept, so two matching captured entries give two Captured.
        val soundEvents = tick.soundEvents ?: return result

        for (event in soundEvents) {
            val addressedToMe = isAddressedToMe(event, myUserId)
            if (addressedToMe) {
                // Unrecognised types are skipped without error; the payload type newline_outside
                // maps to Newline.
                when (event.type) {
                    "captured" -> result.add(SoundEvent.Captured)
                    "stole" -> result.add(SoundEvent.Stole)
                    "territory_lost" -> result.add(SoundEvent.TerritoryLost)
                    "intercepted" -> result.add(SoundEvent.Intercepted)
                    "interceptor" -> result.add(SoundEvent.Interceptor)
                    "intruded" -> result.add(SoundEvent.Intruded)
                    "newline_outside" -> result.add(SoundEvent.Newline)
                    "proximity" -> result.add(SoundEvent.Proximity)
                }
            }
        }
        return result
    }

    // Only events carrying our own user id count; without an identity nothing matches.
    private fun isAddressedToMe(event: SoundEventPayloadDto, myUserId: String?): Boolean {
        return myUserId != null && event.userId == myUserId
    }
}
