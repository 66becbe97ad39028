/*
 * A click callback that stores its item in a shared MutableState, so composables reading that
 * state recompose with the item selected.
 */
package com.example.ui.pos

import androidx.compose.runtime.MutableState
import com.example.data.local.entity.ItemEntity

internal class SelectItemAction(
    private val item: ItemEntity,
    private val selectedItemForDialog: MutableState<ItemEntity?>
) : Function0<Unit> {

    override fun invoke() {
        selectedItemForDialog.value = item
    }
}
