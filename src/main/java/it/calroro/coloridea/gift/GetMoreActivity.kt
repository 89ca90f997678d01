/*
 * Offers three buttons, and each opens something outside the app and then sets a flag in the
 * default preferences. Share sends the store page as text through a chooser, rate opens the store
 * listing, and the third opens the maker_store_url page. Each flag is set as soon as the start
 * call returns, so it does not depend on what the user does in the other app.
 */
package it.calroro.coloridea.gift

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.widget.Button

import it.calroro.coloridea.R
import it.calroro.coloridea.main.MainMenu

/**
 * The ways to get bonus pictures now. Each sets the flag ("share", "rate", "google") that
 * PackManager.getPackColoring reads for the bonus pack. Back returns to MainMenu.
 */
class GetMoreActivity : Activity() {

    private lateinit var sharedpreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_more)
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The store page link is built from this package's name, so it follows the installed
        // application ID.
        val storePage = "https://play.google.com/store/apps/details?id=$packageName"

        findViewById<Button>(R.id.shareBT).setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storePage)
            startActivity(Intent.createChooser(send, null))
            sharedpreferences.edit().putBoolean("share", true).apply()
        }
        findViewById<Button>(R.id.rateBT).setOnClickListener {
            try {
                // Without an app that handles the market scheme this throws, and the web page
                // opens instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storePage)))
            }
            sharedpreferences.edit().putBoolean("rate", true).apply()
        }
        findViewById<Button>(R.id.googleBT).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.maker_store_url))))
            sharedpreferences.edit().putBoolean("google", true).apply()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(Intent(this, MainMenu::class.java))
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
