/*
 * Plays live channels and sports events full screen with one ExoPlayer. The current channel or
 * event and the chosen server live in state; an effect keyed on them asks OfficialChannelsClient
 * for the official stream and, for a channel only, falls back to its embeds through
 * ChannelStreamResolver, producing a LiveStream. A second effect keyed on that LiveStream hands it
 * to playLive, which builds the media source with the stream's headers and, given a ClearKey, a
 * local DRM session. The top bar's server chips change the server, and up/down change the channel
 * or event, both of which rerun the fetch.
 */
package com.example.ui.screens

import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.example.data.model.ClearKeyData
import com.example.data.model.OfficialStreamResponse
import com.example.data.model.SportsEvent
import com.example.data.model.TvChannel
import com.example.data.network.ChannelStreamResolver
import com.example.data.network.OfficialChannelsClient
import com.example.ui.components.AppIcons
import com.example.ui.components.tvFocusable
import com.example.ui.theme.CriaFlixPurple
import com.example.ui.theme.CriaFlixRed
import com.example.ui.theme.CriaFlixTextSecondary

/**
 * Plays a live channel or sports event: the official stream (with its servers and ClearKey), else,
 * for a channel, its embeds resolved to a stream; D-pad up/down steps through the list it was given.
 */
@Composable
fun LiveChannelPlayerScreen(channel: TvChannel?, sport: SportsEvent?, allChannels: List<TvChannel>, allSports: List<SportsEvent>, onClose: () -> Unit) {
    // The same context builds the player and is passed to the embed resolver.
    val context = LocalContext.current
    // One player lives as long as the screen; the DisposableEffect below releases it when the
    // screen leaves composition.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    DisposableEffect(Unit) { onDispose { exoPlayer.release() } }

    // These are copies of the arguments with no remember keys, so stepping changes them and new
    // arguments from the caller do not reset them.
    var liveChannel by remember { mutableStateOf(channel) }
    var liveSport by remember { mutableStateOf(sport) }
    // The server asked for; a new channel or event starts on the API's default one.
    var embedId by remember(liveChannel, liveSport) { mutableStateOf<String?>(null) }
    // Kept after the fetch to draw the server chips and label; a failed request leaves it null,
    // which hides them.
    var official by remember { mutableStateOf<OfficialStreamResponse?>(null) }
    // Null while loading or when nothing could be played; setting it to null also stops the
    // current playback through the effect keyed on it.
    var stream by remember { mutableStateOf<LiveStream?>(null) }
    // Starts true so the spinner shows before the first fetch runs.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Targets the back icon.
    val focus = remember { FocusRequester() }

    // Compose cancels a running fetch when any key changes, so a slow answer for the previous
    // channel, event or server cannot overwrite newer state.
    LaunchedEffect(liveChannel, liveSport, embedId) {
        loading = true
        error = null
        stream = null
        // A channel uses the channel request; otherwise the sport request runs, so at least one of
        // channel or sport must be non-null or liveSport!! throws.
        val result = liveChannel?.let { OfficialChannelsClient.getChannelStream(it.id, embedId) }
            ?: OfficialChannelsClient.getSportStream(liveSport!!.id, embedId)
        official = result.getOrNull()
        // When this gives null, the official stream is not played and the embed fallback below
        // runs.
        val uri = OfficialChannelsClient.buildPlayableUri(official?.url)
        // Starts as the official request's error and is replaced by each embed's error, so the
        // last failure wins: official fails with A, embeds fail with B then C, and the screen
        // shows C; with no failure at all, the default text is shown.
        var failure = result.exceptionOrNull()
        if (uri != null) {
            // Official streams carry no extra headers; clearKey may be null for unencrypted
            // streams.
            stream = LiveStream(uri, emptyMap(), official?.clearKey)
        } else {
            // Only a channel falls back to its embeds; the first one that resolves is played.
            val resolved = liveChannel?.embeds.orEmpty().mapNotNull { it.embedUrl }.firstNotNullOfOrNull { embedUrl ->
                ChannelStreamResolver.resolveStream(embedUrl, context).onFailure { failure = it }.getOrNull()
            }
            if (resolved != null) {
                // The resolver's user agent and referer are sent with every request of the first
                // resolved URL.
                stream = LiveStream(resolved.streamUrls.first(), mapOf("User-Agent" to resolved.userAgent, "Referer" to resolved.refererUrl), null)
            } else {
                error = failure?.message ?: "Transmissão indisponível."
            }
        }
        // Cleared on both success and failure, after stream or error is set.
        loading = false
    }
    // The player is driven from here, on the main thread, whichever thread the request ended on.
    DisposableEffect(stream) {
        // When stream changes, the old effect's stop runs before the new stream is played, so two
        // streams never play at once; stop also runs when the screen leaves.
        stream?.let { exoPlayer.playLive(it) }
        onDispose { exoPlayer.stop() }
    }
    // The back icon gets focus at start, so the centre key has a target; runCatching covers a
    // requester not yet attached.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    BackHandler(onBack = onClose)

    /** Moves to the previous (-1) or next (+1) item of the list given, if there is one. */
    fun step(delta: Int) {
        // indexOf uses data-class equality. At index 3, up (-1) goes to index 2; at index 0, up
        // gives -1 and getOrNull returns null, so nothing changes; an item not in the list has
        // index -1, so down goes to the first item.
        liveChannel?.let { c -> allChannels.getOrNull(allChannels.indexOf(c) + delta)?.let { liveChannel = it } }
        liveSport?.let { s -> allSports.getOrNull(allSports.indexOf(s) + delta)?.let { liveSport = it } }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                val delta = when (event.key) { Key.DirectionUp -> -1; Key.DirectionDown -> 1; else -> 0 }
                if (delta != 0 && event.type == KeyEventType.KeyDown) step(delta)
                delta != 0
            }
    ) {
        // The built-in controller is off; the factory runs once, so the player is attached once.
        AndroidView(factory = { PlayerView(it).apply { useController = false; player = exoPlayer } }, modifier = Modifier.fillMaxSize())
        // Drawn after the video in the Box, so the bar lies over the picture.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 24.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Icon(
                AppIcons.Back, contentDescription = "Voltar", tint = Color.White,
                modifier = Modifier.focusRequester(focus).tvFocusable(onClick = onClose, shape = RoundedCornerShape(20.dp)).padding(8.dp).size(22.dp)
            )
            Column(Modifier.weight(1f)) {
                // A channel shows its name; otherwise the sport's title, or empty text.
                Text(liveChannel?.name ?: liveSport?.title.orEmpty(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // A channel shows its current programme; a sport shows its competition.
                val subtitle = liveChannel?.epg?.current?.title ?: liveSport?.competition
                subtitle?.let { Text(it, color = CriaFlixTextSecondary, fontSize = 12.sp) }
            }
            // The server icon, label and chips appear only when the response lists servers.
            official?.providers?.takeIf { it.isNotEmpty() }?.let { providers ->
                Icon(AppIcons.Server, contentDescription = null, tint = CriaFlixPurple, modifier = Modifier.size(18.dp))
                Text(official?.providerLabel.orEmpty(), color = CriaFlixTextSecondary, fontSize = 12.sp)
                // A chip is marked when its index equals the response's embedIndex; picking one
                // sets embedId, which reruns the fetch with that server.
                providers.forEachIndexed { index, provider ->
                    LiveChip(listOfNotNull(provider.name ?: provider.id, provider.quality).joinToString(" "), index == official?.embedIndex) {
                        embedId = provider.id
                    }
                }
            }
        }
        when {
            // Spinner while loading, the warning row on error, and nothing over the video while it
            // plays.
            loading -> CircularProgressIndicator(color = CriaFlixPurple, modifier = Modifier.align(Alignment.Center))
            error != null -> Row(Modifier.align(Alignment.Center), verticalAlignment = Alignment.CenterVertically) {
                Icon(AppIcons.Warning, contentDescription = null, tint = CriaFlixRed, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(10.dp))
                Text(error.orEmpty(), color = Color.White, fontSize = 16.sp)
            }
        }
    }
}

