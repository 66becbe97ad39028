/*
 * Maps every item, whatever it is, to null.
 */
package com.example.ui.pos

object DefaultItemsKey : Function1<Any?, Void?> {
    override fun invoke(obj: Any?): Void? {
        return null
    }
}
