/*
 * Shows MediaDetailDialog inside the launched MainActivity on a 960×540 landscape screen, with a
 * session from storeSession and callbacks that record what would be played. The series test seeds
 * episode progress into UserPreferences before showing the dialog, then checks the labels built
 * from it, the resume button and switching seasons. The movie test toggles the user's list and
 * reads NeonDbClient after each toggle to confirm the change reached the database.
 */
package com.example.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.model.MediaItem
import com.example.data.model.TvEpisode
import com.example.data.network.NeonDbClient
import com.example.data.storage.UserPreferences
import com.example.storeSession
import com.example.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MediaDetailDialogTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun seriesListsSeasonsAndEpisodesWithSavedProgressAndPlaysOne() {
        val user = storeSession()
        UserPreferences(ApplicationProvider.getApplicationContext()).apply {
            // Episode 1 of season 2 is stored as fully watched; episode 3 stops at 600 s, which
            // the dialog shows as "Parou em 10:00".
            saveEpisodeWatchProgress(2003, 2, 1, 2520, 2520, true)
            saveEpisodeWatchProgress(2003, 2, 3, 600, 2520, false)
        }
        var played: Pair<MediaItem, TvEpisode>? = null
        // The episode callback stores the item and episode it receives, so the test can check
        // exactly what the dialog asked to play.
        compose.show { MediaDetailDialog(MediaItem(2003, "Reino das Águas", "tv"), user, {}, {}, { m, e -> played = m to e }, {}) }
        // Waiting for the season tabs makes sure the details have loaded before any episode row is
        // checked.
        compose.waitForText("Temporada 3")
        // The last watched season (2, eight episodes) is shown, with each episode's progress.
        compose.waitForText("E8 · Episódio 8")
        compose.onNodeWithText("Assistido").assertExists()
        compose.onNodeWithText("Parou em 10:00").assertExists()
        // The resume button names the partly watched episode 3, not the finished episode 1.
        compose.waitForText("Continuar T2:E3")
        compose.onNodeWithText("Continuar T2:E3").performClick()
        assertEquals(listOf(2, 3), played!!.second.let { listOf(it.seasonNumber, it.episodeNumber) })
        // The details, not the item handed in, are played: they carry the year.
        assertEquals("2021", played!!.first.year)

        compose.onNodeWithText("Temporada 3").performClick()
        // The tap reloads the list asynchronously, so the test polls until the season 2 row is
        // gone before looking for season 3's rows.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("E8 · Episódio 8").assertDoesNotExist() }.isSuccess }
        // On a 540dp-tall screen the fifth row can sit below the fold, so it is scrolled into view
        // before the tap.
        compose.onNodeWithText("E5 · Episódio 5").performScrollTo().performClick()
        assertEquals(listOf(3, 5), played!!.second.let { listOf(it.seasonNumber, it.episodeNumber) })
    }

    @Test
    fun moviePlaysAndTogglesTheUsersList() {
        val user = storeSession()
        val movie = MediaItem(1001, "A Última Fronteira")
        var played: MediaItem? = null
        compose.show { MediaDetailDialog(movie, user, {}, { played = it }, { _, _ -> }, {}) }
        // The button label appears only once the dialog has loaded, so the first tap waits for it.
        compose.waitForText("Minha Lista")
        compose.onNodeWithText("Minha Lista").performClick()
        compose.waitForText("Na Minha Lista")
        // The database is read after the label changes, so the label is known to match the stored
        // state.
        assertEquals(true, runBlocking { NeonDbClient.isInMyList(user.id, movie).getOrThrow() })
        compose.onNodeWithText("Na Minha Lista").performClick()
        compose.waitForText("Minha Lista")
        assertEquals(false, runBlocking { NeonDbClient.isInMyList(user.id, movie).getOrThrow() })
        // The movie's play callback is the second lambda, which receives the item alone.
        compose.onNodeWithText("Assistir").performClick()
        assertEquals(1001, played!!.id)
    }
}
