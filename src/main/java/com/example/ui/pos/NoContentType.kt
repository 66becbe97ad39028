/*
 * A content-type function that ignores its argument and returns null for every item.
 */
package com.example.ui.pos

object NoContentType : Function1<Any?, Any?> {

    override fun invoke(unused: Any?): Any? = null
}
