/*
 * Exercises the live channels list and the live player against the stub. In @Before, each test
 * stores a session, opens MainActivity past the splash and chooses Canais. Once TV Aurora shows,
 * it clears the stub log so the test sees only its own requests. @After closes the scenario.
 * requests filters the log by exact path. awaitRequest polls for such a request while stepping the
 * main looper, which the player's fake clock runs on.
 */
package com.example

import android.os.Looper
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The live channels screen and the live player, reached through the sidebar's "Canais". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LiveChannelsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Assigned in openChannels and closed in close, so each test owns one activity.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun openChannels() {
        storeSession()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.mainClock.advanceTimeBy(1_500)
        compose.onNodeWithContentDescription("Canais").performClick()
        compose.waitForText("TV Aurora")
        stubRequests(clear = true)
    }

    @After
    fun close() = scenario.close()

    /**
     * Matches the path exactly. The query string is checked separately, as the server-change test
     * does.
     */
    private fun requests(path: String): List<JSONObject> =
        stubRequests().let { log -> (0 until log.length()).map { log.getJSONObject(it) }.filter { it.getString("path") == path } }

    /** Waits, running ExoPlayer's fake clock, for the stub to see a request to [path]; returns the last. */
    private fun awaitRequest(path: String): JSONObject {
        compose.waitUntil(15_000) {
            // Each poll advances the main looper by 20 ms of fake time, letting the player's
            // scheduled work issue its requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            requests(path).isNotEmpty()
        }
        // Returns the most recent request for that path.
        return requests(path).last()
    }

    private fun absent(text: String) = compose.onNodeWithText(text).assertDoesNotExist()
    /**
     * Counts every node containing the text, unmerged, so text nested inside a merged card still
     * counts once per occurrence.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().size

    @Test
    fun listsCategoryChannelsSearchAndSports() {
        // The first category is chosen on entry.
        compose.onNodeWithText("Canal Sol").assertExists()
        // Channels of other categories, such as News 24, stay hidden until their category is
        // chosen.
        absent("News 24")
        compose.onNodeWithText("Filmes e Séries").performClick()
        compose.waitForText("Série Mania")
        absent("TV Aurora")
        // Série Mania's guide has one programme, so it is both the current and the next one.
        assertEquals(2, count("Episódio Duplo"))

        // Searching "sol" must hide Cine Max. Clearing the field must bring it back.
        compose.onNode(hasSetTextAction()).performTextInput("sol")
        compose.waitForText("Canal Sol")
        absent("Cine Max")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitForText("Cine Max")

        compose.waitForText("Mar FC x Serra EC")
        compose.onNodeWithText("Aurora FC x Sol EC").assertExists()
        // "Em breve" is scrolled into view before the click. Choosing it must drop the match
        // already listed (Aurora FC x Sol EC) and keep the upcoming one.
        compose.onNodeWithText("Em breve").performScrollTo().performClick()
        compose.waitUntil(10_000) { count("Aurora FC x Sol EC") == 0 }
        compose.onNodeWithText("Mar FC x Serra EC").assertExists()
    }

    @Test
    fun channelPlaysOfficialStreamAndChangesServer() {
        // Canal Sol's official stream carries a ClearKey.
        compose.onNodeWithText("Canal Sol").performClick()
        // The channel's API is fetched first, then its principal playlist.
        awaitRequest("/stream/api/channels/canal-sol")
        awaitRequest("/stream/media/live-canal-sol-principal/index.m3u8")
        compose.waitForText("Servidores")
        // Choosing Reserva HD must query the API again with embed=reserva, then load the reserve
        // playlist.
        compose.onNodeWithText("Reserva HD").performClick()
        awaitRequest("/stream/media/live-canal-sol-reserva/index.m3u8")
        assertEquals("embed=reserva", requests("/stream/api/channels/canal-sol").last().getString("query"))
    }

    @Test
    fun channelWithoutOfficialStreamResolvesThroughEmbed() {
        compose.onNodeWithText("Rede Mar").performClick()
        // Rede Mar has no official stream, so the player must request the playlist the embed
        // resolver found.
        val media = awaitRequest("/media/embed-rede-mar/index.m3u8")
        // Played with the referer of the page the stream was found on and the resolver's user agent.
        assertTrue(media.toString(), media.getString("referer").endsWith("rede-mar.html"))
        assertTrue(media.toString(), media.getString("user_agent").endsWith("CriaFlixTV"))
    }

    @Test
    fun sportNotBegunShowsItsMessage() {
        // Sports sit lower in the list, so the match is scrolled into view before clicking.
        compose.onNodeWithText("Mar FC x Serra EC").performScrollTo().performClick()
        compose.waitForText("A transmissão começa às", substring = true)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun upDownStepsThroughTheListAndBackCloses() {
        compose.onNodeWithText("TV Aurora").performClick()
        compose.waitForText("Servidores")
        // Down moves from TV Aurora to Canal Sol and fetches its API. Two Up presses must bring TV
        // Aurora back.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        awaitRequest("/stream/api/channels/canal-sol")
        compose.waitForText("Canal Sol")
        absent("TV Aurora")
        compose.onRoot().performKeyInput { pressKey(Key.DirectionUp); pressKey(Key.DirectionUp) }
        compose.waitForText("TV Aurora")
        // Back must close the player and return to the list titled Canais ao Vivo.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Canais ao Vivo")
    }
}
