/*
 * Replaces the state with the vault's regular files sorted by name, or an empty list if the folder
 * can't be listed.
 */
package com.example.ui.miniapps

import androidx.compose.runtime.MutableState
import java.io.File

fun refreshVaultMedia(vaultDir: File, mediaFiles: MutableState<List<File>>) {
    mediaFiles.value = vaultDir.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()
}
