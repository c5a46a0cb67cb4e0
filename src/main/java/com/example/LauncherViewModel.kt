/*
 * Holds the launcher's list of installed apps in an AndroidViewModel. The list is read once from
 * the PackageManager when the view model is created and is not updated anywhere in this class.
 */
package com.example

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Sorting by the lower-cased label puts "beta" before "Charlie", where a plain case-sensitive sort
 * would put it after.
 */
class LauncherViewModel(application: Application) : AndroidViewModel(application) {
    // The apps that the PackageManager lists with a launcher activity, sorted by label.
    val installedApps: StateFlow<List<AppItem>> = MutableStateFlow(
        application.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { AppItem(it.loadLabel(application.packageManager).toString(), it.activityInfo.packageName) }
            .sortedBy { it.label.lowercase() }
    )
}
