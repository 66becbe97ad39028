/*
 * Models the update screen as one of five states, from idle and checking to up to date, update
 * available or error.
 */
package com.example.data.remote.models

sealed class AppUpdateUiState {
    object Idle : AppUpdateUiState()
    object Checking : AppUpdateUiState()
    data class UpToDate(val currentVersion: String, val latestVersion: String, val downloadLink: String?) : AppUpdateUiState()
    data class UpdateAvailable(val info: AppUpdateInfo) : AppUpdateUiState()
    data class Error(val message: String) : AppUpdateUiState()
}
