/*
 * Runs the pack screens under Robolectric the way a user moves through them. An activity is built
 * from an Intent and taken through setup, and grid entries are clicked through the GridView's item
 * listener. The Intent the activity then started is read back from its shadow to check the next
 * screen and its extras. Robolectric records starts without launching them, so each following
 * screen is built by hand from that recorded Intent. Whatever a screen reads from the default
 * shared preferences is written there before the activity opens.
 */
package it.calroro.coloridea.packs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import it.calroro.coloridea.R
import it.calroro.coloridea.assertComingBackReleasesTheEarlierPlayer
import it.calroro.coloridea.giveMediaInfo
import it.calroro.coloridea.idleMain
import it.calroro.coloridea.main.MainMenu
import it.calroro.coloridea.paint_section.PaintActivity
import it.calroro.coloridea.paint_section.drawer_chooser.ColoringChooser
import it.calroro.coloridea.paint_section.drawer_chooser.Imageitem
import it.calroro.coloridea.paint_section.drawer_chooser.PackChooser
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
import org.robolectric.shadows.ShadowToast
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Logger
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Calendar

/** The pack list and a pack's pictures, entered as MainMenu's draw button and PackChooser enter them. */
@RunWith(RobolectricTestRunner::class)
class PacksTest {

    /**
     * A getter, so each use fetches the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun media() {
        giveMediaInfo()
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible. idleMain
     * is then called before the activity is returned, so tests read views only after it.
     */
    private fun <T : Activity> open(cls: Class<T>, i: Intent): T =
        Robolectric.buildActivity(cls, i).setup().get().also { idleMain() }

    private fun chooser(pack: Int) =
        open(ColoringChooser::class.java, Intent(app, ColoringChooser::class.java).putExtra("pack", pack))

    private fun grid(act: Activity) = act.findViewById<GridView>(R.id.gridView)
    /**
     * Reads every adapter item through the grid, including entries with no row on screen. Each
     * must be an Imageitem or the cast throws.
     */
    private fun items(act: Activity) = grid(act).let { g -> (0 until g.count).map { g.getItemAtPosition(it) as Imageitem } }
    /**
     * getChildAt counts only the views on screen, so the adapter position is shifted by
     * firstVisiblePosition. An entry scrolled out of view gives null.
     */
    private fun row(act: Activity, position: Int) = grid(act).let { it.getChildAt(position - it.firstVisiblePosition) }

    /** Taps a grid entry as the user does. */
    private fun tap(act: Activity, position: Int) {
        val g = grid(act)
        // performItemClick hands the grid's item listener the same view, position and id a touch
        // would, without going through touch dispatch.
        g.performItemClick(row(act, position), position, g.getItemIdAtPosition(position))
        idleMain()
    }

    /**
     * nextStartedActivity removes the Intent it returns, so each call gives the following start
     * and null once none is left. The assertNull checks rely on this.
     */
    private fun next(act: Activity) = shadowOf(act).nextStartedActivity

    @Test
    fun drawButtonLeadsThroughPackChooserToTheTappedPackAndBack() {
        prefs.edit().putString("Username", "Ada").commit()
        val menu = open(MainMenu::class.java, Intent(app, MainMenu::class.java))
        menu.findViewById<View>(R.id.draw).performClick()
        // Advances the main looper's clock by three seconds, so work the button posted with a
        // delay of up to that runs before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val toPacks = next(menu)
        assertEquals(PackChooser::class.java.name, toPacks.component!!.className)
        val packs = open(PackChooser::class.java, toPacks)
        // The pets entry is found by its title because the pack order shifts with the month. A
        // missing title gives -1, and the tap then fails.
        val pets = items(packs).indexOfFirst { it.title == app.getString(R.string.pets_pack) }
        tap(packs, pets)
        val toPack = next(packs)
        assertEquals(ColoringChooser::class.java.name, toPack.component!!.className)
        // The pets pack is expected to carry id 1; the default 0 would mean the extra is missing.
        assertEquals(1, toPack.getIntExtra("pack", 0))
        assertTrue(packs.isFinishing)

        val pictures = open(ColoringChooser::class.java, toPack)
        // Back goes straight to onKeyDown, which tests the activity's own key handling: it is
        // expected to start PackChooser again.
        pictures.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(PackChooser::class.java.name, next(pictures).component!!.className)
    }

    @Test
    fun anOpenPictureOpensThePaintScreenWithItsExtras() {
        val fruit = chooser(3)
        // Read before the tap, so its image id can be compared with the Background extra.
        val first = items(fruit)[0]
        tap(fruit, 0)
        val paint = next(fruit)
        assertEquals(PaintActivity::class.java.name, paint.component!!.className)
        assertEquals(first.image, paint.getIntExtra("Background", 0))
        assertEquals(3, paint.getIntExtra("pack", 0))

        // Free drawing puts the picture on an empty page as its texture.
        val free = chooser(100)
        // In pack 100 the tapped picture comes back as the texture extra, so position 1 must stay
        // white_cross there.
        tap(free, 1)
        val blank = next(free)
        assertEquals(R.drawable.empty, blank.getIntExtra("Background", 0))
        assertEquals(R.drawable.white_cross, blank.getIntExtra("texture", 0))
        assertEquals(100, blank.getIntExtra("pack", 0))
    }

