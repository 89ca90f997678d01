/*
 * Shared helpers for the Robolectric tests below. They give every media file a fixed fake length
 * so screens that play sounds can be built, run the main looper's queue, and check that leaving a
 * screen and coming back gets rid of its first background music player.
 */
package it.calroro.coloridea

import android.media.MediaPlayer
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.util.DataSource

/** Robolectric's MediaPlayer needs media info for the raw sounds before MediaPlayer.create works. */
fun giveMediaInfo() =
    ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }

/**
 * Runs only the main-looper tasks that are due now. Delayed tasks wait until a test advances the
 * clock, as the tests do with idleFor.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Leaves the screen and comes back: the music player of the first start ends, a new one plays. */
fun assertComingBackReleasesTheEarlierPlayer(ctl: ActivityController<*>) {
    // The player is captured before the lifecycle round trip, because the activity puts a new
    // object into the same field while it comes back.
    val first = ReflectionHelpers.getField<MediaPlayer>(ctl.get(), "Bplayer")
    ctl.pause().stop().start().resume()
    // END is the state a shadowed MediaPlayer enters after release(), so the old player must have
    // been released and not just paused.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    // The field is read again here, so this checks the replacement player and not the one captured
    // above.
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ReflectionHelpers.getField<MediaPlayer>(ctl.get(), "Bplayer")).state)
}
