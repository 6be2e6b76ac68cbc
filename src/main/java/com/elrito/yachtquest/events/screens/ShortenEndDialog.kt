/*
 * Lets the user pick a new end time for an event, keeping the working value in valueState, which
 * starts at initial. The date and time buttons only raise flags that open a separate picker dialog
 * on top. Each picker's OK action writes its part into valueState and lowers its flag, while
 * cancel or an outside dismiss only lowers the flag. Apply converts the working value through the
 * device zone and hands the string to onApply. Nothing here hides the main dialog, so the caller
 * must stop showing it after onApply or onDismiss.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * Dialog that picks a new end time for the event: a date button and a time button, each opening
 * its picker. [onApply] receives the picked local time as an ISO-8601 UTC instant.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ShortenEndDialog(
    initial: LocalDateTime,
    onDismiss: () -> Unit,
    onApply: (String) -> Unit,
) {
    // Labels, picker actions and apply all share this one working value. Because remember has no
    // keys, a later change of initial is ignored while the dialog stays composed.
    val valueState = remember { mutableStateOf(initial) }
    val showDateState = remember { mutableStateOf(false) }
    val showTimeState = remember { mutableStateOf(false) }
    // The date picker works with UTC midnight of the day.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = initial.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
    )
    // The time picker is seeded from initial alone. Any seconds in initial survive until a time is
    // picked, because the time action sets them to zero.
    val timePickerState = rememberTimePickerState(
        initialHour = initial.hour,
        initialMinute = initial.minute,
        is24Hour = true,
    )

    // The button labels are called directly: handed over as a slot, a class implementing a
    // composable function type fails at run time.
    val dateText = ShortenEndDialogDateText(valueState)
    // Both labels are built from the working value state rather than from initial. Each is invoked
    // below with its button's RowScope.
    val timeText = ShortenEndDialogTimeText(valueState)

    // The main dialog stays composed while a picker is open, so each picker dialog is drawn over
    // it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Сократить событие") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Новое время окончания")
                Row {
                    OutlinedButton(
                        onClick = ShortenEndDialogShowDateAction(showDateState),
                    ) { dateText(this) }
                    Spacer(Modifier.width(8.dp))
                    OutlinedButton(
                        onClick = ShortenEndDialogShowTimeAction(showTimeState),
                    ) { timeText(this) }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = ShortenEndDialogApplyAction(onApply, valueState)) { Text("Применить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
    )

    // Only the OK button reads the date picker's selection. Both the outside dismiss and the
    // cancel button use the hide action, which leaves valueState untouched.
    if (showDateState.value) {
        DatePickerDialog(
            onDismissRequest = ShortenEndDialogHideDateAction(showDateState),
            confirmButton = {
                TextButton(onClick = ShortenEndDialogDatePickedAction(datePickerState, valueState, showDateState)) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(onClick = ShortenEndDialogHideDateAction(showDateState)) { Text("Отмена") }
            },
        ) {
            // The picker keeps its own selection between openings, so reopening it shows the last
            // day picked.
            DatePicker(state = datePickerState)
        }
    }

    // The time picker reuses AlertDialog and closes through inline lambdas. Only OK writes hour
    // and minute into valueState. With a device zone of UTC+3, a picked local 18:30 reaches
    // onApply as an instant at 15:30 ending in Z.
    if (showTimeState.value) {
        AlertDialog(
            onDismissRequest = { showTimeState.value = false },
            text = { TimePicker(state = timePickerState) },
            confirmButton = {
                TextButton(onClick = ShortenEndDialogTimePickedAction(timePickerState, valueState, showTimeState)) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(onClick = { showTimeState.value = false }) { Text("Отмена") }
            },
        )
    }
}
