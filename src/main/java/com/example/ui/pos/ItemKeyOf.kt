/*
 * Turns a per-item key function into a lookup by index over the given list.
 */
package com.example.ui.pos

class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
