/*
 * Renders the point-of-sale items screen as a single composable. It collects the view model's
 * flows as state, filters the item list by a search query, and shows the matches in a three-column
 * grid. Below the grid sit a panel for customer, VAT and payment mode, and a total with a checkout
 * button. Remembered local flags decide which dialogs appear: a blocking sync dialog, customer
 * selection, item quantity and price, and cash or split payment. Checkout either calls
 * saveAndPrint directly or goes through a payment dialog whose callbacks then call saveAndPrint
 * with the entered amounts.
 */
package com.example.ui.pos

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.R
import com.example.data.local.entity.ItemEntity
import com.example.viewmodel.PosViewModel
import com.example.viewmodel.SyncUiState
import java.util.Locale

@Composable
fun ItemsTab(viewModel: PosViewModel) {
    // Each collectAsState subscription makes this composable recompose when its flow emits. The
    // delegated values below are read as snapshots during that composition.
    val items by viewModel.items.collectAsState()
    // The customer list is collected here even though this tab does not read it
    viewModel.customers.collectAsState()
    val selectedCustomer by viewModel.selectedCustomer.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val taxEnabled by viewModel.taxEnabled.collectAsState()
    val paymentMode by viewModel.paymentMode.collectAsState()
    val syncStatus by viewModel.syncStatus.collectAsState()
    val posConnection by viewModel.posConnection.collectAsState()

    // Server base URL without surrounding blanks or a trailing slash
    val baseUrl = remember(posConnection?.baseUrl) {
        // The remember is keyed on the raw base URL, so the trim and slash removal run again only
        // when the connection's URL changes. A null connection or null URL yields an empty string.
        posConnection?.baseUrl?.trim()?.removeSuffix("/") ?: ""
    }

    // Blocking progress dialog while a sync is running
    if (syncStatus is SyncUiState.Syncing) {
        // The dismiss callback is empty, so neither back nor an outside tap closes the dialog. It
        // goes away only when syncStatus stops being Syncing and this branch is skipped on
        // recomposition.
        Dialog(onDismissRequest = {}) {
            Card(shape = RoundedCornerShape(16.dp)) {
                Box(modifier = Modifier.padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }

    // These flags live only in this composition and are reset if the tab leaves composition. Each
    // one drives exactly one of the dialogs at the bottom of the function.
    var searchQuery by remember { mutableStateOf("") }
    var showCustomerDialog by remember { mutableStateOf(false) }
    var showCashDialog by remember { mutableStateOf(false) }
    var showSplitDialog by remember { mutableStateOf(false) }
    // The MutableState holder is kept as well as the delegate so it can be passed to the grid
    // content. That content can then write the selection that opens the quantity dialog near the
    // end of this function.
    val selectedItemState = remember { mutableStateOf<ItemEntity?>(null) }
    var selectedItem by selectedItemState

    // Customer selection dialog
    if (showCustomerDialog) {
        CustomerSelectionDialog(
            viewModel = viewModel,
            onDismiss = { showCustomerDialog = false }
        )
    }

    // The locale tags are read on every recomposition, not remembered, so a change of application
    // locale is picked up the next time this composable runs.
    val currentLang = AppCompatDelegate.getApplicationLocales().toLanguageTags()
    val context = LocalContext.current

    // Filter items based on search query
    val filteredItems = items.filter { item ->
        val trans = item.getTranslatedName(currentLang)
        // An item matches if either its translated name or its base name contains the query,
        // ignoring case. A query typed in either language therefore finds it; for example "tea"
        // matches "Green Tea". An empty query matches every item.
        trans.contains(searchQuery, ignoreCase = true) || item.name.contains(searchQuery, ignoreCase = true)
    }

    // The grid below takes weight 1f inside this column. It fills whatever height is left, so the
    // options card and the total row stay pinned at the bottom while the grid scrolls.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.items_tab),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(8.dp))

        // Every keystroke updates searchQuery, which recomposes and refilters the item list above.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.search_items)) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )

        Spacer(Modifier.height(12.dp))
        // Responsive Grid representing item cards
        val itemContent = ItemsTabItemContent(filteredItems, baseUrl, selectedItemState, currentLang)
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Here items is the grid scope's count-based function, not the items list collected
            // above. It creates one cell per filtered entry, and each cell gets its index.
            items(filteredItems.size) { itemContent(this, it) }
        }

        Spacer(Modifier.height(12.dp))

        // Customer, VAT and payment mode options
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(Modifier.padding(12.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // With no VAT toggle beside it, the customer button stretches to the full row
                    // width. The button label shows the selected customer's name, or nothing when
                    // none is chosen.
                    OutlinedButton(
                        onClick = { showCustomerDialog = true },
                        modifier = if (settings?.isNonVatCompany == true) Modifier.fillMaxWidth() else Modifier,
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text("${stringResource(R.string.customer)} \u25be ${selectedCustomer?.customerName ?: ""}")
                    }

                    // The VAT toggle is hidden for non-VAT companies
                    if (settings?.isNonVatCompany != true) {
                        Row(
                            modifier = Modifier.clickable { viewModel.toggleTax(!taxEnabled) },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                checked = taxEnabled,
                                onCheckedChange = { viewModel.toggleTax(it) }
                            )
                            Text(
                                text = stringResource(R.string.vat_label),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))

                // This is only a warning. With no mode set, checkout still falls to the else
                // branch and saves directly.
                if (paymentMode == null) {
                    Text(
                        text = stringResource(R.string.select_payment_mode_warning),
                        modifier = Modifier.padding(bottom = 2.dp),
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp)
                    )
                } else {
                    Text(
                        text = stringResource(R.string.selected_payment_mode),
                        modifier = Modifier.padding(bottom = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp)
                    )
                }

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The highlight depends on an exact match with the same literal that this
                    // button's onClick sets, so the two strings must stay identical.
                    val isCash = paymentMode == "نقد"
                    Surface(
                        onClick = { viewModel.setPaymentMode("نقد") },
                        modifier = Modifier.weight(1f).height(38.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isCash) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                        border = BorderStroke(
                            if (isCash) 2.dp else 1.dp,
                            if (isCash) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                        )
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "\uD83D\uDCB5 ${stringResource(R.string.cash)}",
                                color = if (isCash) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    val isNetwork = paymentMode == "شبكة"
                    Surface(
                        onClick = { viewModel.setPaymentMode("شبكة") },
                        modifier = Modifier.weight(1f).height(38.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isNetwork) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                        border = BorderStroke(
                            if (isNetwork) 2.dp else 1.dp,
                            if (isNetwork) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                        )
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "\uD83D\uDCB3 ${stringResource(R.string.card_network)}",
                                color = if (isNetwork) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // Only the first literal is ever set by this button. The second value is also
                    // accepted so that a split mode held in that form still highlights this button
                    // and routes checkout to the split dialog.
                    val isSplit = paymentMode == "نقد وشبكة" || paymentMode == "Network and Cash"
                    Surface(
                        onClick = {
                            viewModel.setPaymentMode("نقد وشبكة")
                            if (viewModel.grandTotal > 0.0) {
                                showSplitDialog = true
                            }
                        },
                        modifier = Modifier.weight(1.2f).height(38.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isSplit) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                        border = BorderStroke(
                            if (isSplit) 2.dp else 1.dp,
                            if (isSplit) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                        )
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "\uD83D\uDCB5+\uD83D\uDCB3 ${stringResource(R.string.split_payment)}",
                                color = if (isSplit) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text(
                    text = stringResource(R.string.grand_total),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Locale.US forces a dot separator and ASCII digits regardless of the app
                // language. For example, 12.5 is shown as "12.50 SAR".
                Text(
                    text = "${String.format(Locale.US, "%.2f", viewModel.grandTotal)} SAR",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.primary
                )
            }

            Button(
                onClick = {
                    // Cash and split payments ask for the amounts first when there is something to pay
                    when (paymentMode) {
                        "نقد" -> {
                            // Only a positive total needs a tendered amount. A total of 0.0 skips
                            // the dialog and saves with saveAndPrint's default arguments.
                            if (viewModel.grandTotal > 0.0) {
                                showCashDialog = true
                            } else {
                                viewModel.saveAndPrint(context)
                            }
                        }
                        "نقد وشبكة", "Network and Cash" -> {
                            // Split mode is matched by either of its two spellings, the same pair
                            // used for the button highlight above.
                            if (viewModel.grandTotal > 0.0) {
                                showSplitDialog = true
                            } else {
                                viewModel.saveAndPrint(context)
                            }
                        }
                        else -> viewModel.saveAndPrint(context)
                    }
                },
                modifier = Modifier.height(48.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Checkout")
            }
        }
    }

    // Dialogs
    if (showSplitDialog) {
        // The dialog reports cash, network, paid and change in that order, but saveAndPrint takes
        // paid and change before cash and network. The boolean is true for print and false for
        // save-only. Each callback closes the dialog after saving.
        SplitPaymentDialog(
            totalAmount = viewModel.grandTotal,
            onDismiss = { showSplitDialog = false },
            onPrint = { cash, network, paid, change ->
                viewModel.saveAndPrint(context, true, paid, change, cash, network)
                showSplitDialog = false
            },
            onSave = { cash, network, paid, change ->
                viewModel.saveAndPrint(context, false, paid, change, cash, network)
                showSplitDialog = false
            }
        )
    }

    if (showCashDialog) {
        // This works like the split dialog but passes only paid and change, leaving the cash and
        // network arguments at their defaults.
        CashPaymentDialog(
            totalAmount = viewModel.grandTotal,
            onDismiss = { showCashDialog = false },
            onPrint = { paid, change ->
                viewModel.saveAndPrint(context, true, paid, change)
                showCashDialog = false
            },
            onSave = { paid, change ->
                viewModel.saveAndPrint(context, false, paid, change)
                showCashDialog = false
            }
        )
    }

    // The dialog is shown whenever a selection exists. It starts at quantity 1 with the item's
    // stored price, and the cart receives the possibly edited price. Confirming or dismissing both
    // clear the selection so the dialog closes.
    selectedItem?.let { item ->
        ItemQuantityPriceDialog(
            itemName = item.getTranslatedName(currentLang),
            initialQty = 1,
            initialPrice = item.price,
            actionLabel = stringResource(R.string.add_to_cart),
            onDismiss = { selectedItem = null },
            onConfirm = { qty, price ->
                viewModel.addToCart(item, qty, price)
                selectedItem = null
            }
        )
    }
}
