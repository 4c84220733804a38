/*
 * Shows the app logo by loading a remote image with Coil, sized from the requested font size, with
 * a bundled drawable shown while loading and on failure.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.R

private const val OFFICIAL_LOGO_URL = "https://www.media-app.example/logon.png"

@Composable
fun CriaFlixLogo(
    modifier: Modifier = Modifier,
    iconSize: Dp = 38.dp,
    fontSize: TextUnit = 28.sp,
    showBeta: Boolean = true
) {
    // Determine proper image height based on fontSize
    val targetHeight = when {
        // 32sp gives 48dp, 20sp gives 26dp, and the default 28sp falls through to iconSize (38dp
        // by default); an unspecified size has a NaN value, fails both tests and also uses
        // iconSize.
        fontSize.value > 30f -> 48.dp
        fontSize.value < 22f -> 26.dp
        else -> iconSize
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart
    ) {
        val context = LocalContext.current
        // The same bundled drawable serves as placeholder during loading and as the error image.
        val imageRequest = ImageRequest.Builder(context)
            .data(OFFICIAL_LOGO_URL)
            .crossfade(true)
            .error(R.drawable.criaflix_logo_original) // fallback drawable
            .placeholder(R.drawable.criaflix_logo_original)
            .build()

        // Height is fixed and width capped at 240dp; Fit scales the image inside both without
        // cropping.
        AsyncImage(
            model = imageRequest,
            contentDescription = "CriaFlix Oficial",
            modifier = Modifier
                .height(targetHeight)
                .widthIn(max = 240.dp),
            contentScale = ContentScale.Fit
        )
    }
}
