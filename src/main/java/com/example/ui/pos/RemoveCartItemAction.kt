/*
 * Click handler that calls the view model's updateCartItem for its cart item's item, with quantity
 * 0 and price 0.0.
 */
package com.example.ui.pos

import com.example.viewmodel.CartItem
import com.example.viewmodel.PosViewModel

class RemoveCartItemAction(private val viewModel: PosViewModel, private val cartItem: CartItem) : Function0<Unit> {
    override fun invoke() {
        viewModel.updateCartItem(this.cartItem.item, 0, 0.0)
    }
}
