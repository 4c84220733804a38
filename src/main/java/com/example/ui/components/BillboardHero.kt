/*
 * Draws the home screen's featured title as a 400 dp banner: the cropped backdrop, two gradients,
 * and a text column pinned to the bottom left. The logo URL is fetched in a produceState tied to
 * the item, so the logo appears once it resolves while the rest renders at once. Play and Info
 * hand the same item back to their callbacks, and the caller's FocusRequester is attached to Play
 * so focus can be moved onto it.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient
import com.example.data.network.tmdbMediaLogoUrl
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.CriaFlixSurfaceHighlight
import com.example.ui.theme.CriaFlixTextSecondary

/**
 * The home's featured title over its backdrop: its logo where TMDB has one, title, year, rating
 * and synopsis, and the Play and Info controls; focusRequester is on Play. Nothing shows for null.
 */
@Composable
fun BillboardHero(item: MediaItem?, onPlayClick: (MediaItem) -> Unit, onInfoClick: (MediaItem) -> Unit, focusRequester: FocusRequester) {
    // A null item renders nothing at all, not even the empty banner space.
    if (item == null) return
    // Starts as null and reruns the lookup whenever item changes; until a URL arrives, or if none
    // does, only the text title shows.
    val logoUrl by produceState<String?>(null, item) { value = tmdbMediaLogoUrl(item.isTv, item.id) }
    // The banner keeps a fixed height while its content loads, so the rows below it do not shift.
    Box(modifier = Modifier.fillMaxWidth().height(400.dp)) {
        // A missing backdrop gives a null model, leaving the dark gradients over the empty box.
        AsyncImage(
            model = TmdbClient.imageUrl(item.backdropPath),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Darkens the left side and the foot so the text reads over any backdrop.
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(CriaFlixDarkBg, Color.Transparent))))
        // Transparent over the top 60 percent, then fades to the page background at the bottom
        // edge so the banner blends into the rows below.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to CriaFlixDarkBg)))
        // Anchored bottom-left and capped at 560 dp wide, so the synopsis wraps instead of
        // crossing the whole backdrop.
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 32.dp, bottom = 24.dp).widthIn(max = 560.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The logo sits above the text title and is fitted within 320 by 80 dp, so wide and
            // tall logos both keep their proportions.
            logoUrl?.let {
                AsyncImage(
                    model = it,
                    contentDescription = null,
                    modifier = Modifier.heightIn(max = 80.dp).widthIn(max = 320.dp),
                    contentScale = ContentScale.Fit
                )
            }
            // The text title is always drawn, even when a logo is present.
            Text(item.title, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black, maxLines = 2)
            // For example, a 2011 series rated 8.4 reads "Série • 2011 • ★ 8.4"; the year drops
            // out when releaseDate is missing or shorter than four characters, and the decimal
            // separator follows the device locale.
            Text(
                text = listOfNotNull(if (item.isTv) "Série" else "Filme", item.year, "★ %.1f".format(item.voteAverage)).joinToString("  •  "),
                color = CriaFlixTextSecondary,
                fontSize = 14.sp
            )
            // No synopsis line at all when overview is null; a long one is cut at three lines with
            // an ellipsis.
            item.overview?.let {
                Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
            // Play comes first in the row, so it sits to the left of Info.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The caller's focusRequester goes on Play only, so requesting focus lands the
                // D-pad there.
                TvButton("Assistir", { onPlayClick(item) }, Modifier.focusRequester(focusRequester), AppIcons.Play)
                // The Info button uses the highlight colour at 85 percent opacity, which sets it
                // apart from the default purple of Play.
                TvButton("Mais informações", { onInfoClick(item) }, icon = AppIcons.Info, color = CriaFlixSurfaceHighlight.copy(alpha = 0.85f))
            }
        }
    }
}
