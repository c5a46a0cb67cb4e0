/*
 * Checks the Stan AI tool from the home screen: typed commands and their replies, a calc error,
 * the search intent, opening apps by label, and that theme and icon-shape choices saved by Stan
 * apply once back at home.
 */
package com.example

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class StanAIScreenTest {
    /**
     * The app is installed before the rule starts the activity, because the view model reads
     * installed apps once when it is created.
     */
    init {
        installApp("org.alpha", "Alpha")
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Types into the one text field and taps the Send button.
     */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * Uses a substring match, so a reply only needs to contain the text.
     */
    private fun reply(text: String) = rule.onNodeWithText(text, substring = true).assertExists()

    private fun openStan() = rule.onNodeWithText("Stan AI").performClick()

    @Test
    fun answersCommands() {
        openStan()
        send("help")
        reply("- /clear: Clear history")
        send("calc 5 + 3")
        reply("5 + 3 = 8.0")
        send("/time")
        reply("The current time is")
        send("/date")
        reply("Today is")
        send("/clear")
        reply("History cleared.")
        // The cleared history no longer holds the earlier calc reply.
        rule.onNodeWithText("5 + 3 = 8.0").assertDoesNotExist()
        send("dance")
        reply("I didn't understand that command. Type /help for options.")
    }

    @Test
    fun calcErrorAndSearchIntent() {
        openStan()
        send("calc five")
        reply("Could not parse math expression.")
        send("calc 2 + 3 * 4")
        // Only checks that the reply is not 2 + 3 = 5.0, so the whole expression must be used; the
        // exact result is not fixed here.
        rule.onNodeWithText("= 5.0", substring = true).assertDoesNotExist()
        send("search Cats & dogs")
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The query reaches the url lower-cased, with the space as %20 and & as %26.
        assertEquals("https://www.google.com/search?q=cats%20%26%20dogs", intent.dataString)
    }

    @Test
    fun opensAppsByLabel() {
        openStan()
        // Upper-case input still launches Alpha, so label matching ignores case.
        send("ALPHA")
        assertEquals("org.alpha", shadowOf(rule.activity).nextStartedActivity.component?.packageName)
        // With the launcher activity removed, the next launch fails and Stan reports it.
        shadowOf(rule.activity.packageManager).removeActivity(ComponentName("org.alpha", "org.alpha.Main"))
        send("alpha")
        reply("Couldn't launch Alpha.")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savedThemeAndShapeAreFollowedAtHome() {
        openStan()
        send("enable dark mode")
        send("change icon shape to blob")
        reply("Unknown shape. Try: circle, squircle, square, teardrop.")
        send("change icon shape to square")
        reply("Icon shape changed to Square")
        // This is the same file and key that HomeScreen reads for the theme.
        val prefs = rule.activity.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE)
        assertEquals("Dark", prefs.getString("dark_theme", null))
        // Back closes Stan, which changes open and makes HomeScreen read prefs again.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The dark scheme's background, and the red icon filling its square to the corner.
        assertTrue(Color.red(rule.onRoot().captureToImage().asAndroidBitmap().getPixel(2, 2)) < 64)
        // useUnmergedTree is needed because the clickable row merges its children. The top-left
        // pixel is red only because a square clip keeps that corner, where a circle would cut it
        // away.
        assertEquals(Color.RED, rule.onNodeWithContentDescription("Alpha", useUnmergedTree = true).captureToImage().asAndroidBitmap().getPixel(0, 0))
    }
}
