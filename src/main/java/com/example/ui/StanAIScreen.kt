/*
 * Renders a chat-style command screen and interprets each submitted line on the device.
 * StanAIScreen keeps the input text and the message list in remembered Compose state, collects the
 * installed-app list from LauncherViewModel, and hands both to handleCommand when the user sends.
 * handleCommand tests the trimmed, lowercased text against fixed commands in a set order and
 * otherwise tries an exact app-label match. It reports results by passing a whole new list to the
 * setter callbacks, and some commands also write to the "launcher_prefs" shared preferences or
 * start an activity.
 */
package com.example.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.example.AppItem
import com.example.LauncherViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun StanAIScreen(viewModel: LauncherViewModel) {
    var query by remember { mutableStateOf("") }
    // The list is immutable and replaced as a whole on every change, so each assignment triggers
    // recomposition. It starts with one greeting from the assistant (false marks non-user
    // messages).
    var messages by remember { mutableStateOf(listOf(ChatMessage("Hi, I'm Stan AI. Type an app name to open it, or 'search <query>' to google it.", false))) }
    val context = LocalContext.current
    // handleCommand receives whatever app list has been collected when Send is pressed, so an
    // empty list means no app can match yet.
    val installedApps by viewModel.installedApps.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Stan AI", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))

        // reverseLayout draws item 0 at the bottom, and the list is reversed before display, so
        // the newest message sits just above the input and the oldest scroll off the top.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), reverseLayout = true) {
            items(messages.reversed()) { msg ->
                ChatMessageItem(msg)
            }
        }

        Spacer(Modifier.height(16.dp))
        // The keyboard Send action and the arrow icon run the same guarded call, so blank or
        // whitespace-only input never reaches handleCommand.
        OutlinedTextField(
            value = query, onValueChange = { query = it }, modifier = Modifier.fillMaxWidth(), readOnly = false,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { if (query.isNotBlank()) handleCommand(context, messages, { messages = it }, { query = it }, installedApps, query) }),
            trailingIcon = { IconButton(onClick = { if (query.isNotBlank()) handleCommand(context, messages, { messages = it }, { query = it }, installedApps, query) }) { Icon(imageVector = Icons.Filled.ArrowForward, contentDescription = "Send", tint = MaterialTheme.colorScheme.onSurface) } },
            placeholder = { Text("I'm lazy", color = MaterialTheme.colorScheme.onSurfaceVariant) },
            singleLine = false,
            shape = RoundedCornerShape(24.dp)
        )
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Every branch rebuilds the history from the same messages snapshot. A later setMessages call
 * therefore replaces an earlier one rather than appending to it, and each branch re-adds the
 * user's line itself before its reply.
 */
