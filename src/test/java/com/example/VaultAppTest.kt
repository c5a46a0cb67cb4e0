/*
 * Drives MainActivity under Robolectric through hiding photos into the app's vault directory and
 * restoring them. The hide helper serves one PNG for a uri, taps the hide button, hands the picker
 * result back and waits for the toast that reports what became of the original. The first test
 * checks that the stored file's bytes differ from the photo, then opens its cell and restores it,
 * expecting the same bytes back and an empty vault. The second test routes removal of originals
 * through Gallery and plants a five-byte file in the vault before the screen opens.
 */
package com.example

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

// A gallery that keeps what it is asked to delete, or refuses it where the path says "locked".
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (uri.path == "/locked") throw SecurityException() else 0
}

// NATIVE graphics, so that a decrypted photo decodes for real.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VaultAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Recomputed on each read, so it follows whichever activity the rule currently holds.
     */
    private val vault get() = File(rule.activity.filesDir, "vault")

    /**
     * An 8×8 solid blue PNG, encoded once per test instance and used both as the picked photo and
     * as the expected restored bytes.
     */
    private val photo by lazy {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    // Picks the photo at uri in the system picker and waits for the toast.
    private fun hide(uri: String, toast: String) {
        // Registered before the tap so the app can read the picked uri.
        shadowOf(rule.activity.contentResolver).registerInputStream(Uri.parse(uri), ByteArrayInputStream(photo))
        rule.onNodeWithContentDescription("Hide a photo").performClick()
        val activity = shadowOf(rule.activity)
        // Answers the intent the activity launched for a result with RESULT_OK and the uri,
        // standing in for the picker.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        rule.waitUntil(5000) { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun hidesShowsAndRestoresAPhoto() {
        rule.onNodeWithText("Vault").performClick()
        hide("content://photos/7", "Original deleted from gallery")
        // Exactly one file is expected, so a leftover or an extra copy fails here.
        val file = vault.listFiles()!!.single()
        assertFalse(file.readBytes().contentEquals(photo))
        // The cell's content description is the stored file's name.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription(file.name).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(file.name).performClick()
        val restored = ByteArrayOutputStream()
        // Captures whatever the restore writes to this media uri.
        shadowOf(rule.activity.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), restored)
        rule.onNodeWithText("Restore").performClick()
        // The vault empties once the restored file's copy is removed.
        rule.waitUntil(5000) { vault.list()!!.isEmpty() }
        assertArrayEquals(photo, restored.toByteArray())
    }

    @Test
    fun removalBranchesAndAFileTooShortForItsIv() {
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        // Five bytes, fewer than the IV the test's name refers to.
        val short = File(vault.apply { mkdirs() }, "0.enc").apply { writeBytes(ByteArray(5)) }
        rule.onNodeWithText("Vault").performClick()
        // Gallery deletes zero rows for "/kept".
        hide("content://gallery/kept", "Delete original from gallery to completely hide it")
        hide("content://gallery/locked", "Could not auto-delete original. Please delete manually.")
        // Its cell comes first and shows no thumbnail; restoring it fails, so it stays and the new gallery entry goes.
        rule.onAllNodes(hasClickAction())[0].performClick()
        rule.onNodeWithText("Restore").performClick()
        val entry = Uri.parse("content://media/external/images/media/1")
        // Waits until the new media entry shows up among the uris the shadow resolver recorded as
        // deleted.
        rule.waitUntil(5000) { entry in shadowOf(rule.activity.contentResolver).deletedUris }
        assertTrue(short.exists())
        // The main screen is still there after the failed restore.
        rule.onNodeWithContentDescription("Hide a photo").assertExists()
    }
}
