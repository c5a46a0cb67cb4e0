/*
 * Drives three tools through MainActivity end to end: Sticky Notes, World Clock and Browser. Taps
 * go through semantics nodes. The browser test calls the shadow WebView's own clients to play page
 * events, then checks what the UI shows and which calls reached the WebView.
 */
package com.example

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// NATIVE graphics, so that text takes its real width and a tap lands where a person's would.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MiniAppsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Taps the index-th clickable node in tree order, so the indices below depend on the current
     * layout.
     */
    private fun clickable(index: Int) = rule.onAllNodes(hasClickAction())[index].performClick()

    @Test
    fun stickyNotes() {
        rule.onNodeWithText("Sticky Notes").performClick()
        clickable(1) // the add button
        rule.onNode(hasSetTextAction()).performTextInput("Buy milk")
        clickable(4) // the pink swatch, after the text, back and delete
        clickable(1)
        val card = rule.onNodeWithText("Buy milk").captureToImage().asAndroidBitmap()
        // A pixel 4px in from the left, half way down the captured note, must be the chosen swatch
        // colour.
        assertEquals(0xFFFFB3BA.toInt(), card.getPixel(4, card.height / 2))
        rule.onNodeWithText("Buy milk").performClick()
        clickable(2) // delete
        rule.onNodeWithText("Buy milk").assertDoesNotExist()
        // With the note deleted, the first clickable node leads back to the home list, where World
        // Clock shows.
        clickable(0)
        rule.onNodeWithText("World Clock").assertExists()
    }

    @Test
    fun worldClockShowsEachZonesTime() {
        rule.onNodeWithText("World Clock").performClick()
        for (zone in listOf("Asia/Tokyo", "America/New_York")) {
            // Uses the same pattern and zone as WorldClockApp, so the expected string matches the
            // row's text.
            val format = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone(zone) }
            rule.onNodeWithText(zone).assertExists()
            rule.onNodeWithText(format.format(Date())).assertExists()
        }
    }

    private fun shownWebView(): WebView {
        // Depth-first search of the view tree for the first WebView.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Waits for pending composition, so the current tab's AndroidView is attached before the
        // search.
        rule.waitForIdle()
        return find(rule.activity.window.decorView)!!
    }

    private fun go(address: String) {
        // Replaces the field's text and fires its Go action, which runs load in BrowserApp.
        rule.onNode(hasSetTextAction()).performTextReplacement(address)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    fun browserTabs() {
        rule.onNodeWithText("Browser").performClick()
        go("example.com")
        val first = shownWebView()
        assertEquals("https://example.com", shadowOf(first).lastLoadedUrl)
        // Plays a page start through the tab's own client, which turns isLoading on and changes
        // the url.
        shadowOf(first).webViewClient.onPageStarted(first, "https://example.com/next", null)
        shadowOf(first).webChromeClient.onProgressChanged(first, 40)
        // A WebView progress of 40 shows as 0.4 on a 0 to 1 bar.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.4f, 0f..1f))).assertExists()
        // canGoBack is set before onPageFinished, because that callback is where the tab reads it.
        shadowOf(first).setCanGoBack(true)
        shadowOf(first).webViewClient.onPageFinished(first, "https://example.com/next")
        rule.onNodeWithText("https://example.com/next").assertExists()
        rule.onNodeWithContentDescription("Go back").performClick()
        // The enabled back button reaches the WebView exactly once.
        assertEquals(1, shadowOf(first).goBackInvocations)
        shadowOf(first).webChromeClient.onReceivedTitle(first, "Example")
        // The first tab is titled Example so its chip can be found later. The new tab opens and
        // becomes current.
        rule.onNodeWithContentDescription("New tab").performClick()
        go("http://example.org")
        val second = shownWebView()
        // The address already has a scheme, so it is loaded unchanged.
        assertEquals("http://example.org", shadowOf(second).lastLoadedUrl)
        rule.onNodeWithText("Desktop").performClick()
        // Desktop mode applies only to the current tab.
        assertTrue(second.settings.userAgentString.contains("X11"))
        rule.onAllNodesWithText("Example")[0].performClick()
        // Going back to the first tab re-attaches its original WebView rather than a new one.
        // orEmpty below treats a null agent as the default.
        assertEquals(first, shownWebView())
        assertTrue(!first.settings.userAgentString.orEmpty().contains("X11"))
        // The second tab never finished a page, so its chip still carries the title New Tab.
        rule.onNodeWithContentDescription("Close New Tab").performClick()
        rule.onNodeWithText("New Tab").assertDoesNotExist()
    }
}
