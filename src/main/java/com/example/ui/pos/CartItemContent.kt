/*
 * Renders one cart line of a lazy list. It shows the item at the given index as its translated
 * name above a line with quantity, unit price and total, with a delete button beside it. Tapping
 * the row stores the item in the shared dialog-selection state through SelectCartItemAction. The
 * delete button calls RemoveCartItemAction, which updates the item in the view model with zero
 * quantity and price.
 */
package com.example.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.viewmodel.CartItem
import com.example.viewmodel.PosViewModel
import java.util.Locale

class CartItemContent(private val items: List<Any?>, private val selectedItemForDialog: MutableState<CartItem?>, private val viewModel: PosViewModel, private val localeString: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry reached by index must be a CartItem, or this cast throws ClassCastException.
        val cartItem = items[index] as CartItem
        val rowModifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        // Keying remember on cartItem reuses one click handler across recompositions and makes a
        // new one only when the item changes.
        val rowModifierWithClick = Modifier.clickable(onClick = remember(cartItem) { SelectCartItemAction(cartItem, this.selectedItemForDialog) })
        Row(
            modifier = rowModifier.then(rowModifierWithClick),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = cartItem.item.getTranslatedName(localeString),
                    fontWeight = FontWeight.Bold
                )
                val qtyStr = cartItem.qty.toString()
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so a
                // price of 2.5 shows as 2.50.
                val priceStr = String.format(Locale.US, "%.2f", cartItem.price)
                // The total is worked out here rather than stored: quantity 3 at price 2.5 gives
                // the text "3 x 2.50 SAR = 7.50 SAR".
                val totalStr = String.format(Locale.US, "%.2f", cartItem.qty * cartItem.price)
                Text(
                    text = qtyStr + " x " + priceStr + " SAR = " + totalStr + " SAR"
                )
            }
            IconButton(
                onClick = remember(viewModel, cartItem) { RemoveCartItemAction(viewModel, cartItem) }
            ) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }
        Divider()
    }
}
