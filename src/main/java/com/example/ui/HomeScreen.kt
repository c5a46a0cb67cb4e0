/*
 * Draws the launcher's home list and swaps the whole screen for a mini app when one is chosen. A
 * single saveable string, open, decides what shows: null gives the installed apps followed by the
 * built-in tools, and a tool's name shows that tool. The tool's back callback and the system back
 * both reset open to null. Theme and icon shape come from the launcher_prefs SharedPreferences and
 * are re-read each time open changes, so choices saved while a tool was open apply on return.
 */
package com.example.ui

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.example.LauncherViewModel
import com.example.ui.miniapps.BrowserApp
import com.example.ui.miniapps.StickyNotesApp
import com.example.ui.miniapps.ToolItem
import com.example.ui.miniapps.VaultApp
import com.example.ui.miniapps.WorldClockApp

/**
 * These are the built-in tools listed after the installed apps. Each name is also the key that
 * HomeScreen matches in its when, so renaming one here needs the same change there.
 */
private val tools = listOf(
    ToolItem("Stan AI", Icons.Filled.Face, Color(0xFF6200EE), "Ask or command"),
    ToolItem("Sticky Notes", Icons.Filled.Edit, Color(0xFFF9A825), "Quick notes"),
    ToolItem("World Clock", Icons.Filled.DateRange, Color(0xFF018786), "Time around the world"),
    ToolItem("Browser", Icons.Filled.Search, Color(0xFF1565C0), "Tabs and desktop mode"),
    ToolItem("Vault", Icons.Filled.Lock, Color(0xFFC62828), "Hidden photos")
)

@Composable
fun HomeScreen(viewModel: LauncherViewModel) {
    val context = LocalContext.current
    // rememberSaveable keeps the open tool across configuration changes, and null means the home
    // list.
    var open by rememberSaveable { mutableStateOf<String?>(null) }
    // Read again whenever a mini app opens or closes, so settings that Stan AI saved show at home.
    val prefs = remember(open) { context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).all }
    // Any value other than the exact strings Dark or Light, including a missing key, follows the
    // system setting.
    val dark = when (prefs["dark_theme"]) { "Dark" -> true; "Light" -> false; else -> isSystemInDarkTheme() }
    // RoundedCornerShape with Int arguments takes percentages, so 30 rounds each corner by 30% of
    // the shorter side. The Teardrop arguments run topStart, topEnd, bottomEnd, bottomStart, which
    // leaves only the bottom-end corner square. An unknown or missing value falls back to a
    // circle.
    val iconShape = when (prefs["icon_shape"]) {
        "Squircle" -> RoundedCornerShape(30)
        "Square" -> RectangleShape
        "Teardrop" -> RoundedCornerShape(50, 50, 0, 50)
        else -> CircleShape
    }
    // This callback is shared by each mini app's back button and by BackHandler. Returning to null
    // also makes prefs be read again.
    val back = { open = null }
    // The flow is collected as Compose state, so the list recomposes if the flow holds a new list.
    val apps by viewModel.installedApps.collectAsState()

    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        // BackHandler is enabled only while a tool is open, so back on the home list is left to
        // the activity's default handling. Stan AI gets no back callback, so this handler is its
        // way home.
        BackHandler(open != null, back)
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The else branch covers null and any name that matches no tool, so an unknown saved
            // value shows the home list.
            when (open) {
                "Stan AI" -> StanAIScreen(viewModel)
                "Sticky Notes" -> StickyNotesApp(back)
                "World Clock" -> WorldClockApp(back)
                "Browser" -> BrowserApp(back)
                "Vault" -> VaultApp(back)
                else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp, 48.dp, 16.dp, 16.dp)) {
                    // Installed apps come first and the tools after them. The Column's padding
                    // runs start, top, end, bottom, so the list starts 48dp from the top.
                    apps.forEach { app ->
                        val icon = remember(app.packageName) {
                            // Keyed by package name, the decoded bitmap is kept across
                            // recompositions, so each icon is loaded and scaled once rather than
                            // on every recomposition.
                            val pm = context.packageManager
                            // An app removed since the list was read has no icon of its own left.
                            val drawable = try { pm.getApplicationIcon(app.packageName) } catch (e: PackageManager.NameNotFoundException) { pm.defaultActivityIcon }
                            // toBitmap scales the drawable to 96x96 pixels whatever its own size,
                            // and asImageBitmap wraps it for Compose's Image.
                            drawable.toBitmap(96, 96).asImageBitmap()
                        }
                        // getLaunchIntentForPackage returns null for a package with no launch
                        // intent, and the tap then does nothing.
                        Row(
                            Modifier.fillMaxWidth().clickable { context.packageManager.getLaunchIntentForPackage(app.packageName)?.let(context::startActivity) }.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The clip applies the shape from prefs, so a Square or Squircle
                            // setting changes every app icon at once.
                            Image(icon, app.label, Modifier.size(40.dp).clip(iconShape))
                            Text(app.label, Modifier.padding(start = 16.dp), color = MaterialTheme.colorScheme.onBackground)
                        }
                    }
                    // Tools keep a fixed coloured circle whatever icon_shape says. Tapping one
                    // stores its name in open.
                    tools.forEach { tool ->
                        Row(Modifier.fillMaxWidth().clickable { open = tool.name }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The padding comes after the background, so the vector icon shrinks
                            // to 24dp (40 - 2 x 8) inside the 40dp circle.
                            Icon(tool.icon, null, Modifier.size(40.dp).background(tool.color, CircleShape).padding(8.dp), tint = Color.White)
                            Column(Modifier.padding(start = 16.dp)) {
                                Text(tool.name, color = MaterialTheme.colorScheme.onBackground)
                                // The second line uses the smaller bodySmall style and the muted
                                // onSurfaceVariant colour.
                                Text(tool.status, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}
