/*
 * Fixed composable content blocks that each render one localized string as Text, for use as button
 * content, dialog titles and field labels. The RowScope.() -> Unit blocks match the content slot
 * of a Material 3 button, and the plain () -> Unit blocks suit title or label slots. Each is a
 * top-level val, so every caller shares one lambda instance. None takes parameters or holds state,
 * so call order does not matter. Strings resolve through stringResource during composition, so
 * they follow the current locale.
 */
package com.example.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.example.R

/**
 * The emoji prefix is joined outside the string resource, so translations supply only the words
 * and every locale shows the same icon.
 */
internal val downloadButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "📥 " + stringResource(R.string.download),
        fontWeight = FontWeight.Bold,
    )
}

internal val updateAvailableCloseButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}

internal val updateAvailableTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.update_available_title),
        fontWeight = FontWeight.Bold,
    )
}

internal val reDownloadButtonLabel: @Composable RowScope.() -> Unit = {
    Text("📥 " + stringResource(R.string.re_download))
}

internal val upToDateOkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}

internal val upToDateCloseButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.close))
}

internal val upToDateTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.up_to_date_title),
        fontWeight = FontWeight.Bold,
    )
}

internal val updateNoticeOkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}

internal val updateNoticeTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.update_notice_title),
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Smaller text with a 14.sp line height and at most two centered lines lets this longer label wrap
 * inside its button rather than widen it.
 */
internal val downloadUpdateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "📥 " + stringResource(R.string.download_update),
        fontWeight = FontWeight.Bold,
        fontSize = 11.5.sp,
        textAlign = TextAlign.Center,
        lineHeight = 14.sp,
        maxLines = 2,
    )
}

internal val charsPerLineLabel: @Composable () -> Unit = {
    Text(stringResource(id = R.string.chars_per_line))
}

/**
 * The explicit fontWeight takes precedence over the weight in labelLarge, so the label keeps the
 * typography's size but is always bold.
 */
internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "💾 " + stringResource(R.string.save),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val resetDefaultButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "🔄 " + stringResource(R.string.reset_default),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val testPrintButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\ud83d\udda8\ufe0f " + stringResource(R.string.test_print),
        fontWeight = FontWeight.Bold,
    )
}

internal val printerDiagnosticsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "🔍 " + stringResource(R.string.printer_diagnostics),
        fontWeight = FontWeight.Bold,
    )
}

internal val logoutButtonLabel: @Composable RowScope.() -> Unit = {
    Text("🚪 " + stringResource(R.string.logout))
}

/**
 * The percent sign is a literal, not a resource, so it reads the same in every locale.
 */
internal val percentSuffix: @Composable () -> Unit = {
    Text(
        "%",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodySmall,
    )
}
