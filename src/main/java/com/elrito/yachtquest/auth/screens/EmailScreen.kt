/*
 * Renders the email step of sign-in as a stateless Compose screen: the caller owns the typed
 * email, loading flag, error text and saved-address history, and receives edits, submit, history
 * selection and removal through callbacks. Input flows out through onEmailChange and back in as
 * the email parameter, so the field shows only what the caller stores. While loading is true, the
 * text field and the submit button are disabled. The history section and the error line appear
 * only when they have content.
 */
package com.elrito.yachtquest.auth.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.elrito.yachtquest.ui.theme.ZacColors

/**
 * Each call draws the screen from its arguments alone; nothing is remembered here except the
 * scroll position.
 */
@Composable
fun EmailScreen(
    email: String,
    loading: Boolean,
    errorMessage: String?,
    emailHistory: List<String>,
    onEmailChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onSelectEmail: (String) -> Unit,
    onRemoveEmail: (String) -> Unit,
) {
    // The gradient sits on the outer Box rather than the scrolling Column, so the background stays
    // fixed and fills the screen while the content scrolls over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OceanGradient),
    ) {
        // verticalScroll comes before padding, so the 24dp inset scrolls with the content and a
        // long history list stays reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(48.dp))
            Text(
                "IT Yacht Games",
                style = MaterialTheme.typography.displayLarge,
                color = ZacColors.foreground,
                fontWeight = FontWeight.Light,
            )
            Text(
                "GPS-соревнования на воде",
                style = MaterialTheme.typography.bodyMedium,
                color = ZacColors.brassSoft,
                modifier = Modifier.padding(top = 4.dp, bottom = 32.dp),
            )

            // The field is controlled: a keystroke changes the text only if the caller feeds the
            // new value back as email. Disabled text keeps white, so the address stays readable
            // while loading.
            OutlinedTextField(
                value = email,
                onValueChange = onEmailChange,
                label = { Text("Email") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                ),
                singleLine = true,
                enabled = !loading,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = Color.White,
                    cursorColor = ZacColors.brass,
                    focusedBorderColor = ZacColors.brass,
                    unfocusedBorderColor = ZacColors.muted.copy(alpha = 0.35f),
                    disabledBorderColor = ZacColors.muted.copy(alpha = 0.25f),
                    focusedLabelColor = ZacColors.brass,
                    unfocusedLabelColor = ZacColors.muted,
                    disabledLabelColor = ZacColors.muted.copy(alpha = 0.6f),
                ),
                modifier = Modifier
                    .widthIn(min = 280.dp, max = 480.dp),
            )

            // A null message hides the line entirely.
            if (errorMessage != null) {
                Text(
                    errorMessage,
                    color = ZacColors.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }

            // Enabled only when not loading and email has a non-whitespace character; for example
            // "   " keeps it disabled. No email format is checked here, and the button only calls
            // onSubmit.
            Button(
                onClick = onSubmit,
                enabled = !loading && email.isNotBlank(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ZacColors.brass,
                    contentColor = ZacColors.onBrass,
                    disabledContainerColor = ZacColors.brass.copy(alpha = 0.35f),
                    disabledContentColor = ZacColors.foreground.copy(alpha = 0.55f),
                ),
                modifier = Modifier.padding(top = 24.dp),
            ) {
                // The spinner shares the button's Row with the label and, since the button is
                // disabled while loading, appears over the faded disabled colors.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(end = 8.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                }
                Text("Получить код")
            }

            // With an empty history, the divider, heading and list are all skipped.
            if (emailHistory.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                HorizontalDivider(color = ZacColors.divider)
                Text(
                    "Ранее использованные",
                    style = MaterialTheme.typography.labelMedium,
                    color = Color(0xFF64B5F6),
                    modifier = Modifier
                        .widthIn(min = 196.dp, max = 336.dp)
                        .padding(top = 16.dp, bottom = 8.dp),
                )
                // Uses the same 196–336dp width limits as the heading above, so the heading's left
                // edge lines up with the rows.
                Column(
                    modifier = Modifier.widthIn(min = 196.dp, max = 336.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Rows follow list order, and each row's callbacks capture that row's string,
                    // so duplicate entries render as separate rows that pass identical values.
                    for (savedEmail in emailHistory) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The field value is updated first, then onSelectEmail
                                    // receives the same string; both get savedEmail directly
                                    // rather than reading the email parameter.
                                    onEmailChange(savedEmail)
                                    onSelectEmail(savedEmail)
                                }
                                .padding(vertical = 4.dp),
                        ) {
                            Text(
                                savedEmail,
                                style = MaterialTheme.typography.bodyLarge,
                                color = Color(0xFFB0BEC5),
                                modifier = Modifier.weight(1f),
                            )
                            // The icon button handles its own click, so tapping the close icon
                            // calls onRemoveEmail without also selecting the row.
                            IconButton(onClick = { onRemoveEmail(savedEmail) }) {
                                Icon(
                                    Icons.Outlined.Close,
                                    contentDescription = "Удалить",
                                    tint = Color(0xFF7B8497),
                                )
                            }
                        }
                        // A faint divider follows every row, including the last.
                        HorizontalDivider(color = Color(0xFF37474F).copy(alpha = 0.5f))
                    }
                }
            }

            // Matches the 48dp top spacer so the content keeps equal space at both ends when
            // scrolled.
            Spacer(Modifier.height(48.dp))
        }
    }
}

/**
 * Vertical gradient from top to bottom: background at 0, popover at 0.30, card at 0.60, popover
 * again at 0.85, and background at 1. Because it is internal, other screens in the module can
 * reuse it.
 */
internal val OceanGradient = Brush.verticalGradient(
    colorStops = arrayOf(
        0f to ZacColors.background,
        0.30f to ZacColors.popover,
        0.60f to ZacColors.card,
        0.85f to ZacColors.popover,
        1f to ZacColors.background,
    ),
)
