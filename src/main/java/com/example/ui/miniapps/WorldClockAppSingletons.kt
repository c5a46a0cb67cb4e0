package com.example.ui.miniapps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Cached composable: world-clock `TopAppBar` title slot (`WorldClockApp.kt`). */
internal val lambda1907550940: @Composable () -> Unit = {
    Text("World Clock")
}

/** Cached composable: world-clock `TopAppBar` navigation icon (`WorldClockApp.kt`). */
internal val lambdaNeg281341317: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/** Cached composable: icon of the world-clock add-clock action button (`WorldClockApp.kt`). */
internal val lambdaNeg888032246: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Add Clock")
}

/** Cached composable: world-clock `TopAppBar` action slot (`WorldClockApp.kt`). */
internal val lambda1857703431: @Composable RowScope.() -> Unit = {
    IconButton(onClick = { }, content = lambdaNeg888032246)
}
