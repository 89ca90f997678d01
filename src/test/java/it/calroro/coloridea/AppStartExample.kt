/*
 * Runs the app's launch path under Robolectric with native graphics, so views lay out and draw to
 * real pixels. The splash's background thread must finish before the test checks which activity it
 * started. The target folder must exist before the screenshot is written.
 */
package it.calroro.coloridea

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.calroro.coloridea.main.MainMenu
import it.calroro.coloridea.main.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: starts the manifest's launcher, follows the splash's hand-over, prints the
 * screen that shows and saves its screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartExample {

    @Test
    fun launcherReachesMainMenuThroughTheSplash() {
        giveMediaInfo()
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry, and !! fails the test if
        // there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get() as SplashScreen
        // The update check fails (no Play Store), which starts the splash's own timer thread.
        idleMain()
        // Waiting for the thread ensures that its start of the next activity has been recorded
        // before it is read.
        splash.background.join()
        // Robolectric records started intents instead of launching them, so the menu is built by
        // hand below from this intent.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainMenu::class.java.name, next.component!!.className)

        val menu = Robolectric.buildActivity(MainMenu::class.java, next).setup().get()
        idleMain()
        println("Screen showing: ${menu.javaClass.simpleName}")
        printTexts(menu.window.decorView)
        val root = menu.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  ${view.text}")
        // Walks the whole view tree depth first, printing visible, non-empty texts in layout
        // order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
