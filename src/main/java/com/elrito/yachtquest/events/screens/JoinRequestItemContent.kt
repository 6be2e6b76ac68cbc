/*
 * Draws one join-request row of a lazy list. It reads the request from a shared item list by
 * index, takes the busy flag from the UI state, and wires approve and reject callbacks bound to
 * that request.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elrito.yachtquest.data.network.dto.JoinRequestDto
import com.elrito.yachtquest.events.EventDetailUiState

class JoinRequestItemContent(
    private val items: List<Any?>,
    private val state: EventDetailUiState,
    private val onApproveRequest: (String) -> Unit,
    private val onRejectRequest: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws unless the index points at a JoinRequestDto in the list.
        val r = items[i] as JoinRequestDto
        // The row is busy only while the state's actionLoadingId equals this request's id.
        JoinRequestRow(
            request = r,
            busy = state.actionLoadingId == r.id,
            onApprove = remember(onApproveRequest, r) {
                // Keyed on the callback and the request, so the action objects are rebuilt only
                // when either changes.
                EventDetailApproveAction(onApproveRequest, r)
            },
            onReject = remember(onRejectRequest, r) {
                EventDetailRejectAction(onRejectRequest, r)
            }
        )
    }
}
