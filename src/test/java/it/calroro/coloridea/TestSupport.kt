package it.calroro.coloridea

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Robolectric's MediaPlayer needs media info for the raw sounds before MediaPlayer.create works. */
fun giveMediaInfo() =
    ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
