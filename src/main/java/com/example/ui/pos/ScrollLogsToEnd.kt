/*
 * Animates the log view's scroll position to its end, doing nothing while the log list is empty.
 */
package com.example.ui.pos

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State

internal suspend fun scrollLogsToEnd(
    logsScrollState: ScrollState,
    logs: State<List<String>>
) {
    if (logs.value.isNotEmpty()) {
        logsScrollState.animateScrollTo(logsScrollState.maxValue)
    }
}
