/*
 * Draws a small bold label that shows whether a customer is synced. customer.isSynced picks both
 * the string resource and the text color.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.local.entity.CustomerEntity

internal class CustomerSyncStatusText(private val customer: CustomerEntity) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = stringResource(if (customer.isSynced) R.string.synced_status else R.string.unsynced_status),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = if (customer.isSynced) Color(0xFF2E7D32) else Color(0xFFE65100),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
