/*
 * Wraps one customer as a no-argument click callback that passes it to the view model's
 * setCustomer.
 */
package com.example.ui.pos

import com.example.data.local.entity.CustomerEntity
import com.example.viewmodel.PosViewModel

internal class CustomerSelectClick(
    private val viewModel: PosViewModel,
    private val customer: CustomerEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.setCustomer(customer)
    }
}
