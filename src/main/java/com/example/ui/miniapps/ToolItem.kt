/*
 * Describes one tool for display with its name, icon, tint color and status text.
 */
package com.example.ui.miniapps

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ToolItem(
    val name: String,
    val icon: ImageVector,
    val color: Color,
    val status: String
)
