/*
 * Runs a small tabbed web browser inside the launcher. As used here, each BrowserTab carries its
 * address, title, progress, loading, back, forward and desktop flags and, once shown, its own
 * WebView. The composable keeps the tab list and the current tab in remembered state. The WebView
 * clients write page events into their tab, while the toolbar, chips and progress bar read those
 * fields back. Typed addresses reach the current tab's WebView through load, and switching tabs
 * re-attaches the chosen tab's existing WebView instead of building a new one.
 */
package com.example.ui.miniapps

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Every new tab starts on this address, including the first one.
 */
private const val HOME_PAGE = "https://www.google.com"
/**
 * This agent is sent in place of the WebView's default while a tab is in desktop mode.
 */
private const val DESKTOP_USER_AGENT =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

@Composable
fun BrowserApp(onBack: () -> Unit) {
    // The next tab id starts at 1 because the first tab is created with id 0. Ids only increase,
    // so key(tab.id) tells every tab apart.
    var nextId by remember { mutableIntStateOf(1) }
    val tabs = remember { mutableStateListOf(BrowserTab(0, HOME_PAGE)) }
    // This holds the tab object itself, and tab below is a stable local copy for this composition.
    var current by remember { mutableStateOf(tabs[0]) }
    val tab = current
    // Follows the tab's url, so the field shows where each page really is.
    var address by remember(tab, tab.url) { mutableStateOf(tab.url) }
    val load = {
        val url = if ("://" in address) address.trim() else "https://" + address.trim()
        tab.url = url
        tab.webView?.loadUrl(url)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tab.title, maxLines = 1) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Back") } },
                actions = {
                    FilterChip(
                        selected = tab.isDesktopMode,
                        onClick = {
                            tab.isDesktopMode = !tab.isDesktopMode
                            tab.webView?.apply {
                                // Setting null restores the WebView's default agent, and reload
                                // fetches the page again with the new agent.
                                settings.userAgentString = if (tab.isDesktopMode) DESKTOP_USER_AGENT else null
                                reload()
                            }
                        },
                        label = { Text("Desktop") }
                    )
                }
            )
        }
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p)) {
            // The chip row scrolls sideways, so any number of tabs fits.
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                // tabs is a snapshot state list, so adding or closing a tab recomposes this row.
                tabs.forEach { t ->
                    FilterChip(
                        selected = t == tab,
                        onClick = { current = t },
                        label = { Text(t.title, Modifier.widthIn(max = 120.dp), maxLines = 1) },
                        modifier = Modifier.padding(start = 4.dp),
                        trailingIcon = {
                            if (tabs.size > 1) Icon(Icons.Filled.Close, "Close ${t.title}", Modifier.clickable {
                                // The close icon exists only while there is more than one tab, so
                                // the list never becomes empty and tabs.last() always has a tab to
                                // return. destroy releases the closed tab's WebView. Closing the
                                // current tab hands over to the last tab in the list.
                                tabs.remove(t)
                                t.webView?.destroy()
                                if (t == tab) current = tabs.last()
                            })
                        }
                    )
                }
                // Creates a tab on the home page with the next id, appends it and switches to it.
                // Its WebView is built when the tab first shows.
                IconButton(onClick = { BrowserTab(nextId++, HOME_PAGE).also { tabs += it; current = it } }) { Icon(Icons.Filled.Add, "New tab") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back and forward enabled flags are set only in onPageFinished, so they
                // reflect the last finished page.
                IconButton(onClick = { tab.webView?.goBack() }, enabled = tab.canGoBack) { Icon(Icons.Filled.ArrowBack, "Go back") }
                IconButton(onClick = { tab.webView?.goForward() }, enabled = tab.canGoForward) { Icon(Icons.Filled.ArrowForward, "Go forward") }
                OutlinedTextField(
                    value = address, onValueChange = { address = it }, modifier = Modifier.weight(1f), singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go), keyboardActions = KeyboardActions(onGo = { load() })
                )
            }
            // The bar shows only between onPageStarted and onPageFinished, with progress running
            // from 0 to 1.
            if (tab.isLoading) LinearProgressIndicator(progress = { tab.progress }, modifier = Modifier.fillMaxWidth())
            // Each tab keeps its own WebView, so a page stays loaded while another tab shows.
            key(tab.id) {
                // factory runs once per key. A tab that already has a WebView gets it back after
                // it is removed from its previous parent, because a View can have only one parent
                // and adding it again would throw.
                AndroidView(factory = { context ->
                    tab.webView?.also { (it.parent as? ViewGroup)?.removeView(it) } ?: WebView(context).also {
                        // Pages may run JavaScript; the other settings keep the WebView defaults.
                        it.settings.javaScriptEnabled = true
                        // The clients capture this tab, so events from a WebView write only into
                        // the tab that owns it.
                        it.webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                                tab.isLoading = true
                                // Keeps tab.url in step with link taps and redirects as well as
                                // typed addresses.
                                tab.url = url
                            }

                            override fun onPageFinished(view: WebView, url: String) {
                                tab.isLoading = false
                                tab.url = url
                                // Falls back to the url when the page has no title.
                                // onReceivedTitle may replace it later.
                                tab.title = view.title ?: url
                                tab.canGoBack = view.canGoBack()
                                tab.canGoForward = view.canGoForward()
                            }
                        }
                        it.webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView, newProgress: Int) {
                                // The WebView reports 0 to 100, so 40 becomes 0.4f for the
                                // progress bar.
                                tab.progress = newProgress / 100f
                            }

                            override fun onReceivedTitle(view: WebView, title: String) {
                                tab.title = title
                            }
                        }
                        // The view is stored on the tab before loading, so later compositions and
                        // the close handler reach this same view.
                        tab.webView = it
                        // Loads the tab's stored url: HOME_PAGE for a new tab, or whatever load
                        // saved before the view existed.
                        it.loadUrl(tab.url)
                    }
                }, modifier = Modifier.fillMaxSize())
            }
        }
    }
}