/** A stream to play: its URL, the headers every request carries and an optional ClearKey. */
private data class LiveStream(val uri: String, val headers: Map<String, String>, val clearKey: ClearKeyData?)

/** Plays [stream] and, given a ClearKey, decrypts it with that key locally. */
private fun ExoPlayer.playLive(stream: LiveStream) {
    /**
     * Headers set as default request properties go on every HTTP request the source makes,
     * manifest and segments alike.
     */
    val factory = DefaultMediaSourceFactory(DefaultHttpDataSource.Factory().setDefaultRequestProperties(stream.headers))
    /**
     * Kept as a builder so the DRM configuration can be added before build.
     */
    val item = MediaItem.Builder().setUri(stream.uri)
    stream.clearKey?.let { key ->
        val keySet = """{"keys":[{"kty":"oct","kid":"${base64Url(key.keyId)}","k":"${base64Url(key.key)}"}],"type":"temporary"}"""
        // The key set is a ClearKey JSON Web Key set with kid and k in base64url;
        // LocalMediaDrmCallback answers each key request with these bytes, so no licence server is
        // contacted.
        val drm = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(LocalMediaDrmCallback(keySet.toByteArray()))
        // The factory gives every source it creates this session manager.
        factory.setDrmSessionManagerProvider { drm }
        // The item declares the ClearKey scheme so the player opens a session with the manager
        // above.
        item.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID).build())
    }
    /**
     * Replaces any earlier source, then prepares and starts as soon as it is ready.
     */
    setMediaSource(factory.createMediaSource(item.build()))
    prepare()
    playWhenReady = true
}

/** A hex key or key id as the unpadded base64url a ClearKey key set takes. */
private fun base64Url(hex: String): String =
    Base64.encodeToString(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
