/*
 * Shows a long toast saying the original could not be auto-deleted.
 */
package com.example.ui.miniapps

import android.content.Context
import android.widget.Toast

fun showAutoDeleteFailedToast(context: Context) {
    Toast.makeText(
        context,
        "Could not auto-delete original. Please delete manually.",
        Toast.LENGTH_LONG
    ).show()
}
