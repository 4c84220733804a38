/*
 * Checks the home against the stub and database: the hero and its rows, D-pad movement in the
 * sidebar, and which caches the application empties at each memory-trim level. countStubRequests
 * counts log entries that match a predicate. launchHome opens MainActivity and runs an optional
 * check immediately, while the splash is still up. It then advances 1.5 s of test time and waits
 * for the hero title, so a check must not wait on anything that appears after the splash.
 */
package com.example

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.memory.MemoryCache
import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient
import com.example.ui.screens.HomeCache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How many of the requests the stub has seen match. */
fun countStubRequests(match: (JSONObject) -> Boolean): Int =
    stubRequests().let { log -> (0 until log.length()).count { match(log.getJSONObject(it)) } }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomeTest {
    /**
     * Empty rule: each test starts MainActivity through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** Launches with the demo session and waits for the home's hero. */
    private fun launchHome(check: () -> Unit = {}) = ActivityScenario.launch(MainActivity::class.java).also {
        check()
        compose.mainClock.advanceTimeBy(1_500)
        compose.waitForText("Reino das Águas")
    }

    @Test
    fun homeShowsHeroAndRowsFromStubAndDatabase() {
        // Clearing the TMDB memory cache, HomeCache and the stub log forces a fresh trending
        // request, so it is counted exactly once.
        storeSession()
        TmdbClient.clearMemoryCaches()
        HomeCache.clear()
        stubRequests(clear = true)
        launchHome {
            // The splash fetches Trending while it still shows.
            compose.waitUntil(10_000) { countStubRequests { it.getString("path").endsWith("/trending/all/week") } == 1 }
            compose.onNodeWithText("Carregando catálogo oficial...").assertExists()
        }.use {
            compose.onNodeWithText("Assistir").assertExists()
            compose.onNodeWithText("Mais informações").assertExists()
            // Continue Watching comes from the database: Amor em Lisboa at 2700 of 5400 s.
            compose.waitForText("Continuar Assistindo")
            // A progress of 0.5 in the 0..1 range is 2700 / 5400 from the seeded Continue Watching
            // entry.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.5f, 0f..1f))).assertExists()
            // Waits for the anime data to reach HomeCache before scrolling to the later rows that
            // depend on it.
            compose.waitUntil(10_000) { HomeCache.cachedAnimes.isNotEmpty() }
            // Takes the first scrollable node and scrolls it to each row header, because rows
            // lower down are not composed until reached.
            val column = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
            column.performScrollToNode(hasText("Top 10 Hoje no CriaFlix"))
            // A node reading "1" marks the first rank in the Top 10 row.
            compose.onNodeWithText("1").assertExists()
            // TMDB rows from the stub; 2026's most popular film leads the year's row.
            column.performScrollToNode(hasText("Filmes do Ano (Sucessos Recentes)"))
            // onFirst is used because the same film can appear in more than one row.
            compose.onAllNodesWithText("O Mágico de Olinda").onFirst().assertExists()
            column.performScrollToNode(hasText("Animes em Destaque"))
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun movingInTheSidebarShowsAnotherDestination() {
        storeSession()
        launchHome().use {
            // Once the hero has taken focus, Início gets it and the D-pad moves down to Filmes.
            compose.waitUntil { compose.onAllNodes(isFocused() and hasText("Assistir")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Início").performSemanticsAction(SemanticsActions.RequestFocus)
            compose.onRoot().performKeyInput {
                pressKey(Key.DirectionDown)
                pressKey(Key.DirectionDown)
                pressKey(Key.Enter)
            }
            compose.waitForText("Catálogo de Filmes")
        }
    }

    @Test
    fun criticalTrimClearsHomeCache() {
        // Fills every cache the trims touch: a 4×4 bitmap in Coil's memory cache, a logo entry in
        // TmdbClient and a hero in HomeCache.
        val app = ApplicationProvider.getApplicationContext<CriaFlixApp>()
        val memory = Coil.imageLoader(app).memoryCache!!
        val key = MemoryCache.Key("poster")
        memory[key] = MemoryCache.Value(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        TmdbClient.logoCache["movie_1"] = ""
        HomeCache.cachedHeroItem = MediaItem(1, "Herói")
        // A moderate trim clears Coil's and TMDB's memory caches but keeps the home.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
        assertNull(memory[key])
        assertTrue(TmdbClient.logoCache.isEmpty())
        assertEquals("Herói", HomeCache.cachedHeroItem?.title)
        // The critical level also drops HomeCache, leaving no hero.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertNull(HomeCache.cachedHeroItem)
    }
}
