/*
 * Keeps one browser tab's state in Compose observable properties, so composables that read the
 * URL, title, navigation flags, load progress or desktop mode recompose when these change.
 */
package com.example.ui.miniapps

import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class BrowserTab(val id: Int, initialUrl: String, title: String = "New Tab") {
    /**
     * A plain field rather than Compose state, so assigning it triggers no recomposition; it
     * starts null.
     */
    var webView: WebView? = null
    var url by mutableStateOf(initialUrl)
    var title by mutableStateOf(title)
    var canGoBack by mutableStateOf(false)
    var canGoForward by mutableStateOf(false)
    var isLoading by mutableStateOf(false)
    var progress by mutableStateOf(0f)
    var isDesktopMode by mutableStateOf(false)
}
