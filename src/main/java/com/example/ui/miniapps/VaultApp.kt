/*
 * Keeps photos in a private vault folder. A picked gallery image is streamed through
 * EncryptionUtil.encrypt into the vault and its original is deleted where the system allows.
 * Restoring writes the photo back to MediaStore as a new JPEG. VaultApp shows either a
 * three-column grid of vault files or, once one is tapped, that single photo with a Restore
 * action. The file list lives in one MutableState, which refreshVaultMediaTask refills when the
 * screen opens and after each hide and restore.
 */
package com.example.ui.miniapps

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun VaultApp(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // filesDir is the app's own storage. mkdirs creates the folder on first use and leaves an
    // existing one alone.
    val vaultDir = remember { File(context.filesDir, "vault").apply { mkdirs() } }
    // This is a plain MutableState rather than a delegated var, so the same object can be handed
    // to refreshVaultMediaTask to fill.
    val mediaFiles = remember { mutableStateOf(listOf<File>()) }
    // null shows the grid, and a file shows that photo full screen.
    var shown by remember { mutableStateOf<File?>(null) }
    // Keyed on Unit, so the list loads once when the vault opens.
    LaunchedEffect(Unit) { refreshVaultMediaTask(vaultDir, mediaFiles) }
    // Opens the system photo picker. A null uri means nothing was picked, and then nothing
    // happens.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch {
            // The list is refreshed only after hidePhoto returns, so the new vault file is already
            // written.
            hidePhoto(context, uri, vaultDir)
            refreshVaultMediaTask(vaultDir, mediaFiles)
        }
    }

    val file = shown
    // The photo view ends with an early return, so the grid and its thumbnail effects are not
    // composed while a photo is open.
    if (file != null) {
        // Keyed on file, so opening another photo starts from null instead of showing the previous
        // bitmap.
        val bitmap = remember(file) { mutableStateOf<Bitmap?>(null) }
        // Nothing is drawn until decryptBitmapIoTask fills the bitmap.
        LaunchedEffect(file) { decryptBitmapIoTask(file, bitmap) }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Photo") },
                    navigationIcon = { IconButton(onClick = { shown = null }) { Icon(Icons.Filled.ArrowBack, "Back") } },
                    actions = {
                        TextButton(onClick = {
                            scope.launch {
                                // The refresh and the close run after restorePhoto returns whether
                                // or not the restore worked. A failed restore therefore leaves the
                                // file in the grid.
                                restorePhoto(context, file)
                                refreshVaultMediaTask(vaultDir, mediaFiles)
                                shown = null
                            }
                        }) { Text("Restore") }
                    }
                )
            }
        ) { p ->
            bitmap.value?.let { Image(it.asImageBitmap(), file.name, Modifier.fillMaxSize().padding(p)) }
        }
        return
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Vault") }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Back") } }) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }) { Icon(Icons.Filled.Add, "Hide a photo") }
        }
    ) { p ->
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxSize().padding(p)) {
            // Each cell gets its own thumbnail state and effect, both keyed by its file.
            items(mediaFiles.value) { f ->
                val thumbnail = remember(f) { mutableStateOf<Bitmap?>(null) }
                LaunchedEffect(f) { decryptBitmapPreviewIoTask(f, thumbnail) }
                // aspectRatio(1f) makes square cells, and a tap opens that file in the photo view.
                Box(Modifier.aspectRatio(1f).padding(2.dp).clickable { shown = f }) {
                    // Crop fills the square by trimming whichever side of the image is longer.
                    thumbnail.value?.let { Image(it.asImageBitmap(), f.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                }
            }
        }
    }
}

// Encrypts the picked photo into the vault, then removes the original where the system allows.
private suspend fun hidePhoto(context: Context, uri: Uri, vaultDir: File) {
    // Copying runs on the IO dispatcher. The vault file is named from the current time in
    // milliseconds plus .enc, and use closes both streams even if encrypt throws.
    withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(File(vaultDir, "${System.currentTimeMillis()}.enc")).use { EncryptionUtil.encrypt(input, it) }
        }
    }
    try {
        // A positive row count means the original is gone. Zero rows brings a hint toast instead.
        if (context.contentResolver.delete(uri, null, null) > 0) showOriginalDeletedToast(context) else showDeleteOriginalHintToast(context)
    } catch (e: Exception) {
        // Any exception from delete ends in a toast rather than reaching the caller.
        showAutoDeleteFailedToast(context)
    }
}

// Writes the photo back to the gallery as a new image; it leaves the vault only once that worked.
private suspend fun restorePhoto(context: Context, file: File) {
    // The display name keeps the vault file's base name, so N.enc comes back as N.jpg.
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, file.nameWithoutExtension + ".jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    }
    // If MediaStore gives no uri, the function returns and the vault file stays.
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
    try {
        withContext(Dispatchers.IO) {
            context.contentResolver.openOutputStream(uri)!!.use { out -> FileInputStream(file).use { EncryptionUtil.decryptToStream(it, out) } }
        }
        // The vault copy is deleted only after the stream finished without an exception.
        file.delete()
    } catch (e: Exception) {
        e.printStackTrace()
        // On failure the partly written gallery row is removed and the vault file is kept.
        context.contentResolver.delete(uri, null, null)
    }
}
