/*
 * Eases animations with a cosine wobble whose swing decays exponentially, starting from 0 at time
 * 0.
 */
package it.calroro.coloridea.utils.animation

import android.view.animation.Interpolator

class BounceInterpolator(amplitude: Double, frequency: Double) : Interpolator {

    var mAmplitude = amplitude

    var mFrequency = frequency

    override fun getInterpolation(time: Float): Float {
        // A larger amplitude slows the decay.
        return (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1).toFloat()
    }
}
