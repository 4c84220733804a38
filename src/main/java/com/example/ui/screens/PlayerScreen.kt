/*
 * Plays one title. A keyed effect fetches the stream, the intro and credit segments and the next
 * episode. A second effect hands the stream to a single ExoPlayer and polls its position every 500
 * ms, and the overlay reads that polled position to show the skip buttons and the clock. Per-title
 * state is remembered with media, season and episode as keys, so changing any of them resets that
 * state and restarts both effects. Progress is saved locally, and also to the database for a
 * signed-in user, when those keys change or the screen leaves composition. When no direct stream
 * resolves, a WebView takes the player's place and the bottom controls are hidden.
 */
package com.example.ui.screens

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.data.model.MediaItem
import com.example.data.model.PlayerApiResponse
import com.example.data.model.TvEpisode
import com.example.data.model.UserSession
import com.example.data.network.CriaPlayerClient
import com.example.data.network.IntroDbMediaData
import com.example.data.network.NeonDbClient
import com.example.data.network.TheIntroDbClient
import com.example.data.network.TmdbClient
import com.example.data.storage.UserPreferences
import com.example.ui.components.AppIcons
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixTextPrimary
import com.example.ui.theme.CriaFlixTextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.media3.common.MediaItem as PlayerMediaItem

/**
 * Plays a movie, or the given episode of a series, from the player API in ExoPlayer, with its
 * subtitles and from its resume position; the web player stands in when the API gives no stream.
 * Offers to skip the intro and, at an episode's credits, the next episode. The progress is saved
 * when the player closes or moves to another episode.
 */
