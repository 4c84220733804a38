/*
 * Tests PlayerScreen inside a landscape MainActivity against a stub server whose request log
 * stubRequests returns and can clear. Helpers search the Android view tree under the decor view
 * for the PlayerView or WebView, read the Media3 player, and look for Compose text. play advances
 * both the Robolectric main looper and the Compose clock until a condition holds. The tests cover
 * stream and subtitle URLs and the resume position, the next-episode and skip-intro buttons,
 * saving progress on close to preferences and, over JDBC, to the database, and the switch to a
 * WebView when the player API fails. The show extension defined here is also used by the dialog
 * test in this package.
 */
package com.example.ui.screens

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.model.MediaItem
import com.example.data.storage.UserPreferences
import com.example.storeSession
import com.example.stubBase
import com.example.stubRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.sql.DriverManager
import java.time.Duration

/** Puts the content in place of the app's, in the activity the rule launched. */
internal fun AndroidComposeTestRule<*, MainActivity>.show(content: @Composable () -> Unit) =
    runOnUiThread { activity.setContent(content = content) }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlayerScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Depth-first search that returns the receiver if it matches, else the first match among its
     * children in order, or null.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    private fun <T : View> view(type: Class<T>): T? = compose.activity.window.decorView.find(type)

    /**
     * Throws while no PlayerView or player exists yet; inside play that only counts as "not yet".
     */
    private fun player(): Player = view(PlayerView::class.java)!!.player!!

    /**
     * Fetching all nodes returns an empty list when none match, unlike the single-node assertions,
     * which throw.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The log is a JSON array; this turns it into a list of request objects, each with a path and
     * a query.
     */
    private fun requests() = stubRequests().let { log -> (0 until log.length()).map { log.getJSONObject(it) } }

    private fun paths() = requests().map { it.getString("path") }

    /** Runs ExoPlayer's clock (the main looper's) and the screen's, until the condition holds. */
    private fun play(until: () -> Boolean) {
        // A wall-clock limit, since the simulated clocks move only when this loop advances them.
        val deadline = System.currentTimeMillis() + 15_000
        // A condition that throws counts as false, so lookups that fail before the player or view
        // exists keep the loop waiting.
        while (!runCatching(until).getOrDefault(false)) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Each round gives the main looper 20 ms and the Compose clock 100 ms, then sleeps 5
            // ms of real time so work on other threads, such as network calls, can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(5)
        }
    }

    @Test
    fun moviePlaysTheStubStreamWithItsSubtitlesFromItsResumePosition() {
        // Clearing the log first means the path checks see only this test's requests.
        stubRequests(clear = true)
        compose.show { PlayerScreen(MediaItem(1001, "A Última Fronteira"), null, null, null, null, {}, { _, _, _ -> }) }
        val media = "/player/media/movie-1001"
        // With no decoder here, the playlist and its segment are fetched and then playback fails.
        play { player().playerError != null }
        assertTrue(paths().containsAll(listOf("$media/index.m3u8", "$media/seg0.ts")))
        // The player's item carries a local configuration, with the stream URI and its subtitles.
        val item = player().currentMediaItem!!.localConfiguration!!
        assertEquals("$stubBase$media/index.m3u8", item.uri.toString())
        assertEquals("$stubBase$media/pt.vtt", item.subtitleConfigurations.single().uri.toString())
        // 7_200_000 ms is a two-hour duration; 120_000 ms is the two-minute resume position.
        assertEquals(7_200_000L to 120_000L, player().duration to player().currentPosition)
    }

    @Test
    fun creditsOfferTheNextSeasonsFirstEpisodeWhoseIntroCanBeSkipped() {
        // Held in Compose state, so the callback's new episode recomposes PlayerScreen with it.
        var episode by mutableStateOf(Triple<Int, Int, String?>(1, 6, "Episódio 6"))
        compose.show {
            PlayerScreen(MediaItem(2003, "Reino das Águas", "tv"), episode.first, episode.second, episode.third, null, {}) { s, e, t ->
                episode = Triple(s, e, t)
            }
        }
        // Season 1 ends at episode 6 and the stub resumes it in the credits.
        play { shows("Próximo episódio") }
        // The two buttons are never shown together: in the credits only the next-episode button
        // appears.
        assertFalse(shows("Pular abertura"))
        compose.onNodeWithText("Próximo episódio").performClick()
        assertEquals(Triple(2, 1, "Episódio 1"), episode)
        // The stub resumes season 2's first episode in its intro (10 s to 40 s).
        play { shows("Pular abertura") }
        assertFalse(shows("Próximo episódio"))
        compose.onNodeWithText("Pular abertura").performClick()
        compose.waitForIdle()
        assertFalse(shows("Pular abertura"))
        // 40_000 ms is the intro's 40 s end, so the skip moved playback there.
        assertEquals(40_000L, player().currentPosition)
    }

    @Test
    fun closingSavesTheEpisodesProgressToPreferencesAndDatabase() {
        val user = storeSession()
        // The close callback sets this false, which removes PlayerScreen from the composition.
        var open by mutableStateOf(true)
        stubRequests(clear = true)
        compose.show {
            if (open) PlayerScreen(MediaItem(3001, "Lâmina do Vento", "tv", isAnime = true), 1, 3, "Episódio 3", user, { open = false }, { _, _, _ -> })
        }
        play { "/player/media/tv-3001-1-3/index.m3u8" in paths() }
        // Because the item is marked as anime, the player API request carries anime=true in its
        // query.
        assertTrue(requests().single { it.getString("path") == "/player/api/tv/3001/1/3" }.getString("query").contains("anime=true"))
        compose.onNodeWithText("Fechar").performClick()
        compose.waitForIdle()

        val prefs = UserPreferences(ApplicationProvider.getApplicationContext())
        // Episode progress is keyed by season and episode joined with an underscore, here season
        // 1, episode 3.
        val saved = prefs.getSeriesEpisodesProgress(3001).getValue("1_3")
        // 600 s is before the credits (1300 s), so not yet watched.
        assertEquals(600 to false, saved.progressSeconds to saved.isCompleted)
        assertEquals(1 to 3, prefs.getLastWatchedEpisode(3001))
        // The database URL comes from a system property; the credentials are fixed.
        DriverManager.getConnection(System.getProperty("criaflix.db.url"), "criaflix", "criaflix").use { db ->
            fun row() = db.prepareStatement("SELECT season, episode, position_seconds FROM watch_progress WHERE user_id = ? AND tmdb_id = ?").run {
                setInt(1, user.id)
                setInt(2, 3001)
                executeQuery().let { if (it.next()) listOf(it.getInt(1), it.getInt(2), it.getInt(3)) else null }
            }
            // The database row is written after the close, not at once, so the test polls for up
            // to 10 s.
            compose.waitUntil(10_000) { row() != null }
            assertEquals(listOf(1, 3, 600), row())
            // The row is deleted so that later runs start with no stored progress for this series.
            db.prepareStatement("DELETE FROM watch_progress WHERE user_id = ? AND tmdb_id = ?").run {
                setInt(1, user.id)
                setInt(2, 3001)
                executeUpdate()
            }
        }
    }

    @Test
    fun apiFailureOpensTheWebPlayer() {
        stubRequests(clear = true)
        compose.show { PlayerScreen(MediaItem(1036, "Universo Paralelo"), null, null, null, null, {}, { _, _, _ -> }) }
        play { view(WebView::class.java) != null }
        // The fallback page is the stub's web player for the same movie, with server=vip.
        assertEquals("$stubBase/player/movie/1036?server=vip", shadowOf(view(WebView::class.java)).lastLoadedUrl)
        // The WebView appears only after the player API was tried.
        assertTrue("/player/api/movie/1036" in paths())
    }
}
