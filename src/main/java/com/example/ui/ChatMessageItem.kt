/*
 * Renders a single ChatMessage as a rounded, padded text bubble inside a full-width row.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The user's messages sit on the right in the primary colour, Stan's on the left.
@Composable
fun ChatMessageItem(message: ChatMessage) {
    val colors = MaterialTheme.colorScheme
    // The full-width Box gives the bubble room to align to either end, and 4dp of vertical padding
    // separates consecutive bubbles.
    Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = if (message.isUser) Alignment.CenterEnd else Alignment.CenterStart) {
        // The background is applied before the padding, so the colour fills the 12dp inset around
        // the text. Each text colour is the "on" pair of its background.
        Text(
            message.text,
            Modifier.background(if (message.isUser) colors.primary else colors.surfaceVariant, RoundedCornerShape(16.dp)).padding(12.dp),
            color = if (message.isUser) colors.onPrimary else colors.onSurfaceVariant
        )
    }
}
