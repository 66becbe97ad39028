/*
 * Draws one customer card in the customers tab's lazy list. The card is highlighted when its
 * customer's name matches the selected customer, and it hands the customer, the selection flag and
 * the view model to CustomersTabCardContent. Nothing in this card sets a click handler itself.
 */
package com.example.ui.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.entity.CustomerEntity
import com.example.viewmodel.PosViewModel

internal class CustomersTabItemContent(
    private val items: List<Any?>,
    private val selectedCustomer: State<CustomerEntity?>,
    private val viewModel: PosViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Any entry that is not a CustomerEntity, null included, makes this cast throw.
        val customer = items[index] as CustomerEntity
        val selected = selectedCustomer.value
        // Customers are matched by name, so customers that share a name are highlighted together.
        val isSelected = selected?.name == customer.name
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.25f)
                else MaterialTheme.colorScheme.surface,
            ),
            border = BorderStroke(
                width = if (isSelected) 2.dp else 1.dp,
                color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
            ),
        ) {
            CustomersTabCardContent(
                customer = customer,
                isSelected = isSelected,
                viewModel = viewModel,
            )
        }
    }
}
