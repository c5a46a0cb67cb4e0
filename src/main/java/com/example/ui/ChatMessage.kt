/*
 * Holds one chat entry's text and whether the user sent it.
 */
package com.example.ui

data class ChatMessage(val text: String, val isUser: Boolean)
