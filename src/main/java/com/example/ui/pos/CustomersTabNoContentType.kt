package com.example.ui.pos

// Default content type: items get no explicit content type.
internal object CustomersTabNoContentType : (Any?) -> Void? {
    /**
     * Every item gets the same null content type, so all items share one reuse category.
     */
    override fun invoke(item: Any?): Void? = null
}
