/*
 * Renders the point-of-sale invoices screen: a header with pending and synced counts, a sync
 * button and a clear-synced button, an optional sync error, and a scrolling list with one card per
 * invoice. The invoice list and sync state come from two PosViewModel flows collected as Compose
 * state, so any new emission redraws the screen. Button taps and reprint requests go back to the
 * view model, and nothing is changed locally. Each card derives its display text from the invoice
 * fields, such as parsing the items JSON, formatting amounts and translating stored payment names.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.viewmodel.PosViewModel
import com.example.viewmodel.SyncUiState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

@Composable
fun InvoicesTab(viewModel: PosViewModel) {
    val invoices by viewModel.invoices.collectAsState()
    val syncStatus by viewModel.syncStatus.collectAsState()
    val context = LocalContext.current

    // An invoice whose status is neither "pending" nor "synced" counts toward neither total,
    // though its card below labels it as failed.
    val pendingCount = invoices.count { it.syncStatus == "pending" }
    val syncedCount = invoices.count { it.syncStatus == "synced" }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(text = stringResource(R.string.invoices), style = MaterialTheme.typography.headlineMedium)
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = "⏳ ${stringResource(R.string.pending)}: $pendingCount   ✅ ${stringResource(R.string.synced)}: $syncedCount")

        Spacer(modifier = Modifier.height(16.dp))

        Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
            // The button is disabled while the state is Syncing, so a second syncNow call cannot
            // be started from here until that state changes.
            Button(onClick = { viewModel.syncNow() }, enabled = syncStatus !is SyncUiState.Syncing) {
                Text(text = if (syncStatus is SyncUiState.Syncing) stringResource(R.string.syncing) else "🔄 ${stringResource(R.string.sync_now)}")
            }
            // The button label comes from a shared composable lambda held in
            // ComposableSingletonsInvoicesTab rather than being written inline.
            OutlinedButton(onClick = { viewModel.clearSyncedInvoices() }, content = ComposableSingletonsInvoicesTab.clearSyncedButtonContent)
        }

        // syncStatus is a delegated property, so Kotlin cannot smart-cast it after the is-check,
        // and the message line casts it explicitly.
        if (syncStatus is SyncUiState.Error) {
            Text(
                text = (syncStatus as SyncUiState.Error).message,
                color = MaterialTheme.colorScheme.error
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        // weight(1f) gives the list the Column's remaining height, so the header and buttons stay
        // in place while the cards scroll.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(invoices) { invoice ->
                val dateFormatter = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
                // createdAt is read as epoch milliseconds. The date is reformatted only when that
                // value changes, giving a result like "2024-03-05 14:07".
                val dateStr = remember(invoice.createdAt) { dateFormatter.format(Date(invoice.createdAt)) }
                
                // Each array element yields "qty x name". A missing qty counts as 1 and a missing
                // itemName is blank, so [{"itemName":"Tea","qty":2},{"itemName":"Cake"}] becomes
                // "2 x Tea, 1 x Cake". Malformed JSON gives an empty string, which hides the items
                // row.
                val itemsSummary = remember(invoice.itemsJson) {
                    try {
                        val jsonArray = JSONArray(invoice.itemsJson)
                        val list = mutableListOf<String>()
                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            val name = obj.optString("itemName", "")
                            val qty = obj.optInt("qty", 1)
                            list.add("${qty} x ${name}")
                        }
                        list.joinToString(", ")
                    } catch (e: Exception) {
                        ""
                    }
                }

                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        // Row 1: Invoice ID and Total
                        val invoiceNumber = if (invoice.syncStatus == "synced" && invoice.syncedInvoiceName != null) {
                            invoice.syncedInvoiceName
                        } else {
                            invoice.localId
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = invoiceNumber ?: "",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                            // Locale.US keeps a dot as the decimal separator whatever the device
                            // language, so a grandTotal of 12.5 shows as "12.50" followed by the
                            // currency string.
                            val totalStr = "${String.format(Locale.US, "%.2f", invoice.grandTotal)} ${stringResource(R.string.currency)}"
                            Text(
                                text = totalStr,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.ExtraBold,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }

                        Spacer(modifier = Modifier.height(6.dp))

                        // Row 2: Date and Time
                        Text(
                            text = "📅 $dateStr",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        // Row 3: Customer and Sync Status
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(
                                text = "👤 ${invoice.customerName}",
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // Any status other than "pending" or "synced", including unexpected
                            // values, is labelled as failed.
                            val statusLabel = when (invoice.syncStatus) {
                                "pending" -> "⏳ ${stringResource(R.string.pending)}"
                                "synced" -> "✅ ${stringResource(R.string.synced)}"
                                else -> "❌ ${stringResource(R.string.failed)}"
                            }
                            Text(
                                text = statusLabel,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        Spacer(modifier = Modifier.height(4.dp))

                        // Row 4: Payment Method
                        val translatedPayment = when (invoice.modeOfPayment) {
                            "Cash", "نقد" -> stringResource(R.string.cash)
                            "Network", "شبكة" -> stringResource(R.string.card_network)
                            "Network and Cash", "نقد وشبكة" -> stringResource(R.string.split_payment)
                            else -> invoice.modeOfPayment
                        }
                        // Split payments list both parts, and a null amount shows as 0.00. For
                        // example, cash 30.0 and network null give cash "30.00" and card "0.00"
                        // inside the parentheses. Other modes show only " - label".
                        val paymentFormatted = if (invoice.modeOfPayment == "Network and Cash" || invoice.modeOfPayment == "نقد وشبكة") {
                            val cashStr = String.format(Locale.US, "%.2f", invoice.cashAmount ?: 0.0)
                            val cashLabel = stringResource(R.string.cash_details_format, cashStr)
                            val networkStr = String.format(Locale.US, "%.2f", invoice.networkAmount ?: 0.0)
                            val cardLabel = stringResource(R.string.card_details_format, networkStr)
                            " ($translatedPayment - $cashLabel / $cardLabel)"
                        } else {
                            " - $translatedPayment"
                        }
                        Text(
                            text = "💳 ${stringResource(R.string.payment_method_label)}$paymentFormatted",
                            style = MaterialTheme.typography.bodyMedium
                        )

                        // Row 5: Items Summary
                        if (itemsSummary.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = "🛒 ${stringResource(R.string.items_summary_label, itemsSummary)}",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                            )
                        }

                        // Row 6: Additional Info Section
                        val syncedName = invoice.syncedInvoiceName
                        // The synced invoice number line needs both the synced status and a
                        // non-null name. Copying the name to a local val lets it be smart-cast to
                        // non-null.
                        if (invoice.syncStatus == "synced" && syncedName != null) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = stringResource(R.string.synced_invoice_number, syncedName),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.secondary
                            )
                        }

                        val syncError = invoice.syncError
                        // An error line appears only for "failed" invoices that carry an error
                        // text. Other statuses that fall under the failed label get no error line.
                        if (invoice.syncStatus == "failed" && syncError != null) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = stringResource(R.string.sync_error_label, syncError),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // Row 7: Re-print Button
                        Button(
                            onClick = { viewModel.reprintInvoice(invoice, context) },
                            modifier = Modifier.align(Alignment.End),
                            content = ComposableSingletonsInvoicesTab.reprintButtonContent
                        )
                    }
                }
            }
        }
    }
}
