/*
 * Returns the content type of the item at a given list index.
 */
package com.example.ui.pos

internal class CustomersTabItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
