/*
 * Builds a focusable pill-shaped button from a Row: the modifier chain hands the rounded shape and
 * a 1.05 focus scale to tvFocusable, then paints the fill and pads the content. The icon, when
 * given, and the bold white label are centred together in the row. A modifier from the caller,
 * such as a focusRequester, is applied first in the chain.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.CriaFlixPurple

/** A D-pad focusable button: a label with an optional leading icon on a rounded fill. */
@Composable
fun TvButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: Painter? = null,
    color: Color = CriaFlixPurple
) {
    // One shape for both tvFocusable and the background, so the focus effect follows the same
    // rounded corners as the fill.
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier = modifier
            .tvFocusable(onClick = onClick, shape = shape, scaleTarget = 1.05f)
            .background(color, shape)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is tinted white at 18 dp and spaced 8 dp from the label; without one, the label
        // alone is centred.
        if (icon != null) Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
        // The label is always white, so the color argument must contrast with it.
        Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
