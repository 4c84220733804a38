/*
 * Draws a placeholder for a screen with nothing to list: a muted, undescribed icon above centred
 * secondary-coloured text, the pair kept together in the middle of all the space it is given.
 * SearchScreen uses it both for its blank-query prompt and for its no-result message.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.CriaFlixTextMuted
import com.example.ui.theme.CriaFlixTextSecondary

/** A centred icon and message filling the space of a screen with nothing to list. */
@Composable
fun ScreenMessage(icon: Painter, text: String) {
    // Using spacedBy with CenterVertically keeps a fixed 12 dp gap between icon and text and
    // centres the pair as one group, instead of pushing them to opposite edges.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The null contentDescription leaves the icon as decoration, so accessibility services
        // read only the text below it.
        Icon(icon, contentDescription = null, tint = CriaFlixTextMuted, modifier = Modifier.size(48.dp))
        Text(text, color = CriaFlixTextSecondary, fontSize = 16.sp, textAlign = TextAlign.Center)
    }
}
