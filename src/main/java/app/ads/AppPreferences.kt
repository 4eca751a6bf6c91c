package app.ads

import android.content.SharedPreferences

/** Holds the app's default SharedPreferences, where CMPs write the IAB keys. */
class AppPreferences(val preferences: SharedPreferences)
