/*
 * Holds fixed composable slot lambdas as top-level values, so each is created once and the same
 * instance can be passed on every recomposition. Label text is resolved through stringResource
 * when a lambda runs, so it follows the current locale; only the 50/50 label is a literal.
 * Amount-related labels use 11sp and the action labels 12sp.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.R

// Button and field labels shared by the split payment dialog.
internal val halfSplitLabel: @Composable RowScope.() -> Unit = {
    Text(text = "50/50", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * Bold at 11sp like the 50/50 label, so the quick-split buttons match when placed together.
 */
internal val allCashLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.all_cash),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}

internal val allCardLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.all_card),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Without a RowScope receiver these fit a plain composable slot, such as a text field suffix,
 * unlike the button labels. All three show the same string.
 */
internal val cashAmountCurrencySuffix: @Composable () -> Unit = {
    Text(text = stringResource(R.string.currency), fontSize = 11.sp)
}

internal val networkAmountCurrencySuffix: @Composable () -> Unit = {
    Text(text = stringResource(R.string.currency), fontSize = 11.sp)
}

internal val cashReceivedCurrencySuffix: @Composable () -> Unit = {
    Text(text = stringResource(R.string.currency), fontSize = 11.sp)
}

internal val saveOnlyLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.save_only),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The printer emoji is added outside the string resource, so every translation shows it.
 */
internal val savePrintLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "🖨️ " + stringResource(R.string.save_print),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Uses the theme outline color and no bold weight, which sets cancel apart from the two save
 * actions.
 */
internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        color = MaterialTheme.colorScheme.outline,
        fontSize = 12.sp,
    )
}
