package com.example.ui.pos

// Default item key: items get no explicit key.
internal object CustomersTabDefaultKey : (Any?) -> Void? {
    /**
     * Lazy lists fall back to the item's position when its key is null.
     */
    override fun invoke(item: Any?): Void? = null
}
