/*
 * Click handler that writes its cart item into the shared dialog-selection state, so any code
 * reading that state sees this item.
 */
package com.example.ui.pos

import androidx.compose.runtime.MutableState
import com.example.viewmodel.CartItem

class SelectCartItemAction(private val cartItem: CartItem, private val selectedItemForDialog: MutableState<CartItem?>) : Function0<Unit> {
    override fun invoke() {
        selectedItemForDialog.value = this.cartItem
    }
}
