/*
 * Decrypts the file's stream through EncryptionUtil into a Bitmap and publishes it through
 * bitmapState.
 */
package com.example.ui.miniapps

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileInputStream

suspend fun decryptBitmapTask(
    file: File?,
    bitmapState: MutableState<Bitmap?>
) {
    try {
        // use closes the stream even if decryption throws.
        FileInputStream(file!!).use { input ->
            bitmapState.value = EncryptionUtil.decryptToBitmap(input)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
