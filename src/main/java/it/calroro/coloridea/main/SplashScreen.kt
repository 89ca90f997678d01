/*
 * Shows a launch screen with a seasonal background, a one-shot intro sound and two animations,
 * then decides through the Play in-app update service whether to hand over to an immediate update
 * or to the main menu. onStart runs the update check. If the check fails, or no immediate update
 * is offered, the shared background thread starts: it prepares the media folders, waits three
 * seconds, bumps the launch counter, initializes ads, opens MainMenu and finishes. onResume brings
 * back an immediate update that is still in progress.
 */
package it.calroro.coloridea.main

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.google.android.gms.ads.MobileAds
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import it.calroro.coloridea.R
import it.calroro.coloridea.utils.CheckoutApplication
import it.calroro.coloridea.utils.getSeasonSplash
import java.io.File

class SplashScreen : Activity() {
    /**
     * Created in onCreate and stopped and released in both onPause and onDestroy.
     * MediaPlayer.create returns null when it cannot prepare the resource, so the safe calls leave
     * that case silent.
     */
    private var player: MediaPlayer? = null
    /**
     * Assigned in onCreate. The thread can start only from update-check listeners registered in
     * onStart, which runs after onCreate, so the non-null assertions in run() rely on that order.
     */
    private var sharedpreferences: SharedPreferences? = null

    companion object {
        /**
         * Identifies the in-app update flow result.
         */
        private const val REQUEST_CODE_UPDATE = 740
    }

    /**
     * Shared by checkUpdate and onResume, so both queries go to the same update service instance.
     */
    private val appUpdateManager: AppUpdateManager =
        AppUpdateManagerFactory.create(CheckoutApplication.getAppContext())

    /**
     * A Thread object can be started only once, and a second start() throws. The checks for
     * Thread.State.NEW in checkUpdate keep a repeated onStart from starting it again.
     */
    var background: Thread = object : Thread() {
        override fun run() {
            try {
                fixMediaDir()
                //Creo un timer che fornisce un ritardo massimo di 3 secondi con la funzione di sleep e poi lancia il menu principale
                sleep(3000)
                //Prendo il file di preferenze e incremento il contatore delle volte che l'app è stata aperta
                val openCounter = sharedpreferences!!.getInt("openCounter", 0)
                // Counts launches that reached this point, for example from a stored 4 to 5. The
                // first launch reads the default 0 and stores 1. apply() writes to disk
                // asynchronously, so the thread does not wait for storage.
                sharedpreferences!!.edit().putInt("openCounter", openCounter + 1).apply()
                try {
                    // Ad initialization errors are caught here so that a failure does not skip
                    // opening the main menu below.
                    MobileAds.initialize(applicationContext) {}
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Finishing after the start removes the splash from the back stack, so Back from
                // MainMenu does not return here.
                val intent = Intent(baseContext, MainMenu::class.java)
                startActivity(intent)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        setContentView(R.layout.splashscreen)

        val back = findViewById<ImageView>(R.id.backgroundImage)
        back.setBackgroundResource(getSeasonSplash())
        //Prendo ilfile delle preferenze
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        try {
            player = MediaPlayer.create(this, R.raw.intro)
            player?.isLooping = false // Set looping
            player?.setVolume(1f, 1f)
            player?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val splashIcon = findViewById<View>(R.id.splash_icon) as ImageView
        splashIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein))
        val pennello = findViewById<ImageView>(R.id.pennello)
        pennello.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move))
    }



    /**
     * Creates two folders under the external storage root, named by the savepath and videosavepath
     * string resources, only when they do not exist yet. It runs on the background thread, keeping
     * file work off the main thread.
     */
    fun fixMediaDir() {
        val sdcard = Environment.getExternalStorageDirectory()
        if (sdcard != null) {
            val mediaStorageDir = File(sdcard, resources.getString(R.string.savepath))
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs()
            }
            val mediaVideoStorageDir = File(sdcard, resources.getString(R.string.videosavepath))
            if (!mediaVideoStorageDir.exists()) {
                mediaVideoStorageDir.mkdirs()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        checkUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            player!!.stop()
            player!!.release()
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Results come back asynchronously through the listeners. Either listener path except the
     * immediate update starts the background thread.
     */
    private fun checkUpdate() {
        // Returns a task that delivers the update information.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo


        // If the update check fails, go on to the main menu.
        appUpdateInfoTask.addOnFailureListener {
            // A failed query (for example, no Play Store available) is treated like "no update" so
            // the app still reaches the menu.
            if (background.state == Thread.State.NEW) {
                background.start()
            }
        }
        // Checks the availability of update of the app
        // if the task is successful then we will be receiving a result as the AppUpdateInfo instance
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                try {
                    // Opens the blocking full-screen update UI. The outcome is reported back to
                    // this activity tagged with REQUEST_CODE_UPDATE, and the menu thread is not
                    // started on this path.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this@SplashScreen,
                        REQUEST_CODE_UPDATE
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Covers both "no update available" and "update exists but immediate type not
                // allowed".
                if (background.state == Thread.State.NEW) {
                    background.start()
                }
            }
        }
    }
    /**
     * Runs each time the activity returns to the foreground. If an immediate update started
     * earlier is still running, this reattaches its screen with the same request code.
     */
    override fun onResume() {
        super.onResume()
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                //If an in-app update is already running, resume the update.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this@SplashScreen,
                    REQUEST_CODE_UPDATE
                )
            }
        }
    }
}
