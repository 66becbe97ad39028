/*
 * Draws one cash-preset chip in a lazy list, reading the preset amount from items by index. The
 * chip counts as selected when cashReceived is within 0.01 of the preset, and tapping it writes
 * the preset with two decimals into the shared cash-received text state. The label shows the
 * exact-amount text when the preset matches grandTotal within 0.01, and otherwise the amount
 * without decimals followed by the currency text.
 */
package com.example.ui.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import java.util.Locale

class PresetChipItem(
    private val items: List<Any?>,
    private val cashReceived: Double,
    private val cashReceivedState: MutableState<TextFieldValue>,
    private val grandTotal: Double,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item must be a Number, or this cast fails.
        val preset = (items[index] as Number).toDouble()
        FilterChip(
            selected = kotlin.math.abs(cashReceived - preset) < 0.01,
            onClick = remember(preset) {
                {
                    val newValue = String.format(Locale.US, "%.2f", preset)
                    // The cursor goes to the end of the text, so preset 50 gives "50.00" with the
                    // cursor at 5.
                    cashReceivedState.value = TextFieldValue(newValue, TextRange(newValue.length))
                }
            },
            label = {
                Text(
                    text = if (kotlin.math.abs(preset - grandTotal) < 0.01) {
                        stringResource(R.string.exact_amount) + " (" + String.format(Locale.US, "%.2f", preset) + ")"
                    } else {
                        String.format(Locale.US, "%.0f", preset) + " " + stringResource(R.string.currency)
                    },
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            },
            shape = RoundedCornerShape(6.dp),
        )
    }
}
