/*
 * Reads the file through EncryptionUtil.decryptToBitmap and stores the result in bitmapState.
 */
package com.example.ui.miniapps

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileInputStream

suspend fun decryptBitmapPreviewTask(
    file: File?,
    bitmapState: MutableState<Bitmap?>
) {
    try {
        FileInputStream(file!!).use { input ->
            bitmapState.value = EncryptionUtil.decryptToBitmap(input)
        }
    } catch (e: Exception) {
        // A null file or any read failure is only printed, and bitmapState keeps its old value.
        e.printStackTrace()
    }
}
