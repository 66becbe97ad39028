/*
 * Builds the point-of-sale shell: a Scaffold whose top bar opens a customer dialog, whose bottom
 * bar holds five tabs, and whose body is a NavHost that maps route strings to tab composables.
 * Every tab shares the same PosViewModel. The bottom bar reads the NavController's current
 * back-stack entry to highlight the tab whose route matches, and the cart tab shows a badge
 * derived from the view model's cart state. The route strings in the bar must match those in the
 * NavHost exactly, or a tab never shows as selected.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.R
import com.example.viewmodel.PosViewModel

/**
 * Main POS shell — bottom nav: Items | Cart | Customers | Invoices | Settings
 */
@Composable
fun PosScreen(viewModel: PosViewModel, onLogout: () -> Unit) {
    val nav = rememberNavController()
    val invoicesLabel = stringResource(R.string.invoices)
    val settingsLabel = stringResource(R.string.settings)

    val cart by viewModel.cart.collectAsState()
    // The badge counts units, not cart lines: two lines with qty 2 and 3 give 5, and an empty cart
    // gives 0, which hides the badge.
    val cartCount = cart.sumOf { it.qty }

    // remember keeps the flag across recompositions only. The dialog is composed while the flag is
    // true, and its dismiss callback clears the flag to close it.
    var showCustomerDialog by remember { mutableStateOf(false) }
    if (showCustomerDialog) {
        CustomerSelectionDialog(viewModel) { showCustomerDialog = false }
    }

    Scaffold(
        topBar = {
            PosTopBar(viewModel) { showCustomerDialog = true }
        },
        bottomBar = {
            NavigationBar {
                // Reading the back-stack entry as state makes the bar recompose after each
                // navigation. The entry is null before the graph is set, so no tab is selected
                // then.
                val navBackStack by nav.currentBackStackEntryAsState()
                val currentRoute = navBackStack?.destination?.route

                // Each tab pops back to the start destination so the back stack stays short, and
                // launchSingleTop stops a second copy being pushed when the current tab is tapped.
                // For example, going items, then cart, then invoices leaves items and invoices on
                // the stack, so Back returns to items.
                NavigationBarItem(
                    selected = currentRoute == "items",
                    onClick = { nav.navigate("items") { popUpTo(nav.graph.startDestinationId); launchSingleTop = true } },
                    icon = { Icon(Icons.Default.ShoppingBag, contentDescription = null) },
                    label = { Text(stringResource(R.string.items_tab), fontSize = 10.sp) }
                )
                // The badge is drawn only when cartCount is positive.
                NavigationBarItem(
                    selected = currentRoute == "cart",
                    onClick = { nav.navigate("cart") { popUpTo(nav.graph.startDestinationId); launchSingleTop = true } },
                    icon = {
                        BadgedBox(badge = {
                            if (cartCount > 0) Badge { Text("$cartCount", fontSize = 9.sp) }
                        }) { Icon(Icons.Default.ShoppingCart, contentDescription = null) }
                    },
                    label = { Text(stringResource(R.string.cart_tab), fontSize = 10.sp) }
                )
                NavigationBarItem(
                    selected = currentRoute == "customers",
                    onClick = { nav.navigate("customers") { popUpTo(nav.graph.startDestinationId); launchSingleTop = true } },
                    icon = { Icon(Icons.Default.People, contentDescription = null) },
                    label = { Text(stringResource(R.string.customers_tab), fontSize = 10.sp) }
                )
                NavigationBarItem(
                    selected = currentRoute == "invoices",
                    onClick = { nav.navigate("invoices") { popUpTo(nav.graph.startDestinationId); launchSingleTop = true } },
                    icon = { Icon(Icons.Default.Receipt, contentDescription = null) },
                    label = { Text(invoicesLabel, fontSize = 10.sp) }
                )
                NavigationBarItem(
                    selected = currentRoute == "settings",
                    onClick = { nav.navigate("settings") { popUpTo(nav.graph.startDestinationId); launchSingleTop = true } },
                    icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                    label = { Text(settingsLabel, fontSize = 10.sp) }
                )
            }
        }
    ) { pad: PaddingValues ->
        NavHost(nav, startDestination = "items", modifier = Modifier.padding(pad)) {
            // "items" is the start destination, so every tab's popUpTo returns to this entry.
            composable("items")     { ItemsTab(viewModel) }
            composable("cart")      { CartTab(viewModel) }
            composable("customers") { CustomersTab(viewModel) }
            composable("invoices")  { InvoicesTab(viewModel) }
            // Settings is the only tab given onLogout, so logging out can start only from there.
            composable("settings")  { SettingsTab(viewModel, onLogout) }
        }
    }
}
