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
 * Emoji prefixes are added in code, so they are the same in every locale and translations of these
 * strings must not include them.
 */
internal val `lambda$-1566893643`: @Composable RowScope.() -> Unit = {
    Text(
        "📥 " + androidx.compose.ui.res.stringResource(R.string.download),
        fontWeight = FontWeight.Bold,
    )
}

/**
 * As top-level vals, these lambdas are created once and shared by every use; the RowScope receiver
 * limits them to row content slots.
 */
internal val `lambda$1697484740`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.close))
}

internal val `lambda$-50164791`: @Composable () -> Unit = {
    Text(
        androidx.compose.ui.res.stringResource(R.string.update_available_title),
        fontWeight = FontWeight.Bold,
    )
}

internal val `lambda$-59007831`: @Composable RowScope.() -> Unit = {
    Text("📥 " + androidx.compose.ui.res.stringResource(R.string.re_download))
}

internal val `lambda$-1347610480`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.ok))
}

internal val `lambda$-935464490`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.close))
}

internal val `lambda$-1444221184`: @Composable () -> Unit = {
    Text(
        androidx.compose.ui.res.stringResource(R.string.up_to_date_title),
        fontWeight = FontWeight.Bold,
    )
}

internal val `lambda$826478189`: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.ok))
}

internal val `lambda$-1885975679`: @Composable () -> Unit = {
    Text(
        androidx.compose.ui.res.stringResource(R.string.update_notice_title),
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Two lines at 14.sp cap the label at 28.sp tall, so a long translation wraps once and is then
 * clipped instead of growing taller.
 */
internal val `lambda$-1084484523`: @Composable RowScope.() -> Unit = {
    Text(
        "📥 " + androidx.compose.ui.res.stringResource(R.string.download_update),
        fontWeight = FontWeight.Bold,
        fontSize = 11.5.sp,
        textAlign = TextAlign.Center,
        lineHeight = 14.sp,
        maxLines = 2,
    )
}

internal val `lambda$1647941253`: @Composable () -> Unit = {
    Text(stringResource(id = R.string.chars_per_line))
}

/**
 * The explicit fontWeight overrides the weight that labelLarge carries.
 */
internal val `lambda$1268304308`: @Composable RowScope.() -> Unit = {
    Text(
        "💾 " + androidx.compose.ui.res.stringResource(R.string.save),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val `lambda$-1985426798`: @Composable RowScope.() -> Unit = {
    Text(
        "🔄 " + androidx.compose.ui.res.stringResource(R.string.reset_default),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val `lambda$-410429171`: @Composable RowScope.() -> Unit = {
    Text(
        "\ud83d\udda8\ufe0f " + androidx.compose.ui.res.stringResource(R.string.test_print),
        fontWeight = FontWeight.Bold,
    )
}

internal val `lambda$-446085331`: @Composable RowScope.() -> Unit = {
    Text(
        "🔍 " + androidx.compose.ui.res.stringResource(R.string.printer_diagnostics),
        fontWeight = FontWeight.Bold,
    )
}

internal val `lambda$-1146611592`: @Composable RowScope.() -> Unit = {
    Text("🚪 " + androidx.compose.ui.res.stringResource(R.string.logout))
}

/**
 * This symbol is a literal and is not translated.
 */
internal val `lambda$-703894345`: @Composable () -> Unit = {
    Text(
        "%",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodySmall,
    )
}
