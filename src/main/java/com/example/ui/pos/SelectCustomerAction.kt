/*
 * Invoking the action first sets the captured customer on the view model, then runs the dismiss
 * callback.
 */
package com.example.ui.pos

import com.example.data.local.entity.CustomerEntity
import com.example.viewmodel.PosViewModel

class SelectCustomerAction(
    private val viewModel: PosViewModel,
    private val customer: CustomerEntity,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.setCustomer(customer)
        onDismiss()
    }
}
