/*
 * Makes an element focusable and clickable, and when it gains focus scales it up with a spring,
 * raises it above its neighbours and draws a shadow and a coloured border. One local focus flag,
 * set by the focus callback, drives the scale target, z-order, shadow elevation and border width
 * together. The focusable and clickable steps share one interaction source. The order of modifiers
 * matters: focus is observed before the focusable step it reports on.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.ui.theme.CriaFlixFocusBorder
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixPurpleGlow

/**
 * Purple border animation modifier for focusable cards
 */
@Composable
fun Modifier.tvFocusable(
    onClick: () -> Unit,
    shape: Shape = RoundedCornerShape(12.dp),
    scaleTarget: Float = 1.08f,
    focusBorderWidth: Dp = 3.dp,
    focusBorderColor: Color = CriaFlixFocusBorder,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
): Modifier {
    // Starts false, so the element draws unscaled with no border or shadow until focus arrives;
    // only the focus callback below changes it.
    var isFocused by remember { mutableStateOf(false) }

    // Animates between 1.0 and scaleTarget: with the default 1.08, a 200dp card grows to about
    // 216dp when focused, and the damping below 1 gives a slight overshoot.
    val animatedScale by animateFloatAsState(
        targetValue = if (isFocused) scaleTarget else 1.0f,
        animationSpec = spring(
            dampingRatio = 0.75f,
            stiffness = 380f
        ),
        label = "tvFocusScale"
    )

    // Scale comes first, so the shadow, border and clip grow with the element. A z-index of 15
    // against 1 keeps the focused card drawn over neighbours it overlaps once enlarged.
    return this
        .scale(animatedScale)
        .zIndex(if (isFocused) 15f else 1f)
        // Shadow and glow effect
        .shadow(
            elevation = if (isFocused) 20.dp else 0.dp,
            shape = shape,
            ambientColor = CriaFlixPurpleGlow,
            spotColor = CriaFlixPurple
        )
        // Focus border box
        .border(
            width = if (isFocused) focusBorderWidth else 0.dp,
            color = if (isFocused) focusBorderColor else Color.Transparent,
            shape = shape
        )
        .clip(shape)
        .onFocusChanged { focusState ->
            isFocused = focusState.isFocused
            // The caller hears about the change after the local flag is updated, and a null
            // callback is skipped.
            onFocusChanged?.invoke(focusState.isFocused)
        }
        .focusable(interactionSource = interactionSource)
        .clickable(
            interactionSource = interactionSource,
            indication = null, // Suppress default clicking ripple
            onClick = onClick
        )
}
