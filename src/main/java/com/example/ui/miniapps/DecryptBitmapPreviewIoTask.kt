/*
 * Moves decryptBitmapPreviewTask onto Dispatchers.IO and suspends the caller until it returns.
 */
package com.example.ui.miniapps

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun decryptBitmapPreviewIoTask(
    file: File?,
    bitmapState: MutableState<Bitmap?>
) {
    withContext(Dispatchers.IO) {
        // Read errors are caught inside that task, not here.
        decryptBitmapPreviewTask(file, bitmapState)
    }
}
