package com.elrito.yachtquest.events.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
internal class ShortenEndDialogDatePickedAction(
    private val datePickerState: DatePickerState,
    private val valueState: MutableState<LocalDateTime>,
    private val showDateState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The picker's millis are UTC midnight of the picked day, so they are read in UTC.
        // With no selection the value is left unchanged, but the picker still closes.
        datePickerState.selectedDateMillis?.let { millis ->
            val date =
                Instant
                    .ofEpochMilli(millis)
                    .atZone(ZoneOffset.UTC)
                    .toLocalDate()
            // Only the calendar date is replaced; the existing time of day is kept.
            valueState.value = LocalDateTime.of(date, valueState.value.toLocalTime())
        }
        showDateState.value = false
    }
}
