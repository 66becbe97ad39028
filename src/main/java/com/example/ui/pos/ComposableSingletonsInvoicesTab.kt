/*
 * Supplies button-content lambdas for the invoices tab, each holding a single Text.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.R

internal object ComposableSingletonsInvoicesTab {

    /**
     * The emoji sits outside the string resource, so every locale shows the same symbol before the
     * translated label.
     */
    val clearSyncedButtonContent: @Composable RowScope.() -> Unit = {
        Text("🗑️ ${stringResource(R.string.clear_synced)}")
    }

    val reprintButtonContent: @Composable RowScope.() -> Unit = {
        Text("🖨️ ${stringResource(R.string.reprint)}")
    }
}
