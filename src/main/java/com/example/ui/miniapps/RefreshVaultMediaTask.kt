/*
 * Hands the directory and the list state straight to refreshVaultMedia.
 */
package com.example.ui.miniapps

import androidx.compose.runtime.MutableState
import java.io.File

fun refreshVaultMediaTask(
    vaultDir: File,
    mediaFiles: MutableState<List<File>>
) {
    refreshVaultMedia(vaultDir, mediaFiles)
}
