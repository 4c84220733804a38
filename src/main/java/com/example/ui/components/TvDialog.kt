/*
 * Draws the app's two-choice prompt for the TV. The card sits in a Compose Dialog, and the confirm
 * button carries a FocusRequester that an effect inside the same dialog content asks for once the
 * card is composed.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.ui.theme.CriaFlixSurfaceElevated
import com.example.ui.theme.CriaFlixSurfaceHighlight
import com.example.ui.theme.CriaFlixTextSecondary

/**
 * A modal card with an icon, a title, a message, a confirm button that takes focus and an
 * optional dismiss button; back also dismisses it.
 */
@Composable
fun TvDialog(
    icon: Painter,
    iconTint: Color,
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String? = null
) {
    // remember keeps one requester across recompositions, so the requester attached to the confirm
    // button is the same one the effect later asks for.
    val confirmFocus = remember { FocusRequester() }
    // Back and outside taps call onDismiss here, so the dialog can be closed even when dismissText
    // is null and no dismiss button is drawn.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(440.dp)
                .background(CriaFlixSurfaceElevated, RoundedCornerShape(16.dp))
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The icon is decorative, so it has no description; the title carries the meaning.
            Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(44.dp))
            Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            Text(message, color = CriaFlixTextSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // requestFocus fails if no composed node holds the requester, which is why the
                // effect wraps it in runCatching.
                TvButton(confirmText, onClick = onConfirm, modifier = Modifier.focusRequester(confirmFocus))
                // Without dismissText the row holds only the confirm button, and back is the only
                // way to dismiss.
                if (dismissText != null) TvButton(dismissText, onClick = onDismiss, color = CriaFlixSurfaceHighlight)
            }
        }
        // The confirm button is focused so the remote's centre key answers at once.
        LaunchedEffect(Unit) { runCatching { confirmFocus.requestFocus() } }
    }
}
