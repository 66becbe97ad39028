package com.example.ui.pos

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.R
import com.example.data.remote.models.AppUpdateUiState
import com.example.data.remote.models.VersionUtils
import com.example.viewmodel.PosViewModel
import com.example.viewmodel.SyncUiState
import java.util.Locale
import kotlinx.coroutines.launch

// The languages item names are synced in.
private val appLanguages = listOf("ar", "en", "ur", "bn")

// Paper size values as the printers read them; the first is the default.
private val paperSizes = listOf("ISO_A4", "58MM", "ISO_A6", "MONARCH", "ROLL")

@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
fun SettingsTab(viewModel: PosViewModel, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings by viewModel.settings.collectAsState()
    val posConnection by viewModel.posConnection.collectAsState()
    val updateState by viewModel.updateState.collectAsState()
    val syncStatus by viewModel.syncStatus.collectAsState()
    val printerConnected by viewModel.printerManager.isConnected.collectAsState()
    // Kept as a State: scrollLogsToEnd reads the latest list through it.
    val logs = viewModel.logs.collectAsState()
    val logsScrollState = rememberScrollState()
    LaunchedEffect(logs.value.size) { scrollLogsToEnd(logsScrollState, logs) }

    AppUpdateDialogs(updateState, onDismiss = { viewModel.dismissUpdateState() }, onDownload = { viewModel.downloadUpdate(context) })

    // The print fields start from the stored values and are reset when those change (after save
    // or reset).
    var charsPerLine by remember(settings?.charsPerLine) { mutableStateOf(TextFieldValue("${settings?.charsPerLine ?: 32}")) }
    var fontScale by remember(settings?.fontScalePercent) { mutableStateOf(TextFieldValue("${settings?.fontScalePercent ?: 100}")) }
    var lineSpacing by remember(settings?.lineSpacingPercent) { mutableStateOf(TextFieldValue("${settings?.lineSpacingPercent ?: 100}")) }
    var contentWidth by remember(settings?.contentWidthPercent) { mutableStateOf(TextFieldValue("${settings?.contentWidthPercent ?: 100}")) }
    var paperSize by remember(settings?.paperSize) { mutableStateOf(settings?.paperSize ?: "ISO_A4") }
    val currentLanguage = AppCompatDelegate.getApplicationLocales()[0]?.language ?: posConnection?.language

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.settings), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)

        SettingsCard(stringResource(R.string.app_version_updates)) {
            val latest = settings?.latestAppVersion
            Text("${stringResource(R.string.current_version_label)}: ${viewModel.currentAppVersion}")
            Text("${stringResource(R.string.server_version_label)}: ${latest ?: "-"}")
            Text("${stringResource(R.string.min_version_label)}: ${settings?.minAppVersion ?: "-"}")
            if (latest != null) {
                val hasUpdate = VersionUtils.isNewerVersion(latest, viewModel.currentAppVersion)
                Text(
                    stringResource(if (hasUpdate) R.string.update_available_badge else R.string.up_to_date_badge),
                    color = if (hasUpdate) MaterialTheme.colorScheme.error else Color(0xFF2E7D32),
                    fontWeight = FontWeight.Bold
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val checking = updateState is AppUpdateUiState.Checking
                OutlinedButton(onClick = { viewModel.checkForUpdates() }, enabled = !checking, modifier = Modifier.weight(1f).height(48.dp)) {
                    Text(stringResource(if (checking) R.string.checking_updates else R.string.check_updates))
                }
                Button(onClick = { viewModel.downloadUpdate(context) }, modifier = Modifier.weight(1f).height(48.dp), content = downloadUpdateButtonLabel)
            }
        }

        SettingsCard(stringResource(R.string.print_settings)) {
            val numberKeyboard = KeyboardOptions(keyboardType = KeyboardType.Number)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AutoSelectOutlinedTextField(charsPerLine, { charsPerLine = it }, Modifier.weight(1f), label = charsPerLineLabel, keyboardOptions = numberKeyboard)
                AutoSelectOutlinedTextField(
                    fontScale, { fontScale = it }, Modifier.weight(1f),
                    label = { Text(stringResource(R.string.font_size_scale)) }, suffix = percentSuffix, keyboardOptions = numberKeyboard
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AutoSelectOutlinedTextField(
                    lineSpacing, { lineSpacing = it }, Modifier.weight(1f),
                    label = { Text(stringResource(R.string.line_spacing)) }, suffix = percentSuffix, keyboardOptions = numberKeyboard
                )
                AutoSelectOutlinedTextField(
                    contentWidth, { contentWidth = it }, Modifier.weight(1f),
                    label = { Text(stringResource(R.string.content_width)) }, suffix = percentSuffix, keyboardOptions = numberKeyboard
                )
            }
            Text(stringResource(R.string.paper_size_label))
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                paperSizes.forEach { size ->
                    FilterChip(
                        selected = paperSize == size,
                        onClick = { paperSize = size },
                        label = {
                            Text(
                                when (size) {
                                    "ISO_A4" -> stringResource(R.string.paper_a4_default)
                                    "58MM" -> "58 mm"
                                    "ISO_A6" -> "A6"
                                    "MONARCH" -> "Monarch"
                                    else -> "Roll"
                                }
                            )
                        }
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A field that is not a whole number keeps the stored value.
                Button(
                    onClick = {
                        viewModel.updatePrintSettings(
                            charsPerLine.text.toIntOrNull() ?: settings?.charsPerLine ?: 32,
                            fontScale.text.toIntOrNull() ?: settings?.fontScalePercent ?: 100,
                            lineSpacing.text.toIntOrNull() ?: settings?.lineSpacingPercent ?: 100,
                            paperSize,
                            contentWidth.text.toIntOrNull() ?: settings?.contentWidthPercent ?: 100
                        )
                    },
                    modifier = Modifier.weight(1f),
                    content = saveButtonLabel
                )
                OutlinedButton(onClick = { viewModel.resetPrintSettingsToDefault() }, modifier = Modifier.weight(1f), content = resetDefaultButtonLabel)
            }
        }

        SettingsCard(stringResource(R.string.receipt)) {
            Text(
                stringResource(if (printerConnected) R.string.printer_connected else R.string.printer_disconnected),
                color = if (printerConnected) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { viewModel.printTestReceipt() }, modifier = Modifier.weight(1f), content = testPrintButtonLabel)
                OutlinedButton(onClick = { viewModel.runPrinterDiagnostic() }, modifier = Modifier.weight(1f), content = printerDiagnosticsButtonLabel)
            }
        }

        SettingsCard(stringResource(R.string.system_logs)) {
            Column(
                Modifier.fillMaxWidth().height(200.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
                    .verticalScroll(logsScrollState).padding(8.dp)
            ) {
                if (logs.value.isEmpty()) {
                    Text(stringResource(R.string.no_logs_currently))
                } else {
                    logs.value.forEach { Text(it, fontFamily = FontFamily.Monospace, fontSize = 11.sp) }
                }
            }
        }

        SettingsCard(stringResource(R.string.app_language)) {
            Text(stringResource(R.string.language_label))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                appLanguages.forEach { tag ->
                    FilterChip(
                        selected = currentLanguage == tag,
                        onClick = {
                            // Saved before it is applied: applying may recreate the activity.
                            scope.launch {
                                (context.applicationContext as AramPosApp).settingsManager.updateLanguage(tag)
                                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
                            }
                        },
                        label = { Text(Locale(tag).let { it.getDisplayLanguage(it) }) }
                    )
                }
            }
        }

        SettingsCard(stringResource(R.string.connection_label)) {
            Text("${stringResource(R.string.base_url)}: ${posConnection?.baseUrl ?: ""}")
            Text("${stringResource(R.string.user_label)}: ${posConnection?.userEmail ?: ""}")
            Text("${stringResource(R.string.company_label)}: ${settings?.company ?: ""}")
            Text(
                "${stringResource(R.string.tax_status_label)}: " +
                    stringResource(if (settings?.isNonVatCompany == true) R.string.tax_status_non_vat else R.string.tax_status_vat)
            )
            OutlinedButton(onClick = { viewModel.syncNow() }, enabled = syncStatus !is SyncUiState.Syncing, modifier = Modifier.fillMaxWidth()) {
                Text("🔄 " + stringResource(R.string.refresh_data))
            }
        }

        Button(
            onClick = {
                // The view model's scope outlives this tab, which may leave as soon as the stored
                // connection is cleared; onLogout still runs.
                viewModel.viewModelScope.launch {
                    clearAppData(context)
                    onLogout()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            content = logoutButtonLabel
        )
    }
}
