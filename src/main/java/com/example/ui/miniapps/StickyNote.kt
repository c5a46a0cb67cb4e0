/*
 * Holds one sticky note's editable text and ARGB color, keyed by a random UUID string.
 */
package com.example.ui.miniapps

import java.util.UUID

data class StickyNote(
    val id: String = UUID.randomUUID().toString(),
    var content: String = "",
    var colorValue: Long = 0xFFFDFD96 // Default yellow
)
