/*
 * Lists the .jpg files in the save folder on external storage as a grid of thumbnails, newest
 * first, each labelled with its file date. An empty-state view shows when there are none. The
 * intro track plays only if music_on is set: it starts on resume, pauses on pause and is released
 * on destroy. Leaving by the back button or the back key starts MainMenu and finishes this
 * activity.
 */
package it.calroro.coloridea.gallery

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import it.calroro.coloridea.R
import it.calroro.coloridea.main.MainMenu
import it.calroro.coloridea.utils.MusicFX

import java.io.File

/**
 * Shows the JPEG drawings that PaintActivity saved under savepath, newest first. Every exit
 * path goes back to MainMenu, which finished itself when it opened this screen.
 */
class GalleryActivity : Activity() {

    private lateinit var sharedpreferences: SharedPreferences
    private var Bplayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val folder = File(Environment.getExternalStorageDirectory().toString() + getString(R.string.savepath))
        // listFiles returns null when the folder is missing or unreadable, and that becomes an
        // empty list. The filter keeps only names ending in lower-case .jpg, so a file named X.JPG
        // is left out.
        val drawings = folder.listFiles { f -> f.name.endsWith(".jpg") }
            ?.sortedByDescending { it.lastModified() } ?: emptyList()

        val gridView = findViewById<GridView>(R.id.gridView)
        // With no items the grid hides and galleryEmpty shows instead.
        gridView.emptyView = findViewById(R.id.galleryEmpty)
        gridView.adapter = object : ArrayAdapter<File>(this, R.layout.grid_gallery_item, drawings) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row is reused as it is, because its text and image are overwritten
                // below and Glide replaces any load still pending for that image view.
                val row = convertView ?: layoutInflater.inflate(R.layout.grid_gallery_item, parent, false)
                val file = getItem(position)!!
                row.findViewById<TextView>(R.id.text).text =
                    DateFormat.getDateFormat(context).format(file.lastModified())
                Glide.with(context).load(file).into(row.findViewById<ImageView>(R.id.image))
                return row
            }
        }

        val font = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
        findViewById<TextView>(R.id.galleryTitle).typeface = font
        findViewById<TextView>(R.id.galleryEmpty).typeface = font

        findViewById<Button>(R.id.back).setOnClickListener {
            // The sound volume comes from fx_level, which is 1 when unset.
            MusicFX.ExplodeFX(this, sharedpreferences.getFloat("fx_level", 1f))?.start()
            backToMenu()
        }

        if (sharedpreferences.getBoolean("music_on", true)) {
            Bplayer = MediaPlayer.create(this, R.raw.intro)
            // Both channels get music_level. With music off, Bplayer stays null and every later
            // call on it is skipped.
            Bplayer?.setVolume(sharedpreferences.getFloat("music_level", 1f), sharedpreferences.getFloat("music_level", 1f))
        }
    }

    private fun backToMenu() {
        startActivity(Intent(this, MainMenu::class.java))
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMenu()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (sharedpreferences.getBoolean("music_on", true)) Bplayer?.start()
    }

    override fun onPause() {
        super.onPause()
        Bplayer?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bplayer?.release()
    }
}
