/*
 * Login screen states: idle, loading, success, or an error carrying its message.
 */
package com.example.viewmodel

sealed class LoginUiState {
    object Idle : LoginUiState()
    object Loading : LoginUiState()
    object Success : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
