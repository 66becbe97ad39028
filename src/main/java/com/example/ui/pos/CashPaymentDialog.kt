package com.example.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.example.R
import java.util.Locale

/**
 * Cash calculator: the amount received (typed or picked from the preset chips) and the change due.
 * Saving is possible once the amount covers the total; both callbacks get (paid, change).
 */
@Composable
fun CashPaymentDialog(
    totalAmount: Double,
    onDismiss: () -> Unit,
    onPrint: (paid: Double, change: Double) -> Unit,
    onSave: (paid: Double, change: Double) -> Unit
) {
    val totalStr = String.format(Locale.US, "%.2f", totalAmount)
    val cashReceivedState = remember { mutableStateOf(TextFieldValue(totalStr, TextRange(totalStr.length))) }
    val cashReceived = cashReceivedState.value.text.toDoubleOrNull() ?: 0.0
    val change = cashReceived - totalAmount
    // The exact amount first, then the round notes above the total.
    val presets = remember(totalAmount) { listOf(totalAmount) + listOf(50.0, 100.0, 200.0, 500.0).filter { it > totalAmount } }
    val enough = change > -0.005
    val currency = stringResource(R.string.currency)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.cash_calculator), fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${stringResource(R.string.total)}: $totalStr $currency", fontWeight = FontWeight.Bold)
                AutoSelectOutlinedTextField(
                    value = cashReceivedState.value,
                    onValueChange = { cashReceivedState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.cash_received_label)) },
                    suffix = { Text(currency) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(presets.size) { index -> PresetChipItem(presets, cashReceived, cashReceivedState, totalAmount)(this, index) }
                }
                Text("${stringResource(R.string.cash_received)}: ${String.format(Locale.US, "%.2f", cashReceived)} $currency")
                if (enough) {
                    Text(
                        "${stringResource(R.string.change_due_label)}: ${String.format(Locale.US, "%.2f", change)} $currency",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        "${stringResource(R.string.remaining_balance)}: ${String.format(Locale.US, "%.2f", -change)} $currency",
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        },
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = { onSave(cashReceived, change) }, enabled = enough, content = saveOnlyLabel)
                Button(onClick = { onPrint(cashReceived, change) }, enabled = enough, content = savePrintLabel)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelLabel) }
    )
}
