/*
 * Sealed sync status: idle, in progress, succeeded, or failed with a message to show.
 */
package com.example.viewmodel

// ============================================================
// Sync UI State
// ============================================================
sealed class SyncUiState {
    object Idle : SyncUiState()
    object Syncing : SyncUiState()
    object Success : SyncUiState()
    data class Error(val message: String) : SyncUiState()
}
