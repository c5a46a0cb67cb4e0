/*
 * Shows a long toast telling the user to delete the gallery original so it is fully hidden.
 */
package com.example.ui.miniapps

import android.content.Context
import android.widget.Toast

fun showDeleteOriginalHintToast(context: Context) {
    Toast.makeText(
        context,
        "Delete original from gallery to completely hide it",
        Toast.LENGTH_LONG
    ).show()
}
