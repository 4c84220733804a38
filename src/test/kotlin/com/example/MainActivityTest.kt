/*
 * Checks the start path with no stored session: the splash text shows at once, and 1.5 s of test
 * time later the login screen's Entrar appears.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {
    /**
     * Empty rule, because the test launches the activity through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startsOnSplashThenLoginWithoutSession() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Carregando catálogo oficial...").assertExists()
            compose.mainClock.advanceTimeBy(1_500)
            compose.waitForText("Entrar")
        }
    }
}
