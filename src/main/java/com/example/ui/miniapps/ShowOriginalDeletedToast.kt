/*
 * Shows a short toast confirming that the gallery original was deleted.
 */
package com.example.ui.miniapps

import android.content.Context
import android.widget.Toast

fun showOriginalDeletedToast(context: Context) {
    Toast.makeText(
        context,
        "Original deleted from gallery",
        Toast.LENGTH_SHORT
    ).show()
}
