/*
 * Builds the app's main menu screen, with background music, a first-launch username prompt, a gift
 * countdown and buttons that lead to the other screens. Every part reads and writes the default
 * SharedPreferences, using the keys music_on, music_level, fx_level, Username, gift_level,
 * AdditionalTimePosition, TimeForNewGift, openCounter and rate. onCreate wires everything up,
 * onPause and onResume pause and restart the shared player, and onDestroy cancels the gift timer
 * and releases the player. Each navigation button pauses the music, plays a short effect and calls
 * StartActivityWithAnimation, which finishes this menu once the bounce animation ends.
 */
package it.calroro.coloridea.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import it.calroro.coloridea.R
import it.calroro.coloridea.gallery.GalleryActivity
import it.calroro.coloridea.gift.GetMoreActivity
import it.calroro.coloridea.liquid_section.MainActivity
import it.calroro.coloridea.paint_section.drawer_chooser.ColoringChooser
import it.calroro.coloridea.paint_section.drawer_chooser.PackChooser
import it.calroro.coloridea.utils.MusicFX
import it.calroro.coloridea.utils.getSeasonMainBackground
import it.calroro.coloridea.utils.animation.BounceInterpolator
import it.calroro.coloridea.utils.dialogs.CustomDialogs
import it.calroro.coloridea.utils.dialogs.FullScreenDialog
import it.calroro.coloridea.utils.dialogs.FullScreenUnLock

import java.util.concurrent.TimeUnit

/**
 * Menu Activity whose fields hold the music player, the gift countdown views and the timer so that
 * the lifecycle methods and click listeners can reach them after onCreate returns.
 */
class MainMenu : Activity() {

    /**
     * Background music player. It is replaced whenever music is switched back on, paused when the
     * menu leaves the foreground and released in onDestroy.
     */
    private var player: MediaPlayer? = null

    private var sharedpreferences: SharedPreferences? = null
    /**
     * Mirrors the on/off toggle for the current screen. It starts true and is set false in
     * onCreate when the stored music_on flag is false.
     */
    private var backgroundmusicisrunning = true

    private var AudioONOFF: ImageButton? = null
    private var SettingsBT: ImageButton? = null
    private var LiquidPaintButton: ImageButton? = null
    private var NormalPaintButton: ImageButton? = null
    private var GalleryButton: ImageButton? = null
    private var dialog: Dialog? = null
    private var usernameValue: EditText? = null

    private var GiftButton: RelativeLayout? = null
    private var CountDownTX: TextView? = null
    private var GiftImageView: ImageView? = null
    /**
     * Set only when the gift countdown is started, so that onDestroy can cancel it. It stays null
     * when every gift level is already reached.
     */
    private var giftTimer: CountDownTimer? = null

