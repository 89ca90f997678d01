/*
 * Builds MediaPlayer objects for raw sounds: a looping background track, a one-shot click and a
 * one-shot player for any resource id, each with the same left and right volume.
 * MediaPlayer.create returns null when it fails, so each method may return null; none of them
 * starts playback.
 */
package it.calroro.coloridea.utils

import android.app.Activity
import android.media.MediaPlayer
import it.calroro.coloridea.R

object MusicFX {
    fun BackgroundMenu(activity: Activity?, volume: Float): MediaPlayer? {
        val player: MediaPlayer? = MediaPlayer.create(activity, R.raw.background)
        if (player != null) {
            player.setLooping(true)
        }
        player?.setVolume(volume, volume)
        return player
    }
    @JvmStatic
    fun ExplodeFX(activity: Activity?,volume: Float): MediaPlayer?{
        val player: MediaPlayer? = MediaPlayer.create(activity, R.raw.but_click)
        if (player != null) {
            player.setLooping(false)
        }
        player?.setVolume(volume, volume)
        return player
    }
    @JvmStatic
    fun FX(activity: Activity?,volume: Float, srcLoc: Int): MediaPlayer?{
        val player: MediaPlayer? = MediaPlayer.create(activity, srcLoc)
        if (player != null) {
            player.setLooping(false)
        }
        player?.setVolume(volume, volume)
        return player
    }
}