    @Test
    fun aLockedPictureWantsAnAdAndOpensAfterTheReward() {
        val fruit = chooser(3)
        // Entry 4 is expected open and entry 5 locked, judged by each row's lock view. Both rows
        // must be on screen, or row() gives null.
        assertEquals(View.INVISIBLE, row(fruit, 4).findViewById<View>(R.id.lock).visibility)
        assertEquals(View.VISIBLE, row(fruit, 5).findViewById<View>(R.id.lock).visibility)
        tap(fruit, 5)
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.doYouWantSeeAds), ask.findViewById<TextView>(R.id.messageTV).text.toString())
        ask.findViewById<View>(R.id.OkButton).performClick()
        // RewardedAd.load fails unless primed, so OK shows only the not-ready toast and starts no
        // activity.
        assertEquals(app.getString(R.string.ads_not_ready), ShadowToast.getTextOfLatestToast())
        assertNull(next(fruit))

        // Primes one successful load. RewardedAd.load consumes it and answers at once, and show
        // grants the reward at once, so a fresh chooser reaches the paint screen without waiting.
        RewardedAd.setNextForTest(RewardItem("coins", 1))
        val again = chooser(3)
        tap(again, 5)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.OkButton).performClick()
        val paint = next(again)
        assertEquals(PaintActivity::class.java.name, paint.component!!.className)
        assertEquals(items(again)[5].image, paint.getIntExtra("Background", 0))
        assertEquals(3, paint.getIntExtra("pack", 0))
    }

    @Test
    fun aLockedSeasonalPictureGoesToThePurchaseAndStaysLocked() {
        // A flag left from before does not open the pack: only the store's answer sets it.
        prefs.edit().putBoolean("summer_pack", true).commit()
        // Pack 8 is the one the month test below lists in months 6 to 9, and summer_pack is its
        // flag. Entry 5 is expected to show the text lock.
        val summer = chooser(8)
        assertEquals("lock", row(summer, 5).findViewById<TextView>(R.id.text).text.toString())
        // Checkout's own log tells which request the tap made.
        val billingLog = mutableListOf<String>()
        // A dynamic proxy implements Checkout's Logger and records the second argument of every
        // call as the message. Returning null suits its void methods, and the cast is needed
        // because newProxyInstance returns Object.
        Billing.setLogger(Proxy.newProxyInstance(Logger::class.java.classLoader, arrayOf(Logger::class.java)) { _, _, args ->
            billingLog += args[1].toString(); null } as Logger)
        tap(summer, 5)
        // Billing.setLogger is static, so the proxy is replaced straight after the tap and no
        // later test writes into this list.
        Billing.setLogger(null)
        // The whole log is the failure message, so a failing run prints everything that was
        // logged.
        assertTrue(billingLog.toString(), billingLog.any { it.startsWith("Adding pending request: PurchaseRequest") })
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(next(summer))
        // The purchase screen, cancelled, answers with no data.
        shadowOf(summer).callOnActivityResult(51966, Activity.RESULT_CANCELED, null)
        // Read with the default true, so only a stored false passes: the cancelled result must
        // overwrite the earlier true.
        assertFalse(prefs.getBoolean("summer_pack", true))
    }

    @Test
    fun theBonusPackListsGiftsNewestFirst() {
        // With gift_level 3 and rate true, the list is expected to hold four gifts, newest first.
        prefs.edit().putInt("gift_level", 3).putBoolean("rate", true).commit()
        val gifts = items(chooser(99)).map { it.image }
        assertEquals(listOf(R.drawable.fiore, R.drawable.automobile, R.drawable.baby_monkey, R.drawable.palloncini), gifts)

        // Past the last gift the list stops at it; bonus pictures are all open.
        prefs.edit().putInt("gift_level", 25).putBoolean("rate", false).commit()
        val bonus = chooser(99)
        // At level 25 with rate false, the grid is expected to stop at 18 entries, with nonnina
        // first.
        assertEquals(18, grid(bonus).count)
        assertEquals(R.drawable.nonnina, items(bonus)[0].image)
        // No lock here: a tap on entry 5 starts the paint screen directly.
        tap(bonus, 5)
        assertEquals(PaintActivity::class.java.name, next(bonus).component!!.className)
    }

    @Test
    fun comingBackToThePackListReleasesTheEarlierPlayer() =
        assertComingBackReleasesTheEarlierPlayer(Robolectric.buildActivity(PackChooser::class.java, Intent(app, PackChooser::class.java)).setup())

    @Test
    fun theSeasonalPackFollowsTheMonth() {
        // Calendar.MONTH counts from 0, so one is added: January gives 1 and December gives 12.
        val seasonal = when (Calendar.getInstance().get(Calendar.MONTH) + 1) {
            // Maps the month to the seasonal pack listed first. In July, for example, the list
            // starts with 8, and in February, May and November there is none.
            12, 1 -> listOf(6)
            3, 4 -> listOf(7)
            10 -> listOf(5)
            in 6..9 -> listOf(8)
            else -> listOf()
        }
        val packs = open(PackChooser::class.java, Intent(app, PackChooser::class.java))
        // The fixed packs are expected to follow in this order after any seasonal id, which is why
        // the first test finds the pets pack by its title.
        assertEquals(seasonal + listOf(100, 3, 4, 1, 2, 99), items(packs).map { it.id })
    }
}
