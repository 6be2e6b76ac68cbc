package com.elrito.yachtquest.events.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/** Applies the selected date, keeping the current time of day, and hides the date picker. */
@OptIn(ExperimentalMaterial3Api::class)
internal class StartAtPickerConfirm(
    private val datePickerState: DatePickerState,
    private val onChange: (LocalDateTime) -> Unit,
    private val value: LocalDateTime,
    private val showDate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no date selected, the value is kept but the picker still closes.
        // The picker's millis are the picked day's UTC midnight.
        datePickerState.selectedDateMillis?.let { millis ->
            val date =
                Instant
                    .ofEpochMilli(millis)
                    .atZone(ZoneOffset.UTC)
                    .toLocalDate()
            // The time of day is kept: 14:30 stays 14:30 on the new date.
            onChange(LocalDateTime.of(date, value.toLocalTime()))
        }
        showDate.value = false
    }
}
