/*
 * Moshi-serialised request body that carries only a single boolean simulator flag.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetParticipantSimulatorRequest(val simulator: Boolean)
