/*
 * Shows a splash screen that fades and scales its logo in, pulses a spinner, and hands control
 * back through a callback after a fixed pause. One effect runs when the screen enters composition.
 * It flips a state flag that drives both entry animations, starts a background fetch from two
 * clients whose results are discarded here, and then waits before calling onFinishSplash.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.network.NeonDbClient
import com.example.data.network.TmdbClient
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixPurpleDark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(onFinishSplash: () -> Unit) {
    // Starts false, so the first frame draws the content invisible and at 0.82 scale. Setting it
    // to true in the effect gives both animations a new target to move toward.
    var startAnimation by remember { mutableStateOf(false) }

    val alphaAnim by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec = tween(durationMillis = 750),
        label = "logoAlpha"
    )
    
    // Scale runs 0.82 to 1 over 850 ms, so it ends about 100 ms after the 750 ms fade.
    val scaleAnim by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.82f,
        animationSpec = tween(durationMillis = 850, easing = FastOutSlowInEasing),
        label = "logoScale"
    )

    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Loops from 0.5 to 1.0 over 1000 ms and back for as long as the screen is shown. Only the
    // spinner reads it.
    val glowOpacity by infiniteTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse),
        label = "pulseGlow"
    )

    // The Unit key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        startAnimation = true
        
        // Warm up the top 10 and trending data in the background while the splash is shown
        launch(Dispatchers.IO) {
            // The calls run in sequence, so a failure in the first skips the second. Catching here
            // keeps the exception from cancelling the parent scope, which would also stop the
            // delay and the callback.
            try {
                NeonDbClient.getDailyTop10()
                TmdbClient.getTrending()
            } catch (e: Exception) {
                // Silently recover
            }
        }
        
        // The callback never waits for the fetch. If the screen leaves composition, the fetch is
        // cancelled along with this effect.
        delay(1400)
        onFinishSplash()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(CriaFlixPurpleDark.copy(alpha = 0.35f), CriaFlixDarkBg),
                    radius = 1100f
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Scale and alpha are set on the Column, so the logo, spinner and text animate as one
        // group.
        Column(
            modifier = Modifier
                .scale(scaleAnim)
                .alpha(alphaAnim),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.criaflix_logo_original),
                contentDescription = "CriaFlix Original Logo",
                modifier = Modifier
                    .width(360.dp)
                    .height(75.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(28.dp))

            // This alpha stacks on the Column's fade, so mid fade-in a 0.5 column alpha and a 0.5
            // pulse give about 0.25.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(26.dp)
                    .alpha(glowOpacity),
                color = CriaFlixPurple,
                strokeWidth = 2.5.dp
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Carregando catálogo oficial...",
                color = Color.White.copy(alpha = 0.65f),
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.5.sp
            )
        }
    }
}
