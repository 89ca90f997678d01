/*
 * Reaches GalleryActivity the way a user does: the gallery button on MainMenu is clicked, and the
 * started intent is used to build the gallery. Drawings are real small JPEG files written into the
 * app's save folder on the Robolectric external storage. Their modification times set the order
 * the grid is expected to show. setUp stores a user name, so the menu opens as it does for a
 * returning user, without the first-run name dialog.
 */
package it.calroro.coloridea.gallery

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.GridView
import it.calroro.coloridea.R
import it.calroro.coloridea.giveMediaInfo
import it.calroro.coloridea.main.MainMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The gallery as MainMenu's gallery button opens it (sdk 35: no permission asked). */
@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The save folder is the external storage root followed by the savepath string resource, with
     * no separator added. It is rebuilt on each access.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory().toString() + app.getString(R.string.savepath))

    @Before
    fun setUp() {
        giveMediaInfo()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Username", "Anna").commit()
    }

    private fun openFromMenu(): GalleryActivity {
        val menu = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        menu.findViewById<View>(R.id.galleria).performClick()
        // The gallery is started only after the button's animation ends, so the clock is advanced
        // by one second before the started activity is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(menu.isFinishing)
        val next = shadowOf(menu).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, next.component!!.className)
        // The gallery is built from the exact intent the menu started, so any extras the menu put
        // in are kept.
        return Robolectric.buildActivity(GalleryActivity::class.java, next).setup().get()
    }

    /** A small JPEG, as PaintActivity saves them: Glide decodes it on its first try. */
    private fun drawing(name: String, time: Long) = File(folder, name).apply {
        // Quality 100 on a 4×4 bitmap keeps the file tiny while it is still a valid JPEG.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // The modification time alone decides the order: 2_000_000 is later than 1_000_000, so
        // 2000.jpg has to come first.
        setLastModified(time)
    }

    @Test
    fun listsTheSavedJpegsNewestFirst() {
        folder.mkdirs()
        val older = drawing("1000.jpg", 1_000_000)
        val newer = drawing("2000.jpg", 2_000_000)
        // A file that is not a JPEG sits in the same folder and must be left out of the grid.
        File(folder, "notes.txt").writeText("not a drawing")
        val gallery = openFromMenu()
        val grid = gallery.findViewById<GridView>(R.id.gridView)
        // The adapter's items are expected to be File objects, compared by path, in the same order
        // as the grid.
        assertEquals(listOf(newer, older), (0 until grid.adapter.count).map { grid.adapter.getItem(it) })
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.galleryEmpty).visibility)
    }

    @Test
    fun withNoDrawingsShowsTheEmptyLine() {
        // This test never creates the folder, so a missing folder has to count as an empty
        // gallery.
        val gallery = openFromMenu()
        assertEquals(0, gallery.findViewById<GridView>(R.id.gridView).adapter.count)
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.galleryEmpty).visibility)
    }

    @Test
    fun backButtonAndBackKeyReturnToMainMenu() {
        val byButton = openFromMenu()
        byButton.findViewById<View>(R.id.back).performClick()
        assertTrue(byButton.isFinishing)
        assertEquals(MainMenu::class.java.name, shadowOf(byButton).nextStartedActivity.component!!.className)

        val byKey = openFromMenu()
        // dispatchKeyEvent returns true only when the key was handled. Only ACTION_DOWN is sent,
        // so the screen must react to the key press itself.
        assertTrue(byKey.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(byKey.isFinishing)
        assertEquals(MainMenu::class.java.name, shadowOf(byKey).nextStartedActivity.component!!.className)
    }
}
