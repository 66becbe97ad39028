/*
 * Wraps an OutlinedTextField so that its whole text becomes selected when the field gains focus,
 * and again shortly after each press on it. The selection is never set directly: it is sent back
 * through the caller's onValueChange as a copy of the value with a full-range selection, so it
 * only shows if the caller stores that value and passes it back in. An optional FocusRequester is
 * attached after the focus listener.
 */
package com.example.ui.pos

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay

@Composable
fun AutoSelectOutlinedTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    suffix: @Composable (() -> Unit)? = null,
    singleLine: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    textStyle: TextStyle = LocalTextStyle.current,
    shape: Shape = OutlinedTextFieldDefaults.shape,
    colors: TextFieldColors = OutlinedTextFieldDefaults.colors(),
    focusRequester: FocusRequester? = null
) {
    val interactionSource = remember { MutableInteractionSource() }
    // These updated-state wrappers let the long-running collector and the focus callback read the
    // latest value and callback rather than the ones captured at first composition.
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)

    // Keyed on the remembered interaction source, so the collector starts once and is not
    // restarted on recomposition.
    LaunchedEffect(interactionSource) {
        interactionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release) {
                // Select the whole text shortly after a press is released.
                delay(60)
                // The value is read after the delay, so text changed in the meantime is what gets
                // selected; empty text sends no update.
                val text = currentValue.text
                if (text.isNotEmpty()) {
                    currentOnValueChange(currentValue.copy(selection = TextRange(0, text.length)))
                }
            }
        }
    }

    // Focus changes also select all, which covers focus that arrives without a press, such as
    // focus moved by a requester.
    val focusModifier = modifier.onFocusChanged { focusState ->
        if (focusState.isFocused) {
            val text = currentValue.text
            if (text.isNotEmpty()) {
                currentOnValueChange(currentValue.copy(selection = TextRange(0, text.length)))
            }
        }
    }

    val finalModifier = if (focusRequester != null) {
        focusModifier.focusRequester(focusRequester)
    } else {
        focusModifier
    }

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = finalModifier,
        label = label,
        suffix = suffix,
        singleLine = singleLine,
        keyboardOptions = keyboardOptions,
        textStyle = textStyle,
        interactionSource = interactionSource,
        shape = shape,
        colors = colors
    )
}
