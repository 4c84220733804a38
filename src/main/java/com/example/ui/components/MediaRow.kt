/*
 * Lays out a heading, with an optional purple icon, above a LazyRow of MediaCards, all indented 32
 * dp to line up with the home banner. Each entry is a Row that can put a large rank number at the
 * card's bottom left, and a Column that can add a progress bar under the card. Clicks pass the
 * entry's own item to onMediaClick. Card size comes from itemWidth and itemHeight, and the
 * progress bar takes the same width.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.MediaItem
import com.example.ui.theme.CriaFlixPurple

/**
 * A titled horizontal row of cards; showProgress puts each item's watch progress under its card,
 * showRanking its place (1, 2, …) beside it.
 */
@Composable
fun MediaRow(heading: String, items: List<MediaItem>, onMediaClick: (MediaItem) -> Unit, icon: Painter? = null, itemWidth: Dp = 230.dp, itemHeight: Dp = 130.dp, showProgress: Boolean = false, showRanking: Boolean = false) {
    // The top padding separates consecutive rows on the home screen.
    Column(modifier = Modifier.padding(top = 14.dp)) {
        // The heading is indented 32 dp to match the first card's content padding.
        Row(
            modifier = Modifier.padding(start = 32.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without an icon the heading text starts right at the indent.
            if (icon != null) {
                Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 8.dp).size(20.dp), tint = CriaFlixPurple)
            }
            // The heading stays a single fixed-style label; only the icon is optional.
            Text(heading, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The vertical padding leaves room for a focused card's scale and glow.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The index gives the rank number, so the first item shows "1" and the tenth shows
            // "10".
            itemsIndexed(items) { index, item ->
                Row(verticalAlignment = Alignment.Bottom) {
                    // Bottom alignment of the enclosing Row sets the number's baseline level with
                    // the card's lower edge.
                    if (showRanking) {
                        // Drawn at 64 sp, so the number takes extra width beside the card; the
                        // row's spacing is measured from it, not from the card.
                        Text(
                            text = "${index + 1}",
                            modifier = Modifier.padding(end = 6.dp),
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 64.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                    // The card and its optional progress bar are stacked so the bar stays under
                    // the card even when a rank number is shown.
                    Column {
                        // The lambda captures this entry's item, so each card reports its own
                        // title.
                        MediaCard(mediaItem = item, onClick = { onMediaClick(item) }, width = itemWidth, height = itemHeight)
                        // With showProgress off, the card alone sets the entry's height.
                        if (showProgress) {
                            // Reads item.progress, 0 to 1: 0.25 fills a quarter of the bar. Items
                            // that did not come from watch progress carry 0 and show an empty
                            // track.
                            LinearProgressIndicator(
                                progress = { item.progress },
                                modifier = Modifier.padding(top = 6.dp).width(itemWidth).height(4.dp),
                                color = CriaFlixPurple,
                                trackColor = Color.White.copy(alpha = 0.2f)
                            )
                        }
                    }
                }
            }
        }
    }
}
