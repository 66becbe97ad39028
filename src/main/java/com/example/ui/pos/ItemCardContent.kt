/*
 * Draws one point-of-sale item tile: an image area on top that takes the spare height, then the
 * item's translated name and its price with a currency label. The class holds the item, a locale
 * string and an optional image URL. Calling it emits the Compose layout, so it can only be invoked
 * from inside a composable. A null or blank URL shows an emoji placeholder instead of loading an
 * image.
 */
package com.example.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.R
import com.example.data.local.entity.ItemEntity
import java.util.Locale

/**
 * localeString is passed to getTranslatedName for both the image's content description and the
 * visible name, so the two always match.
 */
internal class ItemCardContent(
    private val item: ItemEntity,
    private val localeString: String,
    private val imageUrl: String?
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The weighted box below takes whatever height the spacers and texts leave over, so the
        // name and price sit at the bottom while the image area grows or shrinks with the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(6.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center
            ) {
                // isNullOrBlank counts null, "" and whitespace-only URLs as having no image, so no
                // request is built for them.
                if (!imageUrl.isNullOrBlank()) {
                    // The image is loaded asynchronously, and crossfade(true) fades it in once it
                    // arrives instead of showing it abruptly.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = item.getTranslatedName(localeString),
                        modifier = Modifier
                            .fillMaxSize(1f)
                            .padding(4.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Placeholder shown when the item has no image
                    Text(
                        text = "🛍️",
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // At most two lines, with an ellipsis, so a long name cannot push the price out of the
            // tile.
            Text(
                text = item.getTranslatedName(localeString),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 11.sp,
                    lineHeight = 13.sp
                )
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = String.format(Locale.US, "%.2f", item.price) + " " + stringResource(R.string.currency),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
            )
        }
    }
}
