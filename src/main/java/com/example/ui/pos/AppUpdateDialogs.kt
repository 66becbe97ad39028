package com.example.ui.pos

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.R
import com.example.data.remote.models.AppUpdateUiState

/**
 * The result dialogs of an update check, shared by the settings tab and the login screen. Idle and
 * Checking show nothing. A required update offers no way to dismiss its dialog.
 */
@Composable
fun AppUpdateDialogs(state: AppUpdateUiState, onDismiss: () -> Unit, onDownload: (link: String) -> Unit) {
    when (state) {
        is AppUpdateUiState.UpdateAvailable -> {
            val info = state.info
            AlertDialog(
                onDismissRequest = { if (!info.isRequired) onDismiss() },
                confirmButton = { Button(onClick = { onDownload(info.downloadLink) }, content = downloadButtonLabel) },
                dismissButton = if (info.isRequired) null else {
                    { TextButton(onClick = onDismiss, content = updateAvailableCloseButtonLabel) }
                },
                title = updateAvailableTitle,
                text = {
                    Column {
                        Text(stringResource(R.string.update_available_msg))
                        Text(stringResource(R.string.update_current_ver, info.currentVersion))
                        Text(stringResource(R.string.update_latest_ver, info.latestVersion))
                        Text(stringResource(R.string.update_min_ver, info.minVersion))
                        if (info.isRequired) {
                            Text(
                                stringResource(R.string.update_mandatory_warning),
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            )
        }
        is AppUpdateUiState.UpToDate -> {
            // With a download link the dialog offers it again and closes; without one only OK.
            val link = state.downloadLink
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    if (link.isNullOrBlank()) {
                        TextButton(onClick = onDismiss, content = upToDateOkButtonLabel)
                    } else {
                        TextButton(onClick = { onDownload(link) }, content = reDownloadButtonLabel)
                    }
                },
                dismissButton = if (link.isNullOrBlank()) null else {
                    { TextButton(onClick = onDismiss, content = upToDateCloseButtonLabel) }
                },
                title = upToDateTitle,
                text = {
                    Column {
                        Text(stringResource(R.string.up_to_date_msg))
                        Text(stringResource(R.string.update_current_ver, state.currentVersion))
                        Text(stringResource(R.string.update_latest_ver, state.latestVersion))
                        if (!link.isNullOrBlank()) Text(stringResource(R.string.up_to_date_download_hint))
                    }
                }
            )
        }
        is AppUpdateUiState.Error -> AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss, content = updateNoticeOkButtonLabel) },
            title = updateNoticeTitle,
            text = { Text(state.message) }
        )
        else -> Unit
    }
}
