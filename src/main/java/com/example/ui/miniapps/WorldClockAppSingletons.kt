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
internal val worldClockTitle: @Composable () -> Unit = {
    Text("World Clock")
}

/** Cached composable: world-clock `TopAppBar` navigation icon (`WorldClockApp.kt`). */
internal val worldClockBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/** Cached composable: icon of the world-clock add-clock action button (`WorldClockApp.kt`). */
internal val worldClockAddIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Add Clock")
}

/** Cached composable: world-clock `TopAppBar` action slot (`WorldClockApp.kt`). */
internal val worldClockActions: @Composable RowScope.() -> Unit = {
    IconButton(onClick = { }, content = worldClockAddIcon)
}
