package app.device

import android.content.Context

/** Ringer and volume observer for mute defaults; ResourceModule builds it and nothing reads it yet. */
class RingerVolumeMonitor(private val context: Context)
