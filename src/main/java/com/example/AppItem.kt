/*
 * One launchable app: the label it shows and the package launched on tap.
 */
package com.example

data class AppItem(val label: String, val packageName: String)
