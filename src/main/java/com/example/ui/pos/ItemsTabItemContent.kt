/*
 * Draws one grid cell as a fixed-height clickable card for the item at the given index. The image
 * URL is recomputed only when the image or base URL changes. Tapping writes the item into the
 * shared selectedItemForDialog state, and the card body is drawn by ItemCardContent.
 */
package com.example.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.local.entity.ItemEntity

internal class ItemsTabItemContent(
    private val items: List<ItemEntity>,
    private val baseUrl: String,
    private val selectedItemForDialog: MutableState<ItemEntity?>,
    private val localeString: String
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // Throws if i is outside the bounds of items.
        val item = items[i]
        // Absolute URLs are used as-is; relative paths are resolved against baseUrl when one is set.
        val imageUrl = remember(item.image, baseUrl) {
            val raw = item.image?.trim()
            when {
                raw.isNullOrBlank() -> null
                raw.startsWith("http://") || raw.startsWith("https://") -> raw
                // Example: baseUrl "api" with image " /img/a.png " is trimmed, loses one leading
                // slash and becomes "api/img/a.png".
                baseUrl.isNotEmpty() -> "${baseUrl}/${raw.removePrefix("/")}"
                else -> null
            }
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp)
                .clickable(onClick = remember(item) { { selectedItemForDialog.value = item } }),
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // Invokes the built content with the Card's content scope as its receiver.
            ItemCardContent(item, localeString, imageUrl)(this)
        }
    }
}