private fun handleCommand(
    context: Context,
    messages: List<ChatMessage>,
    setMessages: (List<ChatMessage>) -> Unit,
    setQuery: (String) -> Unit,
    installedApps: List<AppItem>,
    text: String
) {
    // Matching uses this trimmed, lowercased copy, so arguments passed on from it are lowercase
    // too. For example, "Search Kotlin" searches for "kotlin".
    val lowerText = text.trim().lowercase()
    // This shows the user's line at once and clears the input. Every branch below except /clear
    // overwrites it with a list that includes the same line plus a reply.
    setMessages(messages + ChatMessage(text, true))
    setQuery("")

    // Commands
    if (lowerText == "/help" || lowerText == "help") {
        setMessages(messages + ChatMessage(text, true) + ChatMessage("Commands:\n- <app_name>: Open an app\n- search <query>: Search Google\n- calc <expression>: Basic math (e.g. calc 5 + 3)\n- /time: Get current time\n- /date: Get current date\n- /clear: Clear history", false))
        return
    }
    if (lowerText == "/clear") {
        // This drops the user's own "/clear" line as well and leaves only the confirmation.
        setMessages(listOf(ChatMessage("History cleared.", false)))
        return
    }
    if (lowerText == "/time") {
        // "hh" with "a" gives 12-hour time with an AM/PM marker in the device locale, for example
        // "03:07 PM".
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        setMessages(messages + ChatMessage(text, true) + ChatMessage("The current time is ${sdf.format(Date())}.", false))
        return
    }
    if (lowerText == "/date") {
        val sdf = SimpleDateFormat("EEEE, MMM d, yyyy", Locale.getDefault())
        setMessages(messages + ChatMessage(text, true) + ChatMessage("Today is ${sdf.format(Date())}.", false))
        return
    }
    if (lowerText.startsWith("calc ")) {
        // Example: "calc 5 + 3" gives expr "5 + 3", which the regex splits into 5.0, "+" and 3.0,
        // and the reply is "5 + 3 = 8.0". A leading minus on either number is part of that number,
        // so "5 - -3" gives 8.0.
        val expr = lowerText.removePrefix("calc ").trim()
        try {
            // Two numbers joined by a single operator, e.g. "5 + 3" or "-2*4.5"
            val match = Regex("(-?\\d+\\.?\\d*)\\s*([\\+\\-\\*\\/])\\s*(-?\\d+\\.?\\d*)").matchEntire(expr)
            if (match != null) {
                val (num1Str, op, num2Str) = match.destructured
                val a = num1Str.toDouble()
                val b = num2Str.toDouble()
                // Division is on doubles, so "/" by zero yields Infinity or NaN in the reply
                // rather than throwing.
                val result = when(op) {
                    "+" -> a + b
                    "-" -> a - b
                    "*" -> a * b
                    "/" -> a / b
                    else -> 0.0
                }
                setMessages(messages + ChatMessage(text, true) + ChatMessage("$expr = $result", false))
            } else {
                 // Input with more than one operator, or any other text, fails matchEntire and
                 // lands here.
                 setMessages(messages + ChatMessage(text, true) + ChatMessage("Could not parse math expression. Use simple format like '5 + 3'.", false))
            }
        } catch (e: Exception) {
            setMessages(messages + ChatMessage(text, true) + ChatMessage("Error evaluating expression.", false))
        }
        return
    }
    if (lowerText.startsWith("search ")) {
        // Only the prefix is removed, and the text has already been lowercased. Uri.encode
        // percent-escapes the query before it goes into the search URL.
        val sq = lowerText.removePrefix("search ")
        setMessages(messages + ChatMessage(text, true) + ChatMessage("Searching for '$sq'...", false))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(sq)))
        // startActivity is called with the screen's Context and is not guarded, so an exception
        // here propagates to the caller.
        context.startActivity(intent)
        return
    }

    if (lowerText == "turn on dark mode" || lowerText == "enable dark mode") {
        val sharedPrefs = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE)
        // apply() writes asynchronously and only stores the "Dark" value. The reply tells the user
        // that the change may not show until later.
        sharedPrefs.edit().putString("dark_theme", "Dark").apply()
        setMessages(messages + ChatMessage(text, true) + ChatMessage("Dark mode enabled. You may need to restart the app or go to settings to see changes.", false))
        return
    }

    if (lowerText == "turn on light mode" || lowerText == "enable light mode") {
        val sharedPrefs = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putString("dark_theme", "Light").apply()
        setMessages(messages + ChatMessage(text, true) + ChatMessage("Light mode enabled.", false))
        return
    }

    if (lowerText.startsWith("change icon shape to ")) {
        // The input is already lowercase, so capitalizing the first letter maps any casing onto
        // the allowed names. For example, "SQUIRCLE" becomes "Squircle".
        val shapeName = lowerText.removePrefix("change icon shape to ").trim().replaceFirstChar { it.uppercase() }
        val allowedShapes = listOf("Circle", "Squircle", "Square", "Teardrop")
        if (allowedShapes.contains(shapeName)) {
            val sharedPrefs = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE)
            sharedPrefs.edit().putString("icon_shape", shapeName).apply()
            setMessages(messages + ChatMessage(text, true) + ChatMessage("Icon shape changed to $shapeName", false))
            return
        } else {
            setMessages(messages + ChatMessage(text, true) + ChatMessage("Unknown shape. Try: circle, squircle, square, teardrop.", false))
            return
        }
    }

    // Launch an app whose label matches exactly (case-insensitive)
    val matchedApp = installedApps.find { it.label.lowercase() == lowerText }
    if (matchedApp != null) {
        val openingMessage = ChatMessage("Opening ${matchedApp.label}...", false)
        setMessages(messages + ChatMessage(text, true) + openingMessage)
        // getLaunchIntentForPackage returns null for packages without a launchable activity. In
        // that case the failure reply is appended after the "Opening" message.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(matchedApp.packageName)
        if (launchIntent != null) {
            context.startActivity(launchIntent)
        } else {
            setMessages(messages + ChatMessage(text, true) + openingMessage + ChatMessage("Couldn't launch ${matchedApp.label}.", false))
        }
    } else {
        setMessages(messages + ChatMessage(text, true) + ChatMessage("I didn't understand that command. Type /help for options.", false))
    }
}
