/*
 * Drives whole flows through the real MainActivity, backed by the stub server and the seeded
 * database. Tests that need a signed-in user write the session with storeSession before launching,
 * because the app chooses between login and the dashboard from what is stored when it starts.
 * launch advances the test clock past the splash. dashboard waits for the sidebar's Início item
 * and can then open a destination. Several tests launch twice to check what carries over a restart
 * or a session swap.
 */
package com.example

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.data.model.MediaItem
import com.example.data.network.NeonDbClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Login, profile, the expiry and exit dialogs, My List and search, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AccountScreensTest {
    /**
     * Empty rule: each test starts the activity itself through ActivityScenario, sometimes twice,
     * and the rule only finds and drives nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** Launches the app past the splash. */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { compose.mainClock.advanceTimeBy(1_500) }

    /** Waits for the dashboard (its sidebar) and opens a destination when one is given. */
    private fun dashboard(destination: String? = null) {
        // Waits on the sidebar's content description rather than on screen text, so it works
        // whichever destination shows first. The 15 s limit covers network and database round
        // trips.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Início").fetchSemanticsNodes().isNotEmpty() }
        destination?.let { compose.onNodeWithContentDescription(it).performClick() }
    }

    @Test
    fun loginRefusesBadInputThenKeepsSessionAcrossRestart() {
        launch().use {
            compose.waitForText("Entrar")
            compose.onNodeWithText("Entrar").performClick()
            // Checked without waiting: empty fields are refused at once. The wrong password below
            // needs waitForText because that answer comes from the database.
            compose.onNodeWithText("Preencha usuário e senha").assertExists()
            compose.onNodeWithText("Usuário").performTextInput("demo")
            compose.onNodeWithText("Senha").performTextInput("errada")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("Usuário ou senha inválidos")
            // Cleared first because performTextInput appends, which would submit "errada" followed
            // by "criaflix123".
            compose.onNodeWithText("Senha").performTextClearance()
            compose.onNodeWithText("Senha").performTextInput("criaflix123")
            compose.onNodeWithText("Entrar").performClick()
            dashboard()
        }
        // A second launch with no new login must land straight on the dashboard, which shows the
        // successful login stored the session.
        launch().use { dashboard() }
    }

    @Test
    fun profileShowsExpiryAndLogoutReturnsToLogin() {
        // The expected texts come from the returned UserSession's own properties rather than fixed
        // strings, so they follow whatever expiry the seed holds.
        val user = storeSession()
        launch().use {
            dashboard("Perfil")
            compose.waitForText("Demo CriaFlix")
            compose.onNodeWithText(user.expirationStatusText).assertExists()
            compose.onNodeWithText("Válido até: ${user.formattedExpirationDate}").assertExists()
            compose.onNodeWithText("Sair da conta").performClick()
            compose.waitForText("Entrar")
        }
    }

    @Test
    fun expiryModalShowsOnlyForSubscriptionEndingSoon() {
        // The seeded user "expira" should trigger the modal at start. substring is needed because
        // the status text sits inside a longer message.
        val expiring = storeSession("expira", "expira123")
        launch().use {
            compose.waitForText("Sua assinatura está acabando")
            compose.onNodeWithText(expiring.expirationStatusText, substring = true).assertExists()
            compose.onNodeWithText("Entendi").performClick()
            compose.onNodeWithText("Sua assinatura está acabando").assertDoesNotExist()
        }
        // Replaces the stored session with the demo user. The test expects the demo user's expiry
        // to raise no modal on the second launch.
        storeSession()
        launch().use {
            dashboard()
            compose.onNodeWithText("Sua assinatura está acabando").assertDoesNotExist()
        }
    }

    @Test
    fun backAtHomeAsksToExitAndConfirmingFinishes() {
        storeSession()
        launch().use { scenario ->
            dashboard()
            // Dispatches back on the activity's own thread, as a system back key would reach its
            // OnBackPressedDispatcher.
            val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
            back()
            // First round: Cancelar must dismiss the dialog and leave the app running.
            compose.onNodeWithText("Cancelar").performClick()
            compose.onNodeWithText("Sair do CriaFlix?").assertDoesNotExist()
            back()
            var finishing = false
            // Second round: the dialog must already focus Sair, so a remote's centre key would
            // confirm. The click must then leave the activity finishing.
            compose.onNodeWithText("Sair").assertIsFocused().performClick()
            scenario.onActivity { finishing = it.isFinishing }
            assertTrue(finishing)
        }
    }

    @Test
    fun myListShowsAddedTitleAndEmptyMessage() {
        val user = storeSession()
        val added = MediaItem(id = 1035, title = "O Quarto Escuro", posterPath = "/p1035.png")
        // Added on top of the demo user's seeded list. The "2 títulos salvos" text expects exactly
        // one title there already.
        runBlocking { NeonDbClient.addToMyList(user.id, added).getOrThrow() }
        try {
            launch().use {
                dashboard("Minha Lista")
                compose.waitForText("2 títulos salvos")
            }
        } finally {
            // Runs even when the wait fails, so the shared database goes back to its seeded list
            // for later tests and runs.
            runBlocking { NeonDbClient.removeFromMyList(user.id, added).getOrThrow() }
        }
        // The "free" user's list is expected to be empty, so My List must show its empty message.
        storeSession("free", "free123")
        launch().use {
            dashboard("Minha Lista")
            compose.waitForText("Sua lista está vazia", substring = true)
        }
    }

    @Test
    fun searchSkipsBlankQueryAndShowsRankedResults() {
        storeSession()
        launch().use {
            dashboard("Pesquisar")
            // The log is cleared only after the dashboard has loaded, so the home's own requests
            // are not counted.
            stubRequests(clear = true)
            compose.onNode(hasSetTextAction()).performTextInput("   ")
            // One second of test time is well past the 400 ms debounce. A blank query that was not
            // skipped would already have reached the stub.
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText("Digite para buscar filmes e séries").assertExists()
            val log = stubRequests()
            // No logged path may contain "search".
            assertFalse((0 until log.length()).any { "search" in log.getJSONObject(it).getString("path") })

            compose.onNode(hasSetTextAction()).performTextInput("detetive")
            compose.mainClock.advanceTimeBy(1_000)
            compose.waitForText("O Detetive Cansado")
            // Titles starting with the query lead, by popularity; the one only containing it follows.
            val tops = listOf("Detetive Kitsune", "Detetives do Rio", "O Detetive Cansado")
                .map { compose.onAllNodesWithText(it).fetchSemanticsNodes().first().boundsInRoot.top }
            // Sorting the top edges and comparing them to the original order proves the three
            // titles run top to bottom as listed.
            assertEquals(tops.sorted(), tops)
        }
    }
}
