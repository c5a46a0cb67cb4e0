/*
 * Runs a small sticky-notes screen that keeps its note list and the selected note in remembered
 * Compose state. While nothing is selected it shows the notes as a two-column grid of colored
 * cards. Tapping a card or the add button sets the selection, and the editor view is composed
 * instead. The editor works on local copies of the text and color. Its back arrow writes them into
 * the list by id and its delete button removes the note, and both clear the selection to return to
 * the grid.
 */
package com.example.ui.miniapps

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun StickyNotesApp(onBack: () -> Unit) {
    // Notes exist only in this remembered state; nothing here stores them anywhere else.
    var notes by remember { mutableStateOf(listOf<StickyNote>()) }
    var selectedNote by remember { mutableStateOf<StickyNote?>(null) }

    // Swatch values are ARGB longs passed to Color(...) and stored directly as a note's
    // colorValue.
    val colors = listOf(
        0xFFFDFD96, // Yellow
        0xFFFFB3BA, // Pink
        0xFFFFDFBA, // Peach
        0xFFBAFFC9, // Green
        0xFFBAE1FF  // Blue
    )

    if (selectedNote != null) {
        // Captured once so the button lambdas below act on the opened note's id even after
        // selectedNote is reset.
        val note = selectedNote!!
        // These remembers sit inside the branch, so they are dropped when the editor closes and
        // start fresh from the next opened note's values.
        var text by remember { mutableStateOf(note.content) }
        var color by remember { mutableStateOf(note.colorValue) }

        // Edits stay in text and color until the back arrow copies them into each list entry with
        // a matching id. Delete instead drops those entries and loses unsaved edits.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Edit Note") },
                    navigationIcon = {
                        IconButton(onClick = {
                            notes = notes.map { if (it.id == note.id) it.copy(content = text, colorValue = color) else it }
                            selectedNote = null
                        }) { Icon(Icons.Filled.ArrowBack, null) }
                    },
                    actions = {
                        IconButton(onClick = {
                            notes = notes.filter { it.id != note.id }
                            selectedNote = null
                        }) { Icon(Icons.Filled.Delete, null) }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(color).copy(alpha = 0.5f))
                )
            },
            bottomBar = {
                BottomAppBar {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), Arrangement.SpaceAround, Alignment.Top) {
                        // A tap changes only the local color, which at once tints the top bar at
                        // half alpha and fills the text field.
                        colors.forEach { c ->
                            Box(Modifier.size(32.dp).background(Color(c), MaterialTheme.shapes.small).clickable { color = c })
                        }
                    }
                }
            }
        ) { p ->
            OutlinedTextField(
                value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxSize().padding(p).background(Color(color)),
                colors = OutlinedTextFieldDefaults.colors(unfocusedBorderColor = Color.Transparent, focusedBorderColor = Color.Transparent, unfocusedContainerColor = Color(color), focusedContainerColor = Color(color))
            )
        }
        // Returning early keeps the grid from composing while a note is open.
        return
    }

    // The add button appends a new note before opening it, so the editor's save finds it by id in
    // the list.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Sticky Notes") }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, null) } }) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                val newNote = StickyNote()
                notes = notes + newNote
                selectedNote = newNote
            }) { Icon(Icons.Filled.Add, null) }
        }
    ) { p ->
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(p).padding(8.dp),
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(notes) { note ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color(note.colorValue)),
                    modifier = Modifier.clickable { selectedNote = note }
                ) {
                    // minLines = 2 keeps a card with empty content tall enough to tap.
                    Text(note.content, Modifier.padding(16.dp), minLines = 2)
                }
            }
        }
    }
}
