/*
 * Holds version strings, a download link and two update flags, all required.
 */
package com.example.data.remote.models

data class AppUpdateInfo(
    val currentVersion: String,
    val latestVersion: String,
    val minVersion: String,
    val downloadLink: String,
    val hasUpdate: Boolean,
    val isRequired: Boolean
)
