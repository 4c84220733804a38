package com.example

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.UserSession
import com.example.data.network.NeonDbClient
import com.example.data.storage.UserPreferences
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import java.net.URI

/** The stub server's address, taken from the TMDB setting that the build points at it. */
val stubBase: String = URI(System.getProperty("criaflix.tmdb.url")).let { "${it.scheme}://${it.authority}" }

/** The requests the stub server has seen (path, query, referer, user_agent); clear empties its log. */
fun stubRequests(clear: Boolean = false): JSONArray =
    JSONArray(URI("$stubBase/__log" + if (clear) "?clear=1" else "").toURL().readText())

/** Logs a seeded user in through the database and stores the session, as LoginScreen's caller does. */
fun storeSession(username: String = "demo", password: String = "criaflix123"): UserSession {
    val user = runBlocking { NeonDbClient.login(username, password).getOrThrow() }
    UserPreferences(ApplicationProvider.getApplicationContext()).saveUserSession(user)
    return user
}

/** Waits, in real time while the test clock runs, until some node shows the text. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
