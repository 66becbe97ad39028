/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.example.ui.pos

class ItemKeyFunction(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key.invoke(items[index])
    }
}
