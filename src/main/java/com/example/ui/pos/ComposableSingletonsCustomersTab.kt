/*
 * Holds fixed composable lambdas for the customers tab: a sync icon, the contents of two buttons,
 * the search bar's placeholder and icon, and a row marking the current order's customer. Each
 * value is a lambda built once, when the object is first used, and passed into the slot parameters
 * of other composables. Callers therefore reuse one instance instead of creating a new lambda on
 * each recomposition. The lambdas read only string resources and the Material theme, so their
 * output changes only with the locale or the theme.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R

/**
 * Every member is a val on an object, so each read returns the same lambda for the life of the
 * process.
 */
internal object ComposableSingletonsCustomersTab {

    // -------------------- Sync Icon --------------------
    val syncIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = stringResource(R.string.sync),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    // -------------------- New Customer Button Content --------------------
    val newCustomerButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.new_customer), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // -------------------- Search Bar --------------------
    val searchPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.search_customers_placeholder))
    }

    /**
     * A null content description makes screen readers skip this icon.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    // -------------------- Current Customer Row --------------------
    val currentOrderCustomerRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 16 dp primary-tinted icon matches the size of the add icon in
            // newCustomerButtonContent.
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
            // The 4 dp gap between icon and label is the same spacing the new-customer button
            // uses.
            Spacer(Modifier.width(4.dp))
            // The labelSmall style is kept, but its weight is overridden to bold. The color comes
            // from the theme's onPrimaryContainer, so it follows light and dark scheme changes.
            Text(stringResource(R.string.current_order_customer),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Bold
            )
        }
    }

    // -------------------- Select for Order Button Content --------------------
    val selectForOrderButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.select_for_order))
    }
}
