package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.entity.PosSettingsEntity
import com.example.data.remote.models.AppUpdateInfo
import com.example.data.remote.models.AppUpdateUiState
import com.example.data.remote.models.VersionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import org.json.JSONObject

// This file shows the last part of PosViewModel: the code that clears synced invoices,
// checks the server for app updates, resets the update state and starts the download.
// Members used here but declared in other parts:
//   val currentAppVersion: String
//   fun getSettings(): StateFlow<PosSettingsEntity>
//   fun addLog(message: String)
class PosViewModel(private val app: AramPosApp) : ViewModel() {

    private val _updateState = MutableStateFlow<AppUpdateUiState>(AppUpdateUiState.Idle)

    /**
     * The repository flow stays collected for 5 seconds after the last subscriber leaves.
     */
    private val settings: StateFlow<PosSettingsEntity?> =
        app.posRepository.getSettingsFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun clearSyncedInvoices() {
        viewModelScope.launch { app.posRepository.deleteSyncedInvoices() }
    }

    fun dismissUpdateState() {
        _updateState.value = AppUpdateUiState.Idle
    }

    fun checkForUpdates() {
        viewModelScope.launch {
            _updateState.value = AppUpdateUiState.Checking
            addLog("Checking for app updates...")

            try {
                // Throwing here inside the try ends the check in the Error state, not a crash.
                val api = app.api ?: throw Exception("API is not initialized. Please check connection.")

                // 1. Attempt to fetch settings (which may include update info and no_tax_company)
                var latestAppVersion: String? = null
                var minAppVersion: String? = null
                var appDownloadLink: String? = null
                var discoveredNoTaxCompany: Boolean? = null
                var discoveredEnableTax: Boolean? = null

                try {
                    val settingsRaw = withContext(Dispatchers.IO) {
                        api.getPosSettingsRaw()
                    }
                    val settingsJson = JSONObject(settingsRaw)
                    // Without a "message" object nothing is read, and the defaults are used and
                    // cached.
                    if (settingsJson.has("message")) {
                        val msg = settingsJson.getJSONObject("message")
                        // optString gives "" for a missing key, and takeIf turns that into null so
                        // the defaults below apply.
                        latestAppVersion = msg.optString("latest_app_version").takeIf { it.isNotEmpty() }
                        minAppVersion = msg.optString("min_app_version").takeIf { it.isNotEmpty() }
                        appDownloadLink = msg.optString("app_download_link").takeIf { it.isNotEmpty() }

                        if (msg.has("no_tax_company")) {
                            discoveredNoTaxCompany = msg.optBoolean("no_tax_company")
                        }
                        if (msg.has("is_no_tax_company")) {
                            // If either no_tax_company or is_no_tax_company is true, the company
                            // counts as no-tax, whichever key comes first.
                            discoveredNoTaxCompany = discoveredNoTaxCompany == true || msg.optBoolean("is_no_tax_company")
                        }
                        if (msg.has("enable_tax")) {
                            discoveredEnableTax = msg.optBoolean("enable_tax")
                        }
                    }
                } catch (settingsExc: Exception) {
                    // 2. Settings request failed: fall back to the version endpoint,
                    // keeping what was already read; if that fails too, report the settings error
                    try {
                        val versionRaw = withContext(Dispatchers.IO) {
                            api.getAppVersionRaw()
                        }
                        val versionJson = JSONObject(versionRaw)
                        if (versionJson.has("message")) {
                            val msg = versionJson.getJSONObject("message")
                            // This endpoint names its keys differently from the settings response.
                            latestAppVersion = msg.optString("latest_version").takeIf { it.isNotEmpty() }
                            minAppVersion = msg.optString("min_version").takeIf { it.isNotEmpty() }
                            appDownloadLink = msg.optString("download_link").takeIf { it.isNotEmpty() }
                        }
                    } catch (versionExc: Exception) {
                        // The version endpoint's own error is dropped, so the Error state always
                        // reports why the settings request failed.
                        throw settingsExc
                    }
                }

                // Default fallbacks if not found from server
                val latest = latestAppVersion ?: "1.0.0"
                // These defaults are written to the settings cache as well as compared against the
                // current version.
                val min = minAppVersion ?: "1.0.0"
                val link = appDownloadLink ?: ""

                // 3. Update settings in db cache (including tax configs)
                val currentSettings = getSettings().value
                if (currentSettings != null) {
                    // A missing flag keeps the cached value rather than resetting it.
                    val isNoTaxCompany = discoveredNoTaxCompany ?: currentSettings.noTaxCompany
                    val updatedSettings = currentSettings.copy(
                        latestAppVersion = latest,
                        minAppVersion = min,
                        appDownloadLink = link,
                        noTaxCompany = isNoTaxCompany,
                        enableTax = discoveredEnableTax ?: (if (isNoTaxCompany) false else currentSettings.enableTax)
                    )
                    withContext(Dispatchers.IO) {
                        app.posRepository.saveSettings(updatedSettings)
                    }
                }

                val isUpdateAvailable = VersionUtils.isNewerVersion(latest, currentAppVersion)
                // The force-update check is separate from isUpdateAvailable, so it uses the
                // minimum version, not the latest.
                val isForceUpdateRequired = VersionUtils.isBelowMinVersion(min, currentAppVersion)

                val info = AppUpdateInfo(
                    currentVersion = currentAppVersion,
                    latestVersion = latest,
                    minVersion = min,
                    downloadLink = link,
                    isUpdateAvailable = isUpdateAvailable,
                    isForceUpdateRequired = isForceUpdateRequired
                )

                if (isUpdateAvailable) {
                    addLog("New app update found: v$latest (Current: v$currentAppVersion)")
                    _updateState.value = AppUpdateUiState.UpdateAvailable(info)
                } else {
                    addLog("App is up to date: v$currentAppVersion")
                    _updateState.value = AppUpdateUiState.UpToDate(
                        currentVersion = currentAppVersion,
                        latestVersion = latest,
                        downloadLink = link
                    )
                }
            } catch (e: Exception) {
                // localizedMessage can be null, so a generic text fills in.
                val errMsg = e.localizedMessage ?: "Failed to check for updates"
                addLog("Check update failed: $errMsg")
                _updateState.value = AppUpdateUiState.Error(errMsg)
            }
        }
    }

    fun downloadUpdate(context: Context) {
        // This reads the WhileSubscribed flow, which stays null until the repository has emitted.
        // A null or blank link starts a fresh update check instead of opening anything.
        val link = settings.value?.appDownloadLink ?: ""
        if (link.isNotBlank()) {
            addLog("Opening download link: $link")
            VersionUtils.openDownloadLink(context, link)
        } else {
            // fallback
            checkForUpdates()
        }
    }

}
