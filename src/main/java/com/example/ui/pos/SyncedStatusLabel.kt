/*
 * A composable callable that draws a small bold text tag for one customer, choosing both its
 * string resource and one of two fixed colors from the customer's isSynced flag. Callers place an
 * instance wherever a composable lambda is expected and invoke it during composition.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.data.local.entity.CustomerEntity

class SyncedStatusLabel(
    private val customer: CustomerEntity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // stringResource is itself composable, so the label is looked up during composition and
        // follows the current configuration's locale.
        val labelText = if (customer.isSynced) {
            androidx.compose.ui.res.stringResource(R.string.synced_status)
        } else {
            androidx.compose.ui.res.stringResource(R.string.unsynced_status)
        }
        // The fixed 10 sp bold text and tight padding keep the tag compact.
        Text(
            text = labelText,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = if (customer.isSynced) Color(0xFF2E7D32) else Color(0xFFE65100),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