    /**
     * Wait times in milliseconds before the next gift, picked in turn by AdditionalTimePosition.
     * For example 1000*60*60*10 = 36,000,000 ms (10 hours) and 1000*60*60*24*2 = 172,800,000 ms (2
     * days). The Int part of each product stays below Int.MAX_VALUE before it is widened by the
     * final Long factor.
     */
    private val AdditionalTimeArray = longArrayOf(
        1000 * 60 * 60 * 10.toLong(),
        1000 * 60 * 60 * 24.toLong(),
        1000 * 60 * 60 * 12.toLong(),
        1000 * 60 * 60 * 24 * 2.toLong(),
        1000 * 60 * 60 * 12.toLong(),
        1000 * 60 * 60 * 24.toLong(),
        1000 * 60 * 60 * 24 * 2.toLong(),
        1000 * 60 * 60 * 10.toLong(),
        1000 * 60 * 60 * 24 * 2.toLong(),
        1000 * 60 * 60 * 24 * 2.toLong(),
        1000 * 60 * 60 * 24 * 2.toLong()
    )

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_activity)
        val root = findViewById<View>(R.id.root) as RelativeLayout
        // The root background is whichever drawable id getSeasonMainBackground returns, so it is
        // chosen again each time the menu is created.
        root.background = ContextCompat.getDrawable(this, getSeasonMainBackground())
        this.sharedpreferences =
            PreferenceManager.getDefaultSharedPreferences(this.applicationContext)

        //MUSIC ON_OFF
        AudioONOFF = findViewById<View>(R.id.audio_on_off) as ImageButton


        // Toggles music on or off and saves the choice as music_on, so that onResume and later
        // launches follow it.
        AudioONOFF!!.setOnClickListener {
            if (backgroundmusicisrunning) {
                AudioONOFF!!.setImageDrawable(resources.getDrawable(R.drawable.dash_volume_off))
                // A stopped MediaPlayer cannot be restarted with start() alone. That is why
                // turning music back on releases this one and builds a new player.
                player!!.stop()
                backgroundmusicisrunning = false
                // The outer apply is Kotlin's scope function. The inner apply() is
                // SharedPreferences.Editor.apply, which writes the flag asynchronously.
                sharedpreferences?.edit()?.apply {
                    this.putBoolean("music_on", false)?.apply()
                }
            } else {
                AudioONOFF!!.setImageDrawable(resources.getDrawable(R.drawable.dash_volume_on))
                player?.release()
                // The new player uses the saved music_level, or 1f when no level was stored.
                player = MusicFX.BackgroundMenu(
                    this,
                    sharedpreferences?.getFloat("music_level", 1f) ?: 1f
                )
                player?.start()
                backgroundmusicisrunning = true
                sharedpreferences?.edit()?.apply {
                    this.putBoolean("music_on", true)?.apply()
                }
            }
        }
        //controllo la prima apertura e quindi le preferenze non mai esistite quindi del tipo musica attiva
        if (sharedpreferences?.getBoolean("music_on", true) == true) {
            // On a first launch no music_on value exists yet, so the default true makes music play
            // at the stored or default level.
            player = MusicFX.BackgroundMenu(this, sharedpreferences?.getFloat("music_level", 1f) ?: 1f)

            player?.start()
        } else {
            // Even with music off, a player is created at volume 0, started and stopped. This
            // leaves player non-null for the toggle's stop, for the release on re-enable and for
            // onDestroy.
            player = MusicFX.BackgroundMenu(this, 0f)
            player?.start()

            player?.stop()
            backgroundmusicisrunning = false
            AudioONOFF!!.setImageDrawable(resources.getDrawable(R.drawable.dash_volume_off))

        }
        //ADD THE RIGHE FONT TO MY WIDGET BY ACCESSING THE TypeFace CLASS
        val TYP = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
        val widget = findViewById<View>(R.id.welcomelabel) as TextView
        widget.typeface = TYP

        val un = findViewById<View>(R.id.username) as TextView
        // An empty or missing Username counts as a first launch and shows the name dialog. If OK
        // is pressed with the field empty, an empty name is saved and the dialog appears again on
        // the next launch.
        if (sharedpreferences?.getString("Username", "") == "") {
            //se è la prima volta che apro l'app (non ho mai memorizzato nessun username)
            //memorizzo e setto username

            // custom dialog
            un.visibility = View.GONE
            // Local dialog with a transparent window background. It shadows the dialog field,
            // which only onKeyDown uses.
            val dialog = Dialog(this@MainMenu, R.style.CustomDialogTheme)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_new_username)

            //set the username to shared preferences because it is the first opening of app
            val title = dialog.findViewById<View>(R.id.text_allert) as TextView
            title.setText(R.string.dialog_whats_your_name)
            title.setTypeface(TYP)
            un.setTypeface(TYP)
            usernameValue = dialog.findViewById<View>(R.id.usernameET) as EditText
            (dialog.findViewById<View>(R.id.OK) as ImageButton).setOnClickListener {
                // OK closes the dialog, copies the typed name into the label, stores it as
                // Username and shows the label again.
                dialog.dismiss()
                //set the username to preferences

                un.text = usernameValue!!.text.toString()
                sharedpreferences?.edit()?.putString("Username", usernameValue!!.text.toString())
                    ?.apply()
                un.visibility = View.VISIBLE
            }

            dialog.show() // prima apertura di app

        } else {
            //se la prima apertura è gia stata fatta pero' c'è gia
            //nel sistema un username
            //recupero la username dalla memoria
            un.text = sharedpreferences?.getString("Username", "")
            un.setTypeface(TYP)
        }

        GiftButton = findViewById<View>(R.id.gift_button) as RelativeLayout
        CountDownTX = findViewById<View>(R.id.CountDownTX) as TextView

        // The gift area is active only while gift_level is below ColoringChooser.LOCKCOLORING.
        // Otherwise the else branch hides the button and countdown.
        if ((sharedpreferences?.getInt("gift_level", 0)
                ?: 0) < ColoringChooser.LOCKCOLORING
        ) {
            CountDownTX!!.typeface = TYP
            GiftImageView = findViewById(R.id.GiftIV)
            GiftButton!!.setOnClickListener {
                // A gift can be claimed only after onFinish has set the label to "Regalo!". Any
                // other text means the countdown is still running, and a "get more" dialog is
                // shown instead.
                if (CountDownTX!!.text == "Regalo!") {
                    val code = sharedpreferences?.getInt("gift_level", 0) ?: 0
                    // Claiming raises gift_level by one. For example, level 2 becomes 3, which
                    // moves the gift area one step closer to the LOCKCOLORING limit.
                    sharedpreferences?.edit()?.putInt("gift_level", code + 1)?.apply()
                    try {
                        // The try keeps a failure from clearAnimation from stopping the claim.
                        GiftImageView!!.clearAnimation()
                    } catch (e: Exception) {

                    }

                    // Swaps the gift icon back to the hourglass and shows the countdown text
                    // again. The menu is finished when the dialog's button is pressed.
                    GiftImageView!!.setImageDrawable(resources.getDrawable(R.drawable.dash_clessidra))
                    CountDownTX!!.visibility = View.VISIBLE


                    // custom dialog
                    val dialog = Dialog(this@MainMenu, R.style.CustomDialogTheme)
                    dialog.setContentView(R.layout.gift_dialog)
                    // Not cancelable, so the dialog can only be left through its button, which
                    // also saves the next deadline.
                    dialog.setCancelable(false)
                    // set the custom dialog components - image and button
                    val background = dialog
                        .findViewById<View>(R.id.gift_dialog_background) as ImageView
                    //applico l'animation jelly effect zoom in e out
                    val zoomin = AnimationUtils.loadAnimation(this@MainMenu, R.anim.wow)
                    val interpolator = BounceInterpolator(
                        0.2,
                        20.0
                    )
                    zoomin.interpolator = interpolator
                    background.startAnimation(zoomin)

                    val dialogButton = dialog.findViewById<View>(R.id.gift_button_ok) as Button
                    dialogButton.typeface = TYP
                    dialogButton.setOnClickListener {
                        dialog.dismiss()

                        //salvataggio del nuovo timer per completare il regalo
                        //prima Data Correte
                        // 30 sec:30000    1 min:60000    5 min:300000  1:3600000   4:14400000
                        //10:36000000 (10 hours)  12:43200000 (half_day)
                        // 1 day:86400000   2 day:172800000


                        //System.currentTimeMillis() data corrente+questa=data fine
                        //Let's save data that i will receive in the end


                        var Position = sharedpreferences?.getInt("AdditionalTimePosition", 0) ?: 0
                        // The position walks 0 through 7 and then resets to 0. For example,
                        // position 0 gives 10 hours and stores 1, and position 7 gives 10 hours
                        // and stores 0, so the next claim starts the cycle again.
                        val NewAdditionalTime = AdditionalTimeArray[Position]
                        if (Position < 7) {
                            Position++
                            sharedpreferences?.edit()?.putInt("AdditionalTimePosition", Position)
                                ?.apply()
                        } else {
                            //reset position
                            sharedpreferences?.edit()?.putInt("AdditionalTimePosition", 0)?.apply()
                        }
                        // The deadline is stored as an absolute time: now + wait. For example, now
                        // + 36,000,000 for a 10-hour wait, so the countdown survives the app being
                        // closed.
                        val today = System.currentTimeMillis()
                        sharedpreferences?.edit()?.putLong("TimeForNewGift",
                            today + NewAdditionalTime)
                            ?.apply()

                        // After claiming, the user goes to ColoringChooser and this menu is
                        // finished.
                        val i = Intent(baseContext, ColoringChooser::class.java)
                        startActivity(i)
                        finish()
                    }

                    dialog.show()

                    // The wow effect plays at the stored fx_level while the gift dialog is on
                    // screen.
                    MusicFX.FX(
                        this,
                        sharedpreferences?.getFloat("fx_level", 1f) ?: 1f,
                        R.raw.wow
                    )?.start()
                } else {
                    CustomDialogs.DialogGetMore(
                        this,
                        getString(R.string.dialog_not_wait_for_gift),
                        GetMoreActivity::class.java
                    )
                }
            }
            //check data
            //Calculate HOURS MINUTES SECONDS left
            var millisDiff: Long = 10000

            if (sharedpreferences != null) {
                val timeAtAPPCLOSURE =
                    sharedpreferences!!.getLong("TimeForNewGift", System.currentTimeMillis())
                val timeAtAPPOPENING = System.currentTimeMillis()
                millisDiff = timeAtAPPCLOSURE - timeAtAPPOPENING
            }


            // Counts down the remaining time in 1-second ticks. A CountDownTimer started with a
            // non-positive duration calls onFinish straight away, which makes a past-due gift
            // claimable immediately.
            @SuppressLint("DefaultLocale") val countdown_timer = object : CountDownTimer(millisDiff,
                1000) {
                override fun onTick(millisUntilFinished: Long) {


                    // Formats the remaining time as hours:minutes:seconds without wrapping at 24
                    // hours. For example, 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720
                    // = 5 s, shown as "01:02:05". Two days show as "48:00:00".
                    CountDownTX!!.text = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) * 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        millisUntilFinished
                                    )
                                )
                    )//The change in the TV


                }

                override fun onFinish() {

                    // "Regalo!" is the marker the click listener checks. The text is hidden, and
                    // the gift icon is shown with a bouncing zoom instead.
                    CountDownTX!!.text = "Regalo!"
                    CountDownTX!!.visibility = View.GONE
                    GiftImageView!!.setImageDrawable(resources.getDrawable(R.drawable.dash_regalo))

                    val zoomin = AnimationUtils.loadAnimation(this@MainMenu, R.anim.zoomin_small)

                    val interpolator = BounceInterpolator(
                        0.2,
                        20.0
                    )
                    zoomin.interpolator = interpolator
                    GiftImageView!!.startAnimation(zoomin)


                }
            }

            countdown_timer.start()
            // Stored so that onDestroy can cancel the running countdown.
            giftTimer = countdown_timer


        } else {
            //niente timer di regali
            GiftButton!!.visibility = View.INVISIBLE
            CountDownTX!!.visibility = View.INVISIBLE
        }


        //GO TO THE SETTINGS ACTIVITY FROM SETTINGS BUTTON
        SettingsBT = findViewById<View>(R.id.settings) as ImageButton
        SettingsBT?.let {
            // Settings pauses the music, plays the dash effect and then opens Settings after the
            // bounce. The try only guards the audio calls, so navigation still happens if they
            // fail.
            it.setOnClickListener {
                //inizio inquadrare gli errori con una bella eliminatoria
                try {
                    if (player != null) {
                        player!!.pause()
                    }
                    val FXButtonSound = MusicFX.FX(
                        this,
                        sharedpreferences?.getFloat("fx_level", 1f) ?: 1f, R.raw.dash
                    )
                    FXButtonSound?.start()
                } catch (e: Exception) {
                }
                //fine inquadrare gli errori con una bella eliminatoria
                StartActivityWithAnimation(SettingsBT!!, Settings::class.java)
            }
        }
        //GO TO THE LIQUID PAINT ACTIVITY FROM fluid BUTTON
        LiquidPaintButton = findViewById<View>(R.id.fluid) as ImageButton
        LiquidPaintButton?.let {
            // Same order as Settings: pause the music, play the liquid effect, then animate and
            // open MainActivity.
            it.setOnClickListener(View.OnClickListener {
                try {
                    if (player != null) {
                        player!!.pause()
                    }
                } catch (e: Exception) {
                }


                MusicFX.FX(
                    this,
                    sharedpreferences?.getFloat("fx_level", 1f) ?: 1f,
                    R.raw.dash_liquid
                )?.start()



                StartActivityWithAnimation(LiquidPaintButton!!, MainActivity::class.java)
            })

        }
        //GO TO THE DRAW ACTIVITY FROM normal_draw BUTTON
        NormalPaintButton = findViewById<View>(R.id.draw) as ImageButton
        NormalPaintButton?.let {
            // Opens PackChooser after pausing the music and playing the dash effect.
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        if (player != null) {
                            player!!.pause()
                        }
                    } catch (e: Exception) {
                    }


                    MusicFX.FX(
                        this@MainMenu,
                        sharedpreferences?.getFloat("fx_level", 1f) ?: 1f, R.raw.dash
                    )?.start()

                    StartActivityWithAnimation(NormalPaintButton!!, PackChooser::class.java)
                }
            })
        }

        GalleryButton = findViewById<View>(R.id.galleria) as ImageButton

        GalleryButton?.let {
            it.setOnClickListener {
                //controllo che i permessi siano disponibili da android 6.0 (android M) fino ad android 9 (API 28)
                if (Build.VERSION.SDK_INT in 23..28) {
                    val permissionCheck = ContextCompat.checkSelfPermission(
                        this@MainMenu,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        //there is no permission so i require/ask permission with this callback that i record
                        ActivityCompat.requestPermissions(
                            this@MainMenu,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            543
                        )

                        // il puntatore va alla funzione onRequestPermissionsResult qui sotto

                    } else {

                        try {
                            if (player != null) {
                                player!!.pause()
                            }
                        } catch (e: Exception) {
                        }


                        MusicFX.FX(
                            this@MainMenu,
                            sharedpreferences?.getFloat("fx_level", 1f) ?: 1f, R.raw.dash
                        )?.start()


                        // Permission is already granted, so the gallery opens in the same way as
                        // on other API levels.
                        StartActivityWithAnimation(GalleryButton!!, GalleryActivity::class.java)
                    }
                } else {
                    try {
                        if (player != null) {
                            player!!.pause()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    MusicFX.FX(
                        this@MainMenu,
                        sharedpreferences?.getFloat("fx_level", 1f) ?: 1f, R.raw.dash
                    )?.start()


                    StartActivityWithAnimation(GalleryButton!!, GalleryActivity::class.java)
                }
            }
        }

        //alla 3a e alla 10a apertura dell'app, se "rate" è attivo, mostro il dialog a schermo intero
        if (sharedpreferences?.getInt("openCounter", 0) == 3
            && sharedpreferences?.getBoolean("rate", false) == true
        ) {
            this.startActivity(Intent(this, FullScreenDialog::class.java))
        } else if (sharedpreferences?.getInt("openCounter", 0) == 10
            && sharedpreferences?.getBoolean("rate", false) == true
        ) {
            this.startActivity(Intent(this, FullScreenDialog::class.java))
        }

        val unlockAllFeatures = findViewById<ImageButton>(R.id.noads)

        // Opens the unlock screen without finishing the menu or pausing the music here. Music
        // still pauses through onPause when the new screen covers the menu.
        unlockAllFeatures.setOnClickListener { startActivity(Intent(this, FullScreenUnLock::class.java)) }
    }


    /**
     * The gift countdown is cancelled, and the player is stopped and then released. The try keeps
     * a failure in stop from escaping onDestroy, and the release runs even then.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls, so none of them write to the
        // countdown views after the activity is gone.
        giftTimer?.cancel()
        try {
            if (player != null) {
                player!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            player?.release()
        }

    }

    /**
     * Pauses the music whenever the menu leaves the foreground. onResume starts it again.
     */
    override fun onPause() {
        super.onPause()

        try {
            if (player != null) {
                player!!.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Restarts the player only when music_on is true, so music switched off stays silent. The
     * catch also covers a null preferences object reached through !!.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (sharedpreferences!!.getBoolean("music_on", true)) {
                player?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The Back key shows an exit confirmation instead of closing the menu. OK finishes the
     * activity, No dismisses the dialog, and returning true consumes the key. All other keys go to
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stored in the field so that the No button's listener can dismiss this exact dialog.
            dialog = Dialog(this@MainMenu, R.style.CustomDialogTheme)
            dialog!!.setContentView(R.layout.dialog_2choises)

            val TYP = Typeface.createFromAsset(assets, "fonts/debussy.ttf")

            val message = dialog!!.findViewById<View>(R.id.messageTV) as TextView
            message.typeface = TYP
            message.setText(R.string.alert_exit)

            val okbutton = dialog!!.findViewById<View>(R.id.OkButton) as ImageButton
            okbutton.setOnClickListener { finish() }

            val cancelbutton = dialog!!.findViewById<View>(R.id.NoButton) as ImageButton
            cancelbutton.setOnClickListener { dialog!!.dismiss() }

            dialog!!.show()

            // Plays the oh_no effect as the exit dialog appears, at the stored fx_level.
            val FXAlert = MusicFX.FX(
                this,
                sharedpreferences!!.getFloat("fx_level", 1f), R.raw.oh_no
            )
            FXAlert?.start()

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Handles the answer to the gallery permission request made with code 543. A grant pauses the
     * music, plays the explode effect and opens the gallery. A denial, or an empty result when the
     * request was interrupted, shows an information dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        //this method is called only if the user respond to the inquiry to grand permission of gallery

        when (requestCode) {
            543 ->

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    try {
                        if (player != null) {
                            player!!.pause()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    MusicFX.ExplodeFX(
                        this@MainMenu,
                        sharedpreferences!!.getFloat("fx_level", 1f)
                    )?.start()
                    StartActivityWithAnimation(GalleryButton!!, GalleryActivity::class.java)


                } else {
                    CustomDialogs.InfoDialog(
                        this,
                        getString(R.string.PermissionREADRequest),
                        getString(R.string.OK)
                    )
                }

        }
    }

    /**
     * Plays a bounce animation on the tapped view and waits for it to end before opening the
     * target screen. The listener is attached right after starting, which is still before the
     * animation can end.
     */
    private fun StartActivityWithAnimation(v: View, activity: Class<*>) {
        val jelly = AnimationUtils.loadAnimation(this, R.anim.bounce)
        val interpolator = BounceInterpolator(
            0.2,
            20.0
        )
        jelly.interpolator = interpolator
        v.startAnimation(jelly)

        jelly.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Launches the target and finishes the menu, so onDestroy then cancels the gift
                // timer and releases the music player.
                val i = Intent(baseContext, activity)
                startActivity(i)
                finish()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }
}
