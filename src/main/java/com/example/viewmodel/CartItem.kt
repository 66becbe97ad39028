/*
 * Holds one cart line: an item entity with its quantity and price.
 */
package com.example.viewmodel

import com.example.data.local.entity.ItemEntity

data class CartItem(
    val item: ItemEntity,
    val qty: Int,
    val price: Double
)