@Composable
fun PlayerScreen(
    media: MediaItem,
    initialSeason: Int?,
    initialEpisode: Int?,
    initialEpisodeTitle: String?,
    user: UserSession?,
    onClose: () -> Unit,
    onPlayNext: (Int, Int, String?) -> Unit
) {
    val context = LocalContext.current
    val prefs = remember { UserPreferences(context) }
    // One player serves the whole screen and is reused across episodes. Its 10 s increments set
    // how far seekBack and seekForward jump on the control row.
    val exo = remember {
        ExoPlayer.Builder(context).setSeekBackIncrementMs(10_000).setSeekForwardIncrementMs(10_000).build()
    }
    // Declared before the progress effect, so it is disposed after it, because Compose disposes
    // effects in reverse order of declaration.
    DisposableEffect(exo) { onDispose { exo.release() } }

    val season = initialSeason
    val episode = initialEpisode
    val isEpisode = season != null && episode != null
    // Keyed state: a new title or episode starts in loading, with no source, fallback, segments or
    // next episode.
    var loading by remember(media, season, episode) { mutableStateOf(true) }
    var fallbackUrl by remember(media, season, episode) { mutableStateOf<String?>(null) }
    // The stream's media item and its start position in ms.
    var source by remember(media, season, episode) { mutableStateOf<Pair<PlayerMediaItem, Long>?>(null) }
    var segments by remember(media, season, episode) { mutableStateOf<IntroDbMediaData?>(null) }
    var nextEpisode by remember(media, season, episode) { mutableStateOf<TvEpisode?>(null) }
    // These are not keyed, so playing carries over to the next episode. The source effect zeroes
    // positionMs, and its polling overwrites durationMs.
    var positionMs by remember { mutableLongStateOf(0L) }
    var durationMs by remember { mutableLongStateOf(0L) }
    var playing by remember { mutableStateOf(true) }
    val playFocus = remember { FocusRequester() }

    BackHandler(onBack = onClose)

    // Disposed before the player is released, so the position is still there to save.
    DisposableEffect(media, season, episode) {
        onDispose {
            // The lambda captures the values from before the keys changed, so progress is saved
            // under the episode being left. A position under 1000 ms gives 0 seconds, and nothing
            // is saved.
            val positionSeconds = (exo.currentPosition / 1000).toInt()
            if (positionSeconds > 0) {
                val durationSeconds = (exo.duration / 1000).toInt().coerceAtLeast(0)
                // Known credits decide completion when segments exist. Otherwise 90% of the
                // duration counts: 2430 s of 2700 s is complete, since 2700 * 9 / 10 = 2430.
                // Without credits, a duration of 0 never counts as complete.
                val completed = segments?.credits?.let { exo.currentPosition >= it.startMs }
                    ?: (durationSeconds > 0 && positionSeconds >= durationSeconds * 9 / 10)
                // Local progress is saved only for episodes. The database save below also covers
                // movies, passing a null season and episode.
                if (season != null && episode != null) {
                    prefs.saveEpisodeWatchProgress(media.id, season, episode, positionSeconds, durationSeconds, completed)
                }
                // Outlives the screen, whose own scope ends with it.
                if (user != null) CoroutineScope(Dispatchers.IO).launch {
                    NeonDbClient.saveWatchProgress(user.id, media, season, episode, positionSeconds, durationSeconds)
                }
            }
        }
    }

    LaunchedEffect(media, season, episode) {
        // The segments and the next episode load in child coroutines while the stream request
        // runs. Loading ends when the stream alone is done, so the skip buttons can appear later.
        // A change of keys cancels all three.
        launch { segments = TheIntroDbClient.getIntroCredits(media.id, season, episode).getOrNull() }
        if (season != null && episode != null) launch { nextEpisode = findNextEpisode(media.id, season, episode) }
        val stream = if (season != null && episode != null) {
            CriaPlayerClient.getTvStream(media.id, season, episode, isAnime = media.isAnime)
        } else {
            CriaPlayerClient.getMovieStream(media.id, isAnime = media.isAnime)
        }.getOrNull()
        // A response whose url does not resolve is treated like a failed request and switches to
        // the web player.
        val item = stream?.let { playerMediaItem(it) }
        loading = false
        if (item == null) {
            fallbackUrl = CriaPlayerClient.getWebPlayerFallbackUrl(media.id, media.isTv, season, episode, isAnime = media.isAnime)
        } else {
            // resumePosition is in seconds: 125 becomes a start of 125000 ms, and a missing value
            // means starting from 0.
            source = item to (stream.resumePosition ?: 0L) * 1000
        }
    }

    // Hands the stream to ExoPlayer and follows its position.
    LaunchedEffect(source) {
        // Clearing first stops the old stream when the keys change, because source then resets to
        // null and the effect returns right after this.
        exo.clearMediaItems()
        positionMs = 0
        val (item, startMs) = source ?: return@LaunchedEffect
        exo.setMediaItem(item, startMs)
        exo.prepare()
        // Applies the carried-over play or pause state to the new stream.
        exo.playWhenReady = playing
        // requestFocus throws when the requester is not attached to a composed node, and
        // runCatching ignores that.
        runCatching { playFocus.requestFocus() }
        // Polls until a new source or leaving composition cancels the effect. A negative duration,
        // which ExoPlayer reports when the duration is unknown, shows as 0.
        while (true) {
            positionMs = exo.currentPosition
            durationMs = exo.duration.coerceAtLeast(0)
            delay(500)
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        val webUrl = fallbackUrl
        if (webUrl != null) {
            // The factory builds the view once, so the url is loaded only then, because there is
            // no update block.
            AndroidView(
                factory = {
                    WebView(it).apply {
                        settings.javaScriptEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        webViewClient = WebViewClient()
                        loadUrl(webUrl)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // The built-in controller is off, so the overlay below is the only set of controls.
            AndroidView(
                factory = { PlayerView(it).apply { useController = false; player = exo } },
                modifier = Modifier.fillMaxSize()
            )
        }
        if (loading) CircularProgressIndicator(color = CriaFlixPurple, modifier = Modifier.align(Alignment.Center))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(CriaFlixDarkBg.copy(alpha = 0.8f), Color.Transparent)))
                .padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            MediaActionButton(AppIcons.Back, "Fechar", onClick = onClose)
            Column {
                Text(media.title, color = CriaFlixTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Shows a line such as "T1:E3 · Pilot", or just "T1:E3" when there is no title.
                if (isEpisode) {
                    Text(
                        listOfNotNull("T$season:E$episode", initialEpisodeTitle).joinToString(" · "),
                        color = CriaFlixTextSecondary,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // The controls are composed only for ExoPlayer, so the web player gets the top bar alone.
        if (webUrl == null) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, CriaFlixDarkBg.copy(alpha = 0.8f))))
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                val intro = segments?.intro
                val credits = segments?.credits
                val next = nextEpisode
                Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Shown while the polled position is in [start, end); an intro from 5000 to
                    // 65000 ms shows it from 5000 up to 64999. Setting positionMs on click hides
                    // the button at once instead of after the next poll.
                    if (intro != null && positionMs in intro.startMs until intro.endMs) {
                        MediaActionButton(AppIcons.SkipNext, "Pular abertura") {
                            exo.seekTo(intro.endMs)
                            positionMs = intro.endMs
                        }
                    }
                    // Only episodes ever get a nextEpisode, so movies never show this button. For
                    // episodes it stays visible from the credits start to the end.
                    if (next != null && credits != null && positionMs >= credits.startMs) {
                        MediaActionButton(AppIcons.SkipNext, "Próximo episódio") {
                            onPlayNext(next.seasonNumber, next.episodeNumber, next.name)
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
                ) {
                    MediaActionButton(AppIcons.Rewind10, "Voltar 10 segundos", showLabel = false) { exo.seekBack() }
                    MediaActionButton(
                        if (playing) AppIcons.Pause else AppIcons.Play,
                        if (playing) "Pausar" else "Reproduzir",
                        modifier = Modifier.focusRequester(playFocus),
                        showLabel = false
                    ) {
                        // playing is the single value the player follows, both here and when a new
                        // source starts.
                        playing = !playing
                        exo.playWhenReady = playing
                    }
                    MediaActionButton(AppIcons.Forward10, "Avançar 10 segundos", showLabel = false) { exo.seekForward() }
                    // 754000 ms shows "12:34", and the total is left off while the duration is 0.
                    Text(
                        formatClock(positionMs / 1000) + if (durationMs > 0) " / " + formatClock(durationMs / 1000) else "",
                        color = CriaFlixTextSecondary,
                        fontSize = 15.sp
                    )
                }
            }
        }
    }
}

/** The stream's url with its subtitles, the first one chosen by default; null without a url. */
private fun playerMediaItem(stream: PlayerApiResponse): PlayerMediaItem? {
    // If the main url does not resolve, the result is null; subtitles that fail to resolve are
    // only dropped.
    val url = CriaPlayerClient.resolveDirectMp4Url(stream.url) ?: return null
    // Unresolved subtitles drop out before indexing, so the default flag goes to the first one
    // that resolves. The query string is cut before the extension check, so "a.srt?t=1" is SubRip,
    // and any other file is treated as WebVTT.
    val subtitles = stream.subtitles.orEmpty()
        .mapNotNull { sub -> CriaPlayerClient.resolveDirectMp4Url(sub.file)?.let { it to sub.label } }
        .mapIndexed { i, (file, label) ->
            PlayerMediaItem.SubtitleConfiguration.Builder(Uri.parse(file))
                .setMimeType(if (file.substringBefore('?').endsWith(".srt")) MimeTypes.APPLICATION_SUBRIP else MimeTypes.TEXT_VTT)
                .setLabel(label)
                .setSelectionFlags(if (i == 0) C.SELECTION_FLAG_DEFAULT else 0)
                .build()
        }
    return PlayerMediaItem.Builder().setUri(url).setSubtitleConfigurations(subtitles).build()
}

/** The episode after the given one: the next of its season, else the first of the next season. */
private suspend fun findNextEpisode(tvId: Int, season: Int, episode: Int): TvEpisode? {
    // Takes the first listed episode numbered above the current one. If the season request fails,
    // the search moves on to the next season.
    TmdbClient.getSeasonEpisodes(tvId, season).getOrNull()?.firstOrNull { it.episodeNumber > episode }?.let { return it }
    // Picks the smallest season number above the current one: with seasons 0, 1, 2 and 4, season 2
    // leads to 4. No such season, or a failed request, returns null.
    val nextSeason = TmdbClient.getSeasons(tvId).getOrNull()?.map { it.seasonNumber }?.filter { it > season }?.minOrNull()
        ?: return null
    // The first listed episode of that season, or null when the list is empty or the request
    // fails.
    return TmdbClient.getSeasonEpisodes(tvId, nextSeason).getOrNull()?.firstOrNull()
}

/** Seconds as m:ss, or h:mm:ss from an hour on. */
internal fun formatClock(seconds: Long): String {
    // 3725 gives h 1, m 2 and s 5, so "1:02:05", while 59 gives "0:59"; minutes are not padded
    // when there are no hours.
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
