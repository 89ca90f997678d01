/*
 * Walks through MainMenu and the screens it reaches, all backed by the default shared preferences.
 * menu() stores a user name first, so the first-run name dialog stays closed. tap and open follow
 * the intent a screen started and build the next activity from it. Dialog buttons are reached
 * through ShadowDialog's latest dialog, and the back key through dispatchKeyEvent. Gift, rate and
 * unlock behaviour depends on preference keys that the tests set before building the menu and read
 * back afterwards.
 */
package it.calroro.coloridea.menu

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import it.calroro.coloridea.R
import it.calroro.coloridea.gift.GetMoreActivity
import it.calroro.coloridea.giveMediaInfo
import it.calroro.coloridea.main.MainMenu
import it.calroro.coloridea.main.Settings
import it.calroro.coloridea.paint_section.drawer_chooser.ColoringChooser
import it.calroro.coloridea.utils.dialogs.FullScreenDialog
import it.calroro.coloridea.utils.dialogs.FullScreenUnLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.math.abs

/** MainMenu and the screens it opens, as a user taps through them. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() = giveMediaInfo()

    /** The menu of a user who has given a name already. */
    private fun menu(): MainMenu {
        // commit writes synchronously, so the name is stored before the activity reads it during
        // setup.
        prefs.edit().putString("Username", "Anna").commit()
        return Robolectric.buildActivity(MainMenu::class.java).setup().get()
    }

    private fun <T : Activity> open(cls: Class<T>, from: Activity): T {
        // nextStartedActivity removes the intent it returns, so each started screen can be opened
        // only once.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** A section button: it bounces, and its target starts when the animation ends. */
    private fun <T : Activity> tap(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<View>(id).performClick()
        // One second of clock time lets the bounce animation end, which is when the target is
        // started and the menu finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(from.isFinishing)
        return open(cls, from)
    }

    /**
     * Returns whether the screen handled the back press.
     */
    private fun back(act: Activity) =
        act.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun firstRunNameDialogStoresAndShowsTheName() {
        // No name is stored yet, so creating the menu shows the name dialog.
        val menu = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.usernameET).setText("Luca")
        dialogClick(R.id.OK)
        assertEquals("Luca", prefs.getString("Username", ""))
        val name = menu.findViewById<TextView>(R.id.username)
        assertEquals("Luca", name.text.toString())
        assertEquals(View.VISIBLE, name.visibility)
        // A menu built afterwards has to read the stored name back, not just show the text that
        // was typed.
        val again = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        assertEquals("Luca", again.findViewById<TextView>(R.id.username).text.toString())
    }

    @Test
    fun musicToggleFlipsMusicOn() {
        val toggle = menu().findViewById<ImageView>(R.id.audio_on_off)
        toggle.performClick()
        // The first click turns music off from its default on state. Reading with default true
        // returns false only if false was actually stored.
        assertFalse(prefs.getBoolean("music_on", true))
        assertEquals(R.drawable.dash_volume_off, shadowOf(toggle.drawable).createdFromResId)
        toggle.performClick()
        assertTrue(prefs.getBoolean("music_on", false))
    }

    @Test
    fun ratePromptOpensAtThirdAndTenthOpeningOnlyWithRateSet() {
        fun started(counter: Int, rate: Boolean): String? {
            // clear() wipes every key, including Username, before menu() writes the name again.
            // This way only openCounter and rate differ between the calls.
            prefs.edit().clear().putInt("openCounter", counter).putBoolean("rate", rate).commit()
            // A null result means nothing was started. Counts 3 and 10 with rate set open the
            // prompt, while 4, or 3 without rate, open nothing.
            return shadowOf(menu()).nextStartedActivity?.component?.className
        }
        assertEquals(FullScreenDialog::class.java.name, started(3, true))
        assertEquals(FullScreenDialog::class.java.name, started(10, true))
        assertNull(started(3, false))
        assertNull(started(4, true))
    }

    @Test
    fun backAsksToLeave() {
        val menu = menu()
        // true means the key was handled. The screen asks for confirmation instead of finishing.
        assertTrue(back(menu))
        val msg = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.messageTV)
        assertEquals(app.getString(R.string.alert_exit), msg.text.toString())
        assertFalse(menu.isFinishing)
        dialogClick(R.id.OkButton)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun readyGiftClaimedStepsTheGiftAndOpensTheBonusPack() {
        val menu = menu()
        // No TimeForNewGift stored yet: the first gift is ready at once.
        menu.findViewById<View>(R.id.gift_button).performClick()
        // gift_level is raised by the click itself, before the dialog's OK is pressed.
        assertEquals(1, prefs.getInt("gift_level", 0))
        dialogClick(R.id.gift_button_ok)
        assertEquals(1, prefs.getInt("AdditionalTimePosition", 0))
        val ahead = prefs.getLong("TimeForNewGift", 0) - System.currentTimeMillis()
        // The next gift should be due about ten hours later: 10 × 3_600_000 ms, within one minute
        // of tolerance. The message shows the actual offset.
        assertTrue("$ahead", abs(ahead - 10 * 3_600_000L) < 60_000)
        assertTrue(menu.isFinishing)
        val chooser = open(ColoringChooser::class.java, menu)
        // Bonus pack at gift level 1, no flags: one picture.
        assertEquals(1, chooser.findViewById<GridView>(R.id.gridView).adapter.count)
    }

    /** A gift not yet due: the gift button shows the get-more dialog, whose button opens GetMoreActivity. */
    private fun getMore(): GetMoreActivity {
        // Setting the gift one hour in the future means it is not due yet, so the button offers
        // another way to get more.
        prefs.edit().putLong("TimeForNewGift", System.currentTimeMillis() + 3_600_000).commit()
        val menu = menu()
        menu.findViewById<View>(R.id.gift_button).performClick()
        dialogClick(R.id.getmore)
        assertTrue(menu.isFinishing)
        return open(GetMoreActivity::class.java, menu)
    }

    @Test
    fun leavingTheMenuStopsTheGiftCountdown() {
        prefs.edit().putString("Username", "Anna").putLong("TimeForNewGift", System.currentTimeMillis() + 3_600_000).commit()
        val ctl = Robolectric.buildActivity(MainMenu::class.java).setup()
        val label = ctl.get().findViewById<TextView>(R.id.CountDownTX)
        // After destroy, five more seconds of clock time must not change the label. A countdown
        // still running would rewrite it.
        ctl.pause().stop().destroy()
        val shown = label.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(shown, label.text.toString())
    }

    @Test
    fun giftNotYetDueLeadsToGetMore() {
        getMore()
        // Taking the get-more path must leave gift_level at 0.
        assertEquals(0, prefs.getInt("gift_level", 0))
    }

    @Test
    fun eachWayInGetMoreSetsItsFlagAndTheBonusPackListsItsPictures() {
        val more = getMore()
        val started = shadowOf(more)
        more.findViewById<View>(R.id.shareBT).performClick()
        assertTrue(prefs.getBoolean("share", false))
        // The share button is expected to start a chooser that wraps an ACTION_SEND. The wrapped
        // intent's text ends with the app's package id.
        val send = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + app.packageName))
        more.findViewById<View>(R.id.rateBT).performClick()
        assertTrue(prefs.getBoolean("rate", false))
        // Each nextStartedActivity call takes the next intent in order: share, then rate, then the
        // store page.
        assertEquals("market://details?id=" + app.packageName, started.nextStartedActivity.dataString)
        more.findViewById<View>(R.id.googleBT).performClick()
        assertTrue(prefs.getBoolean("google", false))
        assertEquals(app.getString(R.string.maker_store_url), started.nextStartedActivity.dataString)

        assertTrue(back(more))
        assertEquals(MainMenu::class.java.name, started.nextStartedActivity.component!!.className)
        // The bonus pack as PackChooser opens it: 5 pictures for google, 1 for share, 1 for rate.
        val bonus = Intent(app, ColoringChooser::class.java).putExtra("pack", 99)
        val chooser = Robolectric.buildActivity(ColoringChooser::class.java, bonus).setup().get()
        // 5 + 1 + 1 = 7 pictures, one share for each of the three flags set above.
        assertEquals(7, chooser.findViewById<GridView>(R.id.gridView).adapter.count)
    }

    @Test
    fun settingsStoresLevelsAndNameAndShowsThemAgain() {
        val settings = tap(menu(), R.id.settings, Settings::class.java)
        settings.findViewById<SeekBar>(R.id.music_seekBar).progress = 2
        settings.findViewById<SeekBar>(R.id.sound_seekBar).progress = 0
        // Progress 2 is stored as .2f and progress 0 as 0f.
        assertEquals(.2f, prefs.getFloat("music_level", 1f))
        assertEquals(0f, prefs.getFloat("fx_level", 1f))
        settings.findViewById<EditText>(R.id.username_field).setText("Bea")
        // Leaving through exit is what saves the typed name.
        settings.findViewById<View>(R.id.exit).performClick()
        assertEquals("Bea", prefs.getString("Username", ""))

        val menu = open(MainMenu::class.java, settings)
        val again = tap(menu, R.id.settings, Settings::class.java)
        assertEquals(2, again.findViewById<SeekBar>(R.id.music_seekBar).progress)
        assertEquals(0, again.findViewById<SeekBar>(R.id.sound_seekBar).progress)
        // A nonzero music level shows the volume-on icon, and a zero sound level shows volume-off.
        assertEquals(R.drawable.dash_volume_on,
            shadowOf(again.findViewById<ImageView>(R.id.music_logo).drawable).createdFromResId)
        assertEquals(R.drawable.dash_volume_off,
            shadowOf(again.findViewById<ImageView>(R.id.sound_logo).drawable).createdFromResId)
    }

    @Test
    fun unlockFallsBackToTheWebPageWithoutAStoreApp() {
        val menu = menu()
        menu.findViewById<View>(R.id.noads).performClick()
        val unlock = open(FullScreenUnLock::class.java, menu)
        // The device has a browser for http pages and no app for market://.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // The fake browser answers only http views, so the market attempt fails and the http
        // attempt is the one that succeeds.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        unlock.findViewById<View>(R.id.buttonDialog).performClick()
        // The fallback page carries the package name followed by the _unchained suffix, and the
        // unlock screen finishes afterwards.
        assertEquals("http://play.google.com/store/apps/details?id=${app.packageName}_unchained",
            shadowOf(unlock).nextStartedActivity.dataString)
        assertTrue(unlock.isFinishing)
    }
}
