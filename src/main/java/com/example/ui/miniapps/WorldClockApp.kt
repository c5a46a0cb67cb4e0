/*
 * Shows a fixed list of cities, each with its current HH:mm time. A one-second ticker updates the
 * times and lasts as long as the screen stays composed.
 */
package com.example.ui.miniapps

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay

/**
 * Each entry pairs a shown city name with the zone id passed to TimeZone.getTimeZone.
 */
private val clocks = listOf(
    WorldClockEntry("New York", "America/New_York"),
    WorldClockEntry("London", "Europe/London"),
    WorldClockEntry("Tokyo", "Asia/Tokyo"),
    WorldClockEntry("Sydney", "Australia/Sydney")
)

@Composable
fun WorldClockApp(onBack: () -> Unit) {
    // Changing this value recomposes the rows, which is what moves the shown times.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticks while the screen is composed, so each shown time stays current.
    LaunchedEffect(Unit) {
        while (true) {
            // Each tick waits a second after the last one, so a new minute can appear up to about
            // a second late.
            delay(1000)
            now = System.currentTimeMillis()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = worldClockTitle,
                navigationIcon = { IconButton(onClick = onBack, content = worldClockBackIcon) },
                actions = worldClockActions
            )
        }
    ) { p ->
        LazyColumn(Modifier.fillMaxSize().padding(p)) {
            // Each row's formatter gets that row's zone, so one instant prints differently per
            // city. HH is the 24-hour clock, e.g. 15:05 rather than 3:05.
            items(clocks) { clock ->
                val format = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone(clock.timeZoneId) }
                ListItem(
                    headlineContent = { Text(clock.cityName) },
                    supportingContent = { Text(clock.timeZoneId) },
                    trailingContent = { Text(format.format(Date(now)), style = MaterialTheme.typography.titleLarge) }
                )
            }
        }
    }
}
