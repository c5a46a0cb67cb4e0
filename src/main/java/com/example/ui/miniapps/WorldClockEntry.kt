/*
 * Pairs a city display name with a time zone identifier string.
 */
package com.example.ui.miniapps

data class WorldClockEntry(

    val cityName: String,

    val timeZoneId: String

)
