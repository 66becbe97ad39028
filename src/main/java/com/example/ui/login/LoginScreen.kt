package com.example.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.remote.models.AppUpdateUiState
import com.example.data.remote.models.VersionUtils
import com.example.ui.pos.AppUpdateDialogs
import com.example.viewmodel.LoginUiState
import com.example.viewmodel.LoginViewModel

/**
 * Server address, API key and secret; Login checks them through LoginViewModel, which saves the
 * connection, and MainActivity then shows the POS.
 */
@Composable
fun LoginScreen(viewModel: LoginViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val updateState by viewModel.updateState.collectAsState()
    var baseUrl by rememberSaveable { mutableStateOf("") }
    var apiKey by rememberSaveable { mutableStateOf("") }
    var apiSecret by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current

    AppUpdateDialogs(updateState, viewModel::dismissUpdateState) { VersionUtils.openDownloadLink(context, it) }

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Image(painterResource(R.drawable.aram_pos_icon), contentDescription = null, Modifier.size(96.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.brand_subtext), color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(baseUrl, { baseUrl = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.base_url)) }, singleLine = true)
            OutlinedTextField(apiKey, { apiKey = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.api_key)) }, singleLine = true)
            OutlinedTextField(
                apiSecret, { apiSecret = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.api_secret)) },
                singleLine = true, visualTransformation = PasswordVisualTransformation()
            )
            (uiState as? LoginUiState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = { viewModel.login(baseUrl, apiKey, apiSecret) },
                enabled = uiState != LoginUiState.Loading,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (uiState == LoginUiState.Loading) CircularProgressIndicator(Modifier.size(20.dp))
                else Text(stringResource(R.string.login))
            }
            OutlinedButton(
                onClick = { viewModel.checkForUpdate(baseUrl) },
                enabled = updateState != AppUpdateUiState.Checking,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.check_download_update)) }
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.version_label, viewModel.currentAppVersion), style = MaterialTheme.typography.bodySmall)
        }
    }
}
