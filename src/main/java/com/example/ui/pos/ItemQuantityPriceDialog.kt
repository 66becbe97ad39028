package com.example.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.example.R
import java.util.Locale

/**
 * Quantity and unit price of one line, with the line total; confirm is labelled by the caller and
 * needs a positive whole quantity and a valid price.
 */
@Composable
fun ItemQuantityPriceDialog(
    itemName: String,
    initialQty: Int,
    initialPrice: Double,
    actionLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (qty: Int, price: Double) -> Unit
) {
    var qtyText by remember { mutableStateOf(TextFieldValue(initialQty.toString())) }
    var priceText by remember { mutableStateOf(TextFieldValue(String.format(Locale.US, "%.2f", initialPrice))) }
    val qty = qtyText.text.toIntOrNull()
    val price = priceText.text.toDoubleOrNull()
    val currency = stringResource(R.string.currency)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(itemName, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AutoSelectOutlinedTextField(
                    value = qtyText,
                    onValueChange = { qtyText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.quantity)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                AutoSelectOutlinedTextField(
                    value = priceText,
                    onValueChange = { priceText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.price)) },
                    suffix = { Text(currency) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                Text("${stringResource(R.string.qty)}: ${qty ?: 0} × ${String.format(Locale.US, "%.2f", price ?: 0.0)} $currency")
                Text(
                    "${stringResource(R.string.total)}: ${String.format(Locale.US, "%.2f", (qty ?: 0) * (price ?: 0.0))} $currency",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(qty!!, price!!) }, enabled = qty != null && qty > 0 && price != null && price >= 0.0) {
                Text(actionLabel)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelLabel) }
    )
}
