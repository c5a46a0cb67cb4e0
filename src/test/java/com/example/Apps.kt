/*
 * Registers a fake installed app in Robolectric's package manager, so the launcher's MAIN/LAUNCHER
 * query and its launch-intent lookup both find it.
 */
package com.example

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

// Installs a package with a red icon in Robolectric's package manager, with a launcher activity.
fun installApp(packageName: String, label: String) {
    val pm = ApplicationProvider.getApplicationContext<android.app.Application>().packageManager
    shadowOf(pm).installPackage(PackageInfo().apply {
        this.packageName = packageName
        // nonLocalizedLabel is what loadLabel returns for this app, which gives its row the label.
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    shadowOf(pm).setApplicationIcon(packageName, ColorDrawable(Color.RED))
    val activity = ComponentName(packageName, "$packageName.Main")
    shadowOf(pm).addActivityIfNotPresent(activity)
    // Without this filter the activity would exist, but the launcher's MAIN/LAUNCHER query would
    // not list it.
    shadowOf(pm).addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}
