/*
 * Runs decryptBitmapTask on Dispatchers.IO, which keeps the file read off the caller's thread.
 */
package com.example.ui.miniapps

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun decryptBitmapIoTask(
    file: File?,
    bitmapState: MutableState<Bitmap?>
) {
    // The caller suspends until the read completes.
    withContext(Dispatchers.IO) {
        decryptBitmapTask(file, bitmapState)
    }
}
