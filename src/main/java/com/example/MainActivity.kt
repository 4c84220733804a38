/*
 * Runs the whole TV app from one composable that keeps all navigation, playback and dialog state
 * in remembered Compose state. Each composition picks one view through an ordered chain of guards:
 * splash, then login when no session exists, then the on-demand player, then the live player, and
 * only after those the sidebar dashboard with its overlays. Screens report choices through
 * callbacks that set these state variables, and the resulting recomposition moves to the matching
 * branch. The back handler acts only on the dashboard. It closes the detail overlay first, then
 * returns to Home, then asks to confirm exit.
 */
package com.example

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.model.MediaItem
import com.example.data.model.SportsEvent
import com.example.data.model.TvChannel
import com.example.data.storage.UserPreferences
import com.example.ui.components.ConfirmExitDialog
import com.example.ui.components.SubscriptionExpiryModal
import com.example.ui.components.TvDestination
import com.example.ui.components.TvSidebar
import com.example.ui.screens.CatalogScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LiveChannelPlayerScreen
import com.example.ui.screens.LiveChannelsScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.MediaDetailDialog
import com.example.ui.screens.MyListScreen
import com.example.ui.screens.PlayerScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.SearchScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.CriaFlixDarkBg
import com.example.ui.theme.MyApplicationTheme

