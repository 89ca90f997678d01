/*
 * Maps a nullable Boolean loading state onto the Lottie animation and the layout around it. Every
 * call sets both, so they never disagree.
 */
package it.calroro.coloridea.paint_section

import android.view.View
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView

/**
 * Shows or hides the loading animation depending on the received value
 */
internal class LoadingAnimationSwitch
/**
 * Constructor
 *
 * @param loading The lottie loading animation
 * @param loadingLayout The layout that contains the loading animation
 */(
    private val loading: LottieAnimationView?,
    private val loadingLayout: RelativeLayout?
) : Function1<Boolean?, Unit> {
    override operator fun invoke(aBoolean: Boolean?) {
        // Only true shows the loader, while false and null both hide it. Both views must be
        // non-null.
        if (aBoolean == true) {
            loading!!.playAnimation() // Start the animation
            loadingLayout!!.visibility = View.VISIBLE
        } else {
            loading!!.cancelAnimation() // Stop the animation
            // GONE, unlike INVISIBLE, also gives the layout's space back to the parent.
            loadingLayout!!.visibility = View.GONE
        }
    }
}
