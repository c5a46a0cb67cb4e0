/*
 * Checks the home list with two fake apps: both show, a tap launches an app, a tool replaces the
 * list, and back returns to it.
 */
package com.example

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * The init block runs before the rule property is set up, so both apps exist when the view
     * model first reads the list.
     */
    init {
        installApp("org.alpha", "Alpha")
        installApp("org.beta", "Beta")
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsAppsAndMiniAppsAndOpensThem() {
        rule.onNodeWithText("Alpha").assertExists()
        rule.onNodeWithText("Beta").performClick()
        // Robolectric records the started intent instead of launching it, and its component names
        // Beta's package.
        assertEquals("org.beta", shadowOf(rule.activity).nextStartedActivity.component?.packageName)
        rule.onNodeWithText("Sticky Notes").performClick()
        rule.onNodeWithText("Alpha").assertDoesNotExist()
        // System back goes through HomeScreen's BackHandler, which closes the tool.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Alpha").assertExists()
    }
}
