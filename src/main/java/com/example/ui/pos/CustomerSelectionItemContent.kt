/*
 * Draws one row of a lazy customer list as a clickable rounded surface. The row's fill and border
 * show whether its customer matches the current selection, and CustomerSelectionContent draws the
 * row's body. A click runs a SelectCustomerAction built from the view model, the customer and the
 * dismiss callback.
 */
package com.example.ui.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.entity.CustomerEntity
import com.example.viewmodel.PosViewModel

internal class CustomerSelectionItemContent(
    private val items: List<Any?>,
    private val viewModel: PosViewModel,
    private val onDismiss: () -> Unit,
    private val selectedCustomer: State<CustomerEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast expects every entry in items to be a CustomerEntity. Any other entry, null
        // included, throws here.
        val customer = items[index] as CustomerEntity
        // Reading State.value during composition subscribes this row, so the row recomposes when
        // the selection changes.
        val selected = selectedCustomer.value
        // Customers are matched by name, not by identity, so two customers with the same name both
        // show as selected.
        val isSelected = selected?.name == customer.name
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(viewModel, customer, onDismiss) {
                        SelectCustomerAction(viewModel, customer, onDismiss)
                    },
                ),
            shape = RoundedCornerShape(10.dp),
            color = if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                    else MaterialTheme.colorScheme.surface,
            border = BorderStroke(
                width = if (isSelected) 2.dp else 1.dp,
                color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
            ),
        ) {
            CustomerSelectionContent(
                isSelected = isSelected,
                customer = customer,
            )
        }
    }
}
