/*
 * Renders the point-of-sale cart screen: the cart rows, a payment-mode picker, the grand total and
 * a Checkout button, all driven by flows collected from the shared PosViewModel. Three local flags
 * decide which dialog is open: the cash dialog, the split dialog, or the quantity/price editor for
 * a selected row. Checkout either opens the cash or split dialog for a positive total or calls
 * saveAndPrint directly. Each dialog's callbacks call saveAndPrint or updateCartItem and then
 * clear their own flag, so the dialog closes only after the view-model call has been made.
 */
package com.example.ui.pos

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.R
import com.example.viewmodel.CartItem
import com.example.viewmodel.PosViewModel
import com.example.viewmodel.SyncUiState
import java.util.Locale

@Composable
fun CartTab(viewModel: PosViewModel) {
    val cart by viewModel.cart.collectAsState()
    val syncStatus by viewModel.syncStatus.collectAsState()
    val paymentMode by viewModel.paymentMode.collectAsState()
    // The state holder is kept as its own value, not only as a delegated var, because
    // CartItemContent receives the holder itself; whatever it stores there becomes selectedItem
    // and opens the edit dialog at the bottom.
    val selectedItemState = remember { mutableStateOf<CartItem?>(null) }
    var selectedItem by selectedItemState
    var showCashDialog by remember { mutableStateOf(false) }
    var showSplitDialog by remember { mutableStateOf(false) }
    // While a sync is running, a dialog with an empty onDismissRequest covers the screen, so back
    // or outside taps cannot close it; it goes away only when syncStatus leaves Syncing.
    if (syncStatus is SyncUiState.Syncing) {
        Dialog(onDismissRequest = {}) {
            CircularProgressIndicator()
        }
    }
    // The app-level locale tags are read once per composition and passed to the row content and
    // the edit dialog, where getTranslatedName uses them to pick each item's display name.
    val activeLanguage = AppCompatDelegate.getApplicationLocales().toLanguageTags()
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(R.string.cart_tab), style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))
        val itemContent = CartItemContent(cart, selectedItemState, viewModel, activeLanguage)
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows are built by index over the current cart size, and the lambda from
            // CartItemContent is called with the item scope and that index.
            items(cart.size) { itemContent(this, it) }
        }
        Spacer(Modifier.height(12.dp))
        // A null paymentMode means nothing is chosen yet; a bold error-coloured warning is shown
        // instead of the neutral label.
        if (paymentMode == null) {
            Text(stringResource(R.string.select_payment_mode_warning), 
                color = MaterialTheme.colorScheme.error, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, 
                modifier = Modifier.padding(bottom = 4.dp), style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp))
        } else {
            Text(stringResource(R.string.selected_payment_mode), 
                color = MaterialTheme.colorScheme.onSurfaceVariant, 
                modifier = Modifier.padding(bottom = 4.dp), style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp))
        }

        // Each flag compares against the exact string that the matching option below passes to
        // setPaymentMode. The split flag also accepts "Network and Cash", so a mode stored in that
        // form still highlights the split option.
        val isCashChoice = paymentMode == "نقد"
        val isCardChoice = paymentMode == "شبكة"
        val isSplitChoice = paymentMode == "نقد وشبكة" || paymentMode == "Network and Cash"

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cash Option
            Surface(
                onClick = { viewModel.setPaymentMode("نقد") },
                shape = RoundedCornerShape(8.dp),
                color = if (isCashChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                border = androidx.compose.foundation.BorderStroke(
                    width = if (isCashChoice) 2.dp else 1.dp,
                    color = if (isCashChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                ),
                modifier = Modifier.weight(1f).height(38.dp)
            ) {
                // The Box centres the label inside the fixed 38dp-high surface; the selected
                // option swaps to primary/onPrimary colours and a 2dp border.
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = "💵 " + stringResource(R.string.cash),
                        color = if (isCashChoice) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        fontSize = 11.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                }
            }

            // Network Option
            Surface(
                onClick = { viewModel.setPaymentMode("شبكة") },
                shape = RoundedCornerShape(8.dp),
                color = if (isCardChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                border = androidx.compose.foundation.BorderStroke(
                    width = if (isCardChoice) 2.dp else 1.dp,
                    color = if (isCardChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                ),
                modifier = Modifier.weight(1f).height(38.dp)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = "💳 " + stringResource(R.string.card_network),
                        color = if (isCardChoice) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        fontSize = 11.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                }
            }

            // Split Option
            Surface(
                onClick = {
                    viewModel.setPaymentMode("نقد وشبكة")
                    if (viewModel.grandTotal > 0.0) {
                        // Tapping split opens the split dialog straight away, but only for a
                        // positive total; with an empty or zero-value cart only the mode changes.
                        showSplitDialog = true
                    }
                },
                shape = RoundedCornerShape(8.dp),
                color = if (isSplitChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                border = androidx.compose.foundation.BorderStroke(
                    width = if (isSplitChoice) 2.dp else 1.dp,
                    color = if (isSplitChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                ),
                modifier = Modifier.weight(1.2f).height(38.dp)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = "💵+💳 " + stringResource(R.string.split_payment),
                        color = if (isSplitChoice) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        fontSize = 11.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Locale.US keeps a '.' decimal separator and Latin digits whatever the app language
            // is, so a total of 12.5 shows as "12.50 SAR".
            Text("${stringResource(R.string.grand_total)}: ${String.format(Locale.US, "%.2f", viewModel.grandTotal)} SAR", style = MaterialTheme.typography.titleLarge)
            Button(
                onClick = {
                    val mode = paymentMode
                    when {
                        // The dialogs are reached only when the total is positive. For example,
                        // cash mode with total 0.0 falls through to the else branch and saves at
                        // once, with no amount entry.
                        mode == "نقد" && viewModel.grandTotal > 0.0 -> {
                            showCashDialog = true
                        }
                        (mode == "نقد وشبكة" || mode == "Network and Cash") && viewModel.grandTotal > 0.0 -> {
                            // Both spellings of the split mode route here, matching isSplitChoice
                            // above.
                            showSplitDialog = true
                        }
                        else -> {
                            // This branch takes card mode, a null mode, and cash or split with a
                            // non-positive total. It calls saveAndPrint with only the context, so
                            // no cash or split amounts are passed.
                            viewModel.saveAndPrint(context)
                        }
                    }
                },
                enabled = cart.isNotEmpty()
            ) { Text("Checkout") }
        }
    }

    // The split dialog gets the current grandTotal and returns four amounts. The amount paid is
    // passed on as cashReceived, and the cash and network parts are passed separately; print and
    // save differ only in shouldPrint.
    if (showSplitDialog) {
        SplitPaymentDialog(
            totalAmount = viewModel.grandTotal,
            onDismiss = { showSplitDialog = false },
            onPrint = { cash, network, paid, change ->
                viewModel.saveAndPrint(
                    context = context,
                    shouldPrint = true,
                    cashReceived = paid,
                    changeAmount = change,
                    cashAmount = cash,
                    networkAmount = network
                )
                showSplitDialog = false
            },
            onSave = { cash, network, paid, change ->
                viewModel.saveAndPrint(
                    context = context,
                    shouldPrint = false,
                    cashReceived = paid,
                    changeAmount = change,
                    cashAmount = cash,
                    networkAmount = network
                )
                showSplitDialog = false
            }
        )
    }

    // The cash dialog returns only the amount paid and the change. Its two callbacks match the
    // split ones, minus the cash and network parts.
    if (showCashDialog) {
        CashPaymentDialog(
            totalAmount = viewModel.grandTotal,
            onDismiss = { showCashDialog = false },
            onPrint = { paid, change ->
                viewModel.saveAndPrint(
                    context = context,
                    shouldPrint = true,
                    cashReceived = paid,
                    changeAmount = change
                )
                showCashDialog = false
            },
            onSave = { paid, change ->
                viewModel.saveAndPrint(
                    context = context,
                    shouldPrint = false,
                    cashReceived = paid,
                    changeAmount = change
                )
                showCashDialog = false
            }
        )
    }

    // The editor is shown whenever a row has been selected. Confirming updates that row, keyed by
    // its item, with the new quantity and price. Both confirm and dismiss clear the selection,
    // which removes the dialog on the next recomposition.
    selectedItem?.let { item ->
        ItemQuantityPriceDialog(
            itemName = item.item.getTranslatedName(activeLanguage),
            initialQty = item.qty,
            initialPrice = item.price,
            actionLabel = stringResource(R.string.update),
            onDismiss = { selectedItem = null },
            onConfirm = { qty, price ->
                viewModel.updateCartItem(item.item, qty, price)
                selectedItem = null
            }
        )
    }
}
