/*
 * Returns the key computed from the item at a list index.
 */
package com.example.ui.pos

internal class CustomersTabItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
