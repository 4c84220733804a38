/*
 * Renders one genre label of a catalog's filter row. The chip keeps no state: which chip is
 * selected and what a click does both belong to the caller.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.tvFocusable
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixSurfaceElevated

/**
 * A catalog's genre chip, filled when selected; focusRequester, where given, lets the screen
 * focus it.
 */
@Composable
fun GenreFilterChip(filter: GenreFilterItem, isSelected: Boolean, focusRequester: FocusRequester?, onClick: () -> Unit) {
    // One shape serves both tvFocusable and the background, so the two use the same rounded
    // outline.
    val shape = RoundedCornerShape(20.dp)
    // Padding comes after the background, so the 16 by 8 dp space lies inside the fill and the
    // text sits on the coloured area.
    Box(
        modifier = (if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .tvFocusable(onClick = onClick, shape = shape)
            .background(if (isSelected) CriaFlixPurple else CriaFlixSurfaceElevated.copy(alpha = 0.7f), shape)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // Selection shows twice: a purple fill and bold text, against a translucent fill and
        // medium text.
        Text(
            text = filter.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        )
    }
}
