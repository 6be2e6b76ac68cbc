/*
 * Writes the time picker's hour and minute into the shared value, keeps its date, then closes the
 * picker.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.material3.TimePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import java.time.LocalTime

@OptIn(ExperimentalMaterial3Api::class)
internal class ShortenEndDialogTimePickedAction(
    private val timePickerState: TimePickerState,
    private val valueState: MutableState<LocalDateTime>,
    private val showTimeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Builds a fresh value, so seconds and nanoseconds become zero: 09:41:30 with 14:05 picked
        // gives 14:05:00 on the same day.
        valueState.value =
            LocalDateTime.of(
                valueState.value.toLocalDate(),
                LocalTime.of(timePickerState.hour, timePickerState.minute),
            )
        showTimeState.value = false
    }
}
