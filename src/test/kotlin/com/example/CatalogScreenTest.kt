/*
 * Sets CatalogScreen directly as the activity's content and drives it against the stub. The tests
 * cover the sort and genre chips, page appending by scroll and by button, and a late page being
 * dropped. Each test first clears TmdbClient's memory caches so its pages really reach the stub
 * and show up in its log.
 */
package com.example

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient
import com.example.ui.screens.CatalogScreen
import com.example.ui.theme.MyApplicationTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI

/** The short window leaves the grid less than a row high, so only what is scrolled to composes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h300dp-land")
class CatalogScreenTest {
    /**
     * The activity launched by the rule is only a host. setContent replaces whatever it showed
     * with the screen under test.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts logged requests whose query string ends in page=N, e.g. page=2 for the second page.
     */
    private fun requestsOfPage(page: Int) = countStubRequests { it.getString("query").endsWith("page=$page") }

    @Test
    fun catalogFollowsChipAndSortAndAppendsPages() {
        TmdbClient.clearMemoryCaches()
        var clicked: MediaItem? = null
        compose.runOnUiThread { compose.activity.setContent { MyApplicationTheme { CatalogScreen("Catálogo de Filmes", "movie") { clicked = it } } } }
        compose.waitForText("O Quarto Escuro")
        compose.onNodeWithText("Melhor Avaliados").performClick()
        compose.waitForText("O Mágico de Olinda")
        compose.onNodeWithText("10 títulos disponíveis").assertExists()
        // Cleared once the rated first page is shown, so requestsOfPage counts only pages fetched
        // by scrolling or by the button.
        stubRequests(clear = true)

        // A row near the end of the page loads the next one.
        val grid = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Index 5 lies in the later half of the ten-card first page. Reaching it must fetch page 2
        // exactly once.
        grid.performScrollToIndex(5)
        compose.waitForText("20 títulos disponíveis")
        assertEquals(1, requestsOfPage(2))

        // Scrolled to the button alone, with no card near the end in view, the button loads page 3.
        grid.performScrollToIndex(20)
        compose.onNodeWithText("Carregar Mais Títulos (Página 3)").performClick()
        compose.waitForText("30 títulos disponíveis")
        assertEquals(1, requestsOfPage(3))

        // The genre chip starts over with the comedies, still by rating.
        compose.onNodeWithText("Comédia").performClick()
        // The genre reload starts again from the first page, with 6 results. Scrolling back to
        // index 0 brings those cards into composition.
        compose.waitForText("6 títulos disponíveis")
        grid.performScrollToIndex(0)
        compose.onNodeWithText("O Detetive Cansado").assertExists()
        compose.onNodeWithText("Pequenos Gigantes").performClick()
        // The handler receives the tapped MediaItem. Pequenos Gigantes is expected to carry id
        // 1034.
        assertEquals(1034, clicked?.id)
    }

    @Test
    fun pageArrivingAfterTheChipChangedIsDropped() {
        TmdbClient.clearMemoryCaches()
        compose.runOnUiThread { compose.activity.setContent { MyApplicationTheme { CatalogScreen("Catálogo de Filmes", "movie") {} } } }
        compose.waitForText("10 títulos disponíveis")
        // Asks the stub to hold responses to requests matching page=2 for 1500 ms, so page 2
        // arrives after the chip has changed.
        URI("$stubBase/__delay?match=page%3D2&ms=1500").toURL().readText()
        val grid = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Index 10 is the button that follows the ten first-page cards.
        grid.performScrollToIndex(10)
        compose.onNodeWithText("Carregar Mais Títulos (Página 2)").performClick()
        compose.onNodeWithText("Comédia").performClick()
        compose.waitForText("6 títulos disponíveis")
        // The real-time sleep outlasts the stub's 1500 ms hold, so the late page has landed. The
        // count must still read 6, meaning it was not appended to the comedies.
        Thread.sleep(2000)
        compose.waitForIdle()
        compose.onNodeWithText("6 títulos disponíveis").assertExists()
    }
}
