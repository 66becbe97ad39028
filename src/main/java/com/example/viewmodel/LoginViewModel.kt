/*
 * Drives the login screen through two state flows: uiState for signing in and updateState for the
 * app-version check. checkForUpdate normalizes the server address, makes a GET to the backend's
 * version method on the IO dispatcher with OkHttp, and maps the JSON "message" object to
 * UpdateAvailable, UpToDate or Error. login trims its inputs, builds an API client through the
 * app, fetches the logged-in user, saves the connection, then attempts an initial sync before
 * reporting Success. Both calls run in viewModelScope, and each sets its flow to a busy state
 * before the network work starts.
 */
package com.example.viewmodel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.AramPosApp
import com.example.data.local.PosConnection
import com.example.data.remote.FrappeErrorParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LoginViewModel(private val app: AramPosApp) : ViewModel() {

    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    /**
     * Exposed under the read-only StateFlow type, so only this class writes through _uiState.
     */
    val uiState: StateFlow<LoginUiState> = _uiState
    
    /**
     * Starts Idle and returns to Idle through dismissUpdateState; checkForUpdate moves it through
     * Checking to a result state.
     */
    private val _updateState = MutableStateFlow<com.example.data.remote.models.AppUpdateUiState>(com.example.data.remote.models.AppUpdateUiState.Idle)
    val updateState: StateFlow<com.example.data.remote.models.AppUpdateUiState> = _updateState

    /**
     * Compared with the server's versions to set hasUpdate and isRequired.
     */
    val currentAppVersion: String = "1.0.0"

    fun dismissUpdateState() {
        _updateState.value = com.example.data.remote.models.AppUpdateUiState.Idle
    }

    fun checkForUpdate(baseUrl: String) {
        val cleanUrlRaw = baseUrl.trim().trimEnd('/')
        // Blank input is reported at once and no request is made.
        if (cleanUrlRaw.isEmpty() || cleanUrlRaw == "https://" || cleanUrlRaw == "http://") {
            _updateState.value = com.example.data.remote.models.AppUpdateUiState.Error("يرجى إدخال عنوان الخادم للتحقق من التحديث / Please enter server URL")
            return
        }
        val targetBaseUrl = if (!cleanUrlRaw.startsWith("http://") && !cleanUrlRaw.startsWith("https://")) {
            "https://$cleanUrlRaw"
        } else {
            cleanUrlRaw
        }

        viewModelScope.launch {
            _updateState.value = com.example.data.remote.models.AppUpdateUiState.Checking
            try {
                // The blocking execute call and the JSON parsing run on the IO dispatcher; the
                // AppUpdateInfo built inside is the block's result.
                val updateInfo = withContext(Dispatchers.IO) {
                    // A new client is built for each check, with 12-second connect and read
                    // timeouts.
                    val client = okhttp3.OkHttpClient.Builder()
                        .connectTimeout(12, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(12, java.util.concurrent.TimeUnit.SECONDS)
                        .build()

                    val url = "$targetBaseUrl/api/method/arampos_backend.api.check_app_version"
                    val request = okhttp3.Request.Builder()
                        .url(url)
                        .get()
                        .build()

                    val response = client.newCall(request).execute()
                    // A non-2xx status closes the response and throws, so it ends in the catch
                    // below as Error.
                    if (!response.isSuccessful) {
                        response.close()
                        throw Exception("HTTP ${response.code}: ${response.message}")
                    }

                    // A null body, or JSON without a "message" object, also throws into the catch.
                    val responseBody = response.body?.string() ?: throw Exception("Empty response from server")
                    val responseJson = org.json.JSONObject(responseBody)
                    val messageObj = responseJson.optJSONObject("message") ?: throw Exception("Invalid response format")

                    // Missing fields fall back to "1.0.0", the same string as currentAppVersion; a
                    // missing download_link becomes empty.
                    val latestVer = messageObj.optString("latest_version", "1.0.0")
                    val minVer = messageObj.optString("min_version", "1.0.0")
                    val downloadLink = messageObj.optString("download_link", "")

                    com.example.data.remote.models.AppUpdateInfo(
                        currentVersion = currentAppVersion,
                        latestVersion = latestVer,
                        minVersion = minVer,
                        downloadLink = downloadLink,
                        hasUpdate = com.example.data.remote.models.VersionUtils.isNewerVersion(latestVer, currentAppVersion),
                        isRequired = com.example.data.remote.models.VersionUtils.isBelowMinVersion(minVer, currentAppVersion)
                    )
                }

                // isRequired reaches the screen only inside UpdateAvailable; UpToDate does not
                // carry it.
                if (updateInfo.hasUpdate) {
                    _updateState.value = com.example.data.remote.models.AppUpdateUiState.UpdateAvailable(updateInfo)
                } else {
                    _updateState.value = com.example.data.remote.models.AppUpdateUiState.UpToDate(
                        currentVersion = currentAppVersion,
                        latestVersion = updateInfo.latestVersion,
                        downloadLink = updateInfo.downloadLink
                    )
                }
            } catch (e: Exception) {
                // When the exception has no message, a fixed bilingual text is shown instead.
                val errMsg = e.localizedMessage ?: "فشل التحقق من التحديث / Failed to check for update"
                _updateState.value = com.example.data.remote.models.AppUpdateUiState.Error(errMsg)
            }
        }
    }

    fun login(baseUrl: String, apiKey: String, apiSecret: String) {
        val cleanUrl = baseUrl.trim()
        val cleanKey = apiKey.trim()
        val cleanSecret = apiSecret.trim()

        // Fields are checked after trimming, so whitespace-only input counts as empty and no
        // request is made.
        if (cleanUrl.isEmpty() || cleanKey.isEmpty() || cleanSecret.isEmpty()) {
            _uiState.value = LoginUiState.Error("Please fill in all login fields")
            return
        }
        
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading
            try {
                // An exception from building the client, fetching the user or saving the
                // connection skips to the outer catch and ends as Error.
                val api = app.createApi(cleanUrl, cleanKey, cleanSecret)
                val response = api.getLoggedUser()
                // The response's message is what gets stored as userEmail.
                val user = response.message

                app.settingsManager.saveConnection(
                    PosConnection(
                        // Saved in the form createApi gives Retrofit: with a scheme and a trailing slash
                        baseUrl = (if (cleanUrl.startsWith("http://") || cleanUrl.startsWith("https://")) cleanUrl else "https://$cleanUrl").removeSuffix("/") + "/",
                        apiKey = cleanKey,
                        apiSecret = cleanSecret,
                        userEmail = user,
                        language = "ar"
                    )
                )

                // Initial sync; a failure here is only logged and does not block login
                try {
                    // When syncRepository is null, the safe call skips the sync without error.
                    app.syncRepository?.syncInitialData()
                } catch (e: Exception) {
                    Log.e("LoginViewModel", "Initial sync warning: ${e.message}", e)
                }

                // Reached once the connection is saved, whether or not the sync succeeded.
                _uiState.value = LoginUiState.Success
            } catch (e: Exception) {
                // The parser turns the exception into the text shown, tagged with the "Login"
                // context.
                val errorMsg = FrappeErrorParser.logAndGetErrorMessage(e, "Login")
                _uiState.value = LoginUiState.Error(errorMsg)
            }
        }
    }
}
