/*
 * Builds a streaming-style home screen: a hero banner followed by horizontal media rows, with a
 * spinner only while there is nothing to show. Rows start from values held in HomeCache, so the
 * screen can draw at once when it is revisited, and a keyed effect then starts all catalogue
 * fetches at the same time. The effect awaits those fetches one by one, writing each successful
 * list into both Compose state and HomeCache. The LazyColumn reads that state and adds a row only
 * when its list is non-empty.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.example.data.model.MediaItem
import com.example.data.model.UserSession
import com.example.ui.components.AppIcons
import com.example.ui.components.BillboardHero
import com.example.ui.components.MediaRow
import com.example.ui.theme.CriaFlixPurple
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The callbacks are wrapped with rememberUpdatedState so every row and the hero always call the
 * latest lambdas the caller passed in. The continue-watching list is never cached; it starts empty
 * each time the screen enters composition and is filled only when a session exists.
 */
@Composable
fun HomeScreen(
    userSession: UserSession?,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val currentOnMediaClick by rememberUpdatedState(onMediaClick)
    val currentOnPlayClick by rememberUpdatedState(onPlayClick)

    // Each remember block reads HomeCache only on first composition, so later cache writes reach
    // this screen through the state objects, not through these initializers.
    val heroItem = remember { mutableStateOf(HomeCache.cachedHeroItem) }
    val top10Items = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedTop10) }
    // No cache field backs this list, so the continue-watching row is hidden until
    // loadContinueWatching fills it.
    val continueWatchingItems = remember { mutableStateOf<List<MediaItem>>(emptyList()) }

    val moviesOfYear = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedMoviesOfYear) }
    val comedyMovies = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedComedy) }
    val romanceMovies = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedRomance) }
    val horrorMovies = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedHorror) }
    val popularMovies = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedMovies) }
    val popularTv = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedTv) }
    val topAnimes = remember { mutableStateOf<List<MediaItem>>(HomeCache.cachedAnimes) }

    // True only on a cold start with no cached hero. With a cached hero the spinner is skipped,
    // though the fetches still run and refresh the rows.
    val isInitialLoading = remember { mutableStateOf(heroItem.value == null) }

    // Auto-focus the hero banner once a hero item is available
    val heroFocusRequester = remember { FocusRequester() }
    // Keyed on the hero value, so it runs again whenever the hero changes, for example when it
    // changes from null to the first Top 10 item.
    LaunchedEffect(heroItem.value) {
        if (heroItem.value != null) {
            // The short delay gives BillboardHero time to compose and attach the requester.
            // requestFocus throws if no node is attached yet, and the catch below absorbs that
            // case.
            delay(150)
            try {
                heroFocusRequester.requestFocus()
            } catch (e: Exception) {
                // Focus failures are ignored
            }
        }
    }

    // Load data in background
    val accountId = userSession?.id
    // Keyed on the account id, so signing in as another account cancels this coroutine, including
    // the continue-watching child, and starts every fetch again. A null session keys on null.
    LaunchedEffect(accountId) {
        // 1. Load watch progress in background
        if (userSession != null) {
            // A child launch, so the carousel loading below does not wait for watch progress, and
            // isInitialLoading can become false before it finishes.
            launch {
                loadContinueWatching(userSession, continueWatchingItems)
            }
        }

        // 2. Parallel fetching of Home Carousels
        val deferredTop10 = async { fetchDailyTop10() }
        // The trending result is used only as a fallback for the hero and never gets a row of its
        // own.
        val deferredTrending = async { fetchTrending() }
        val deferredMovies = async { fetchPopularMovies() }
        val deferredYearMovies = async { loadMoviesOfTheYear() }
        val deferredComedy = async { fetchComedyMovies() }
        val deferredRomance = async { fetchRomanceMovies() }
        val deferredHorror = async { fetchHorrorThrillerMovies() }
        val deferredTv = async { fetchPopularTv() }
        val deferredAnimes = async { fetchTopAnimes() }

        // Top 10 is awaited first; it also supplies the hero item
        deferredTop10.await().onSuccess { items ->
            top10Items.value = items
            // A failed fetch skips this block, so the row keeps its cached or empty list instead
            // of being cleared.
            HomeCache.cachedTop10 = items
            // The hero is set only if it is still null. A cached hero therefore survives a
            // refresh, and a Top 10 result only sets the hero on a cold start.
            if (heroItem.value == null && items.isNotEmpty()) {
                heroItem.value = items.first()
                HomeCache.cachedHeroItem = items.first()
            }
        }

        // This is reached only as a fallback: if Top 10 failed or returned an empty list, and
        // there is no cached hero, the first trending item becomes the hero.
        deferredTrending.await().onSuccess { items ->
            if (heroItem.value == null && items.isNotEmpty()) {
                heroItem.value = items.first()
                HomeCache.cachedHeroItem = items.first()
            }
        }

        // The awaits run in a fixed order. All fetches run at once, but a slow earlier fetch holds
        // back the state updates for the faster ones after it. This await order also differs from
        // the order the rows are displayed in.
        deferredYearMovies.await().onSuccess { items ->
            moviesOfYear.value = items
            HomeCache.cachedMoviesOfYear = items
        }
        
        deferredComedy.await().onSuccess { items ->
            comedyMovies.value = items
            HomeCache.cachedComedy = items
        }

        deferredMovies.await().onSuccess { items ->
            popularMovies.value = items
            HomeCache.cachedMovies = items
        }
        
        deferredRomance.await().onSuccess { items ->
            romanceMovies.value = items
            HomeCache.cachedRomance = items
        }
        
        deferredHorror.await().onSuccess { items ->
            horrorMovies.value = items
            HomeCache.cachedHorror = items
        }
        
        deferredTv.await().onSuccess { items ->
            popularTv.value = items
            HomeCache.cachedTv = items
        }
        
        deferredAnimes.await().onSuccess { items ->
            topAnimes.value = items
            HomeCache.cachedAnimes = items
        }

        // Reached only after every await returns. If the effect is cancelled first, the flag stays
        // true, and the spinner remains while no hero exists.
        isInitialLoading.value = false
    }

    // The spinner shows only when no hero exists and loading is still running. If every fetch
    // fails, the flag becomes false and the list is drawn with a null hero item and only the rows
    // that have data.
    if (isInitialLoading.value && heroItem.value == null) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = CriaFlixPurple)
        }
    } else {
        // Bottom padding keeps the last row clear of any overlay at the bottom edge of the screen.
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 56.dp),
        ) {
            // Hero Banner
            item(key = "hero_billboard", contentType = "hero") {
                // The hero item is always added, even when heroItem is null, so the focus
                // requester can attach as soon as the list is composed.
                BillboardHero(
                    item = heroItem.value,
                    onPlayClick = currentOnPlayClick,
                    onInfoClick = currentOnMediaClick,
                    focusRequester = heroFocusRequester
                )
            }

            // Continue Watching Row
            if (continueWatchingItems.value.isNotEmpty()) {
                // Stable string keys keep the identity of each row when rows above it appear
                // later, such as this row showing up after the carousels have loaded.
                item(key = "section_continue_watching", contentType = "media_row") {
                    // Taller, wider cards with progress bars mark this row as resumable content,
                    // unlike the 230 by 130 dp cards used by most other rows.
                    MediaRow(
                        heading = "Continuar Assistindo",
                        items = continueWatchingItems.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.History,
                        itemWidth = 240.dp,
                        itemHeight = 135.dp,
                        showProgress = true
                    )
                }
            }

            // Top 10 Ranked Row
            if (top10Items.value.isNotEmpty()) {
                item(key = "section_top_10", contentType = "media_row") {
                    // showRanking is set only for this row, matching the ranked Top 10 data that
                    // also supplies the hero.
                    MediaRow(
                        heading = "Top 10 Hoje no CriaFlix",
                        items = top10Items.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Trending,
                        showRanking = true,
                        itemWidth = 220.dp,
                        itemHeight = 125.dp
                    )
                }
            }

            // Movies of Year Row
            if (moviesOfYear.value.isNotEmpty()) {
                item(key = "section_movies_of_year", contentType = "media_row") {
                    MediaRow(
                        heading = "Filmes do Ano (Sucessos Recentes)",
                        items = moviesOfYear.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Movie,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }

            // Comedy Movies Row
            if (comedyMovies.value.isNotEmpty()) {
                item(key = "section_comedy_movies", contentType = "media_row") {
                    MediaRow(
                        heading = "Comédias para Rir e Descontrair",
                        items = comedyMovies.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Movie,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }

            // Trending/Popular Movies Row
            if (popularMovies.value.isNotEmpty()) {
                // Displayed after the comedy row, although its fetch is awaited before comedy in
                // the effect.
                item(key = "section_popular_movies", contentType = "media_row") {
                    MediaRow(
                        heading = "Filmes em Alta no Brasil",
                        items = popularMovies.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Movie,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }

            // Romance Movies Row
            if (romanceMovies.value.isNotEmpty()) {
                item(key = "section_romance_movies", contentType = "media_row") {
                    MediaRow(
                        heading = "Romances Apaixonantes",
                        items = romanceMovies.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Movie,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }

            // TV Series Row
            if (popularTv.value.isNotEmpty()) {
                // TV comes before horror on screen, which is the reverse of their await order in
                // the effect.
                item(key = "section_popular_tv", contentType = "media_row") {
                    MediaRow(
                        heading = "Séries Recomendadas",
                        items = popularTv.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Tv,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }

            // Horror Movies Row
            if (horrorMovies.value.isNotEmpty()) {
                item(key = "section_horror_movies", contentType = "media_row") {
                    MediaRow(
                        heading = "Terror e Suspense Sobrenatural",
                        items = horrorMovies.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Movie,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }

            // Animes Row
            if (topAnimes.value.isNotEmpty()) {
                // The anime row is last both in the effect and on screen, so it is the final row
                // to receive data.
                item(key = "section_top_animes", contentType = "media_row") {
                    MediaRow(
                        heading = "Animes em Destaque",
                        items = topAnimes.value,
                        onMediaClick = currentOnMediaClick,
                        icon = AppIcons.Anime,
                        itemWidth = 230.dp,
                        itemHeight = 130.dp
                    )
                }
            }
        }
    }
}