/**
 * Builds the preferences store from the activity context and passes it to the root composable,
 * which holds all UI state itself.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                CriaFlixTvApp(UserPreferences(this))
            }
        }
    }
}

@Composable
fun CriaFlixTvApp(userPrefs: UserPreferences) {
    // The safe cast yields null when the context is not an Activity; in that case confirming exit
    // only hides the dialog, because finishAffinity is called through a null-safe call.
    val context = LocalContext.current
    val activity = context as? Activity

    var showSplash by remember { mutableStateOf(true) }
    // Read from storage only on first composition; after that, only the login and logout callbacks
    // change it, and they also write or clear the stored session so both stay in step.
    var currentUser by remember { mutableStateOf(userPrefs.getUserSession()) }
    
    // Dashboard Destination State
    var currentDestination by remember { mutableStateOf(TvDestination.HOME) }
    
    // Detail overlay state
    var selectedMediaForDetail by remember { mutableStateOf<MediaItem?>(null) }
    
    // Player state
    var playingMedia by remember { mutableStateOf<MediaItem?>(null) }
    // A null season, episode and title mean movie playback; every path that starts or closes
    // playback sets or clears all three together.
    var playingSeason by remember { mutableStateOf<Int?>(null) }
    var playingEpisode by remember { mutableStateOf<Int?>(null) }
    var playingEpisodeTitle by remember { mutableStateOf<String?>(null) } // Active episode title
    
    // Live Channel State
    var playingLiveChannel by remember { mutableStateOf<TvChannel?>(null) }
    // The live callbacks set only one of these and null the other, so the live player gets either
    // a channel or a sport.
    var playingLiveSport by remember { mutableStateOf<SportsEvent?>(null) }
    // The list the item was picked from is kept and passed to the live player next to the chosen
    // item; closing the player does not reset it.
    var activeChannelList by remember { mutableStateOf<List<TvChannel>>(emptyList()) }
    var activeSportsList by remember { mutableStateOf<List<SportsEvent>>(emptyList()) }

    // Exit Confirm Dialog State
    var showConfirmExitDialog by remember { mutableStateOf(false) }
    // Milliseconds from System.currentTimeMillis; zero until the first back press on Home.
    var lastBackPressTime by remember { mutableLongStateOf(0L) }

    // Expiry Modal State
    var hasShownExpiryModal by remember { mutableStateOf(false) }

    // Global Back Button intercept handler
    BackHandler(enabled = playingMedia == null && playingLiveChannel == null && playingLiveSport == null && !showSplash && currentUser != null) {
        // The handler is enabled only when no player, splash or login is showing, so back presses
        // there go to other handlers or the activity default. Order matters: an open detail
        // overlay is closed before any navigation change.
        if (selectedMediaForDetail != null) {
            selectedMediaForDetail = null
        } else if (currentDestination != TvDestination.HOME) {
            // Return to Home first if we are in a different screen
            currentDestination = TvDestination.HOME
        } else {
            // On Home, a back press shows the exit dialog and records the press time
            val now = System.currentTimeMillis()
            // Either branch opens the dialog; the 3000 ms window only decides whether the stored
            // time is renewed. Presses at 10000 and 11500 leave it at 10000, while a press at
            // 14000 stores 14000.
            if (now - lastBackPressTime < 3000) {
                showConfirmExitDialog = true
            } else {
                lastBackPressTime = now
                showConfirmExitDialog = true
            }
        }
    }

    // 1. Splash Sequence
    if (showSplash) {
        // Returning here skips everything below for this composition, so only the splash is
        // composed until its callback clears the flag.
        SplashScreen {
            showSplash = false
        }
        return
    }

    // 2. Authentication Guard
    if (currentUser == null) {
        // The session is saved before the state changes, so a later start reads it back through
        // getUserSession.
        LoginScreen { newUser ->
            userPrefs.saveUserSession(newUser)
            currentUser = newUser
        }
        return
    }

    // 3. Playback View Guard (Movies, Series, Animes VOD)
    if (playingMedia != null) {
        // The !! holds because this branch runs only when playingMedia is non-null. onPlayNext
        // changes season, episode and title but keeps playingMedia, so the player stays open with
        // new values. onClose clears all four, so the next play starts clean.
        PlayerScreen(
            media = playingMedia!!,
            initialSeason = playingSeason,
            initialEpisode = playingEpisode,
            initialEpisodeTitle = playingEpisodeTitle,
            user = currentUser,
            onClose = {
                playingMedia = null
                playingSeason = null
                playingEpisode = null
                playingEpisodeTitle = null
            },
            onPlayNext = { nextS, nextE, nextTitle ->
                // Play next directly, keeping the player open
                playingSeason = nextS
                playingEpisode = nextE
                playingEpisodeTitle = nextTitle
            }
        )
        // Any detail media selected before playback stays set, so the overlay shows again once the
        // player closes.
        return
    }

    // 4. Playback View Guard (Live IPTV & Sports Streams)
    if (playingLiveChannel != null || playingLiveSport != null) {
        // Checked after the on-demand guard, so if both kinds of playback were set, the on-demand
        // player would win.
        LiveChannelPlayerScreen(
            channel = playingLiveChannel,
            sport = playingLiveSport,
            allChannels = activeChannelList,
            allSports = activeSportsList,
            onClose = {
                playingLiveChannel = null
                playingLiveSport = null
            }
        )
        return
    }

    // 5. MAIN TV FOCUS DASHBOARD LAYOUT
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CriaFlixDarkBg)
    ) {
        // Main dashboard container, padded at the start to leave room for the sidebar
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 58.dp)
        ) {
            // Switch view based on requested Destination screen
            when (currentDestination) {
                // onPlayClick always selects the media for the detail overlay. For non-TV items it
                // also starts playback, and because the player guard returns early, the overlay
                // stays hidden until the player closes.
                TvDestination.HOME -> {
                    HomeScreen(
                        userSession = currentUser,
                        onMediaClick = { media ->
                            selectedMediaForDetail = media
                        },
                        onPlayClick = { media ->
                            // Open the detail dialog; movies also start playing directly
                            selectedMediaForDetail = media
                            if (!media.isTv) {
                                playingMedia = media
                                playingSeason = null
                                playingEpisode = null
                                playingEpisodeTitle = null
                            }
                        }
                    )
                }
                // The opposite live item is cleared before the new one is set, which keeps channel
                // and sport exclusive.
                TvDestination.CHANNELS -> {
                    LiveChannelsScreen(
                        onPlayChannel = { channel, channelsList ->
                            activeChannelList = channelsList
                            playingLiveSport = null
                            playingLiveChannel = channel
                        },
                        onPlaySport = { sport, sportsList ->
                            activeSportsList = sportsList
                            playingLiveChannel = null
                            playingLiveSport = sport
                        }
                    )
                }
                // These three catalog destinations differ only in title and catalogType, and each
                // sends a picked item to the detail overlay.
                TvDestination.MOVIES -> {
                    CatalogScreen(
                        title = "Catálogo de Filmes",
                        catalogType = "movie",
                        onMediaClick = { selectedMediaForDetail = it }
                    )
                }
                TvDestination.SERIES -> {
                    CatalogScreen(
                        title = "Catálogo de Séries",
                        catalogType = "tv",
                        onMediaClick = { selectedMediaForDetail = it }
                    )
                }
                TvDestination.ANIMES -> {
                    CatalogScreen(
                        title = "Catálogo de Animes",
                        catalogType = "anime",
                        onMediaClick = { selectedMediaForDetail = it }
                    )
                }
                // Like Search, this only selects media for the detail overlay; playback starts
                // from that dialog.
                TvDestination.MY_LIST -> {
                    MyListScreen(
                        user = currentUser,
                        onSelectMedia = { selectedMediaForDetail = it }
                    )
                }
                TvDestination.SEARCH -> {
                    SearchScreen(
                        onSelectMedia = { selectedMediaForDetail = it }
                    )
                }
                // Logout clears stored and in-memory sessions, so the next composition shows the
                // login screen. Resetting to Home means the next user starts there.
                TvDestination.PROFILE -> {
                    ProfileScreen(
                        user = currentUser,
                        onLogout = {
                            userPrefs.clearSession()
                            currentUser = null
                            currentDestination = TvDestination.HOME
                        }
                    )
                }
            }
        }

        // Side Navigation Bar Layer
        TvSidebar(
            currentDestination = currentDestination,
            onSelectDestination = { dest ->
                currentDestination = dest
            },
            userSession = currentUser,
            modifier = Modifier.align(Alignment.CenterStart)
        )

        // Details focus overlay dialog layer (Top of content)
        if (selectedMediaForDetail != null) {
            // Composed after the content and sidebar in the same Box, so it draws above them. The
            // play callbacks leave the selection set, so closing the player returns to this
            // dialog. onNavigateSelection swaps in another item while keeping the overlay open.
            MediaDetailDialog(
                media = selectedMediaForDetail!!,
                user = currentUser,
                onClose = {
                    selectedMediaForDetail = null
                },
                onPlayMovie = { md ->
                    playingMedia = md
                    playingSeason = null
                    playingEpisode = null
                    playingEpisodeTitle = null
                },
                onPlayEpisode = { md, ep ->
                    playingMedia = md
                    playingSeason = ep.seasonNumber
                    playingEpisode = ep.episodeNumber
                    playingEpisodeTitle = ep.name
                },
                onNavigateSelection = { selectedMediaForDetail = it }
            )
        }

        // Expiry modal when the subscription ends within 2 days
        if (currentUser?.isExpiringSoon(2) == true && !hasShownExpiryModal) {
            // hasShownExpiryModal is remembered but never stored in preferences, so it hides the
            // modal only while this composition lives. Once dismissed, it stays hidden even while
            // isExpiringSoon(2) keeps returning true.
            SubscriptionExpiryModal(
                user = currentUser!!,
                onDismiss = { hasShownExpiryModal = true }
            )
        }

        // Exit confirmation dialog layer
        if (showConfirmExitDialog) {
            // Confirming hides the dialog, then finishAffinity finishes this activity and those
            // below it in the task with the same affinity. Cancelling only hides the dialog.
            ConfirmExitDialog(
                onConfirm = { showConfirmExitDialog = false; activity?.finishAffinity() },
                onCancel = { showConfirmExitDialog = false }
            )
        }
    }
}
