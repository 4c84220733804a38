/*
 * Draws one title as a fixed-size focusable tile: the card area is sized, made focusable through
 * tvFocusable and filled with an elevated surface colour. Coil loads the poster over it, cropped
 * to fill. The title is drawn last, so it lies on top of the image, in a strip at the bottom.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.CriaFlixSurfaceElevated

/**
 * A focusable card: the title's poster (through Coil) with its title over a dark fade at the foot.
 */
@Composable
fun MediaCard(mediaItem: MediaItem, onClick: () -> Unit, width: Dp = 220.dp, height: Dp = 125.dp) {
    // Fixed to the given size (220 by 125 dp by default); the surface colour shows while the
    // poster loads or when there is none.
    Box(
        modifier = Modifier
            .size(width, height)
            .tvFocusable(onClick = onClick)
            .background(CriaFlixSurfaceElevated),
        contentAlignment = Alignment.BottomStart
    ) {
        // Crop fills the whole card whatever the poster's shape; a null posterPath gives a null
        // model and leaves the surface colour.
        AsyncImage(
            model = TmdbClient.imageUrl(mediaItem.posterPath),
            contentDescription = mediaItem.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Sits at the bottom because of the Box's BottomStart alignment; the fade to 90 percent
        // dark keeps the single ellipsized line readable over any poster.
        Text(
            text = mediaItem.title,
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, CriaFlixDarkBg.copy(alpha = 0.9f))))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
