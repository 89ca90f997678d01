/*
 * Opens the liquid MainActivity from MainMenu's fluid button, then drives it with touch events
 * sent through the activity. The physics is advanced by calling the renderer's onDrawFrame
 * directly, because Robolectric has no GL thread to call it. Assertions read particle positions
 * and colours from the renderer's particle system and convert view pixels to world units with wx
 * and wy. Tools are chosen either from buttons on the screen or from the tools sheet dialog.
 * MainActivity.mStickers is cleared before each test, because that shared list would otherwise
 * carry stickers from one test to the next.
 */
package it.calroro.coloridea.liquid

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import it.calroro.coloridea.R
import it.calroro.coloridea.assertComingBackReleasesTheEarlierPlayer
import it.calroro.coloridea.giveMediaInfo
import it.calroro.coloridea.idleMain
import it.calroro.coloridea.liquid_section.MainActivity
import it.calroro.coloridea.liquid_section.Renderer
import it.calroro.coloridea.main.MainMenu
import it.calroro.coloridea.stickers.view.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.math.abs
import kotlin.math.hypot

/** The liquid screen as MainMenu's fluid button opens it; the test steps the renderer's frames. */
@RunWith(RobolectricTestRunner::class)
class LiquidPaintTest {

    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var act: MainActivity
    private lateinit var world: View
    /**
     * JUnit makes a new test object for each test, so this is fetched once per test, from whatever
     * Renderer.getInstance() returns at that moment.
     */
    private val renderer = Renderer.getInstance()
    /**
     * A getter, so every read goes through the renderer's current particleSystem and not a stored
     * reference.
     */
    private val ps get() = renderer.particleSystem

    @Before
    fun open() {
        giveMediaInfo()
        MainActivity.mStickers.clear()
        val menu = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        menu.findViewById<View>(R.id.fluid).performClick()
        // Two seconds of clock time let the fluid button's animation finish, so the next activity
        // has been started before it is looked up.
        shadowOf(menu.mainLooper).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(menu).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        ctl = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        act = ctl.get()
        world = act.findViewById(R.id.world)
    }

    /** A touch on the world view at view pixels (x, y), sent through the activity as the window does. */
    private fun touch(action: Int, x: Float, y: Float) {
        // Events sent through the activity use window coordinates. Adding the world view's window
        // offset makes (x, y) land at those pixels inside the view.
        val loc = IntArray(2).also { world.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        // metaState 0: no modifier keys are held.
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, action, loc[0] + x, loc[1] + y, 0))
    }

    /**
     * A single move event carries the finger straight from x0 to x1. There are no steps in
     * between.
     */
    private fun stroke(x0: Float, x1: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x0, y)
        touch(MotionEvent.ACTION_MOVE, x1, y)
        touch(MotionEvent.ACTION_UP, x1, y)
    }

    /** View pixels to world units: the view spans the world, y up. */
    private fun wx(x: Float) = x / world.width * renderer.worldWidth
    /**
     * View y grows downward, while world y grows upward. For example, the top row (y = 0) maps to
     * WORLD_HEIGHT and the bottom row maps to 0.
     */
    private fun wy(y: Float) = (1 - y / world.height) * Renderer.WORLD_HEIGHT

    private fun xs() = FloatArray(ps.particleCount) { ps.getParticlePositionX(it) }
    private fun ys() = FloatArray(ps.particleCount) { ps.getParticlePositionY(it) }
    /**
     * onDrawFrame(null) is expected to move the simulation forward by one frame even without a GL
     * context.
     */
    private fun frames(n: Int) = repeat(n) { renderer.onDrawFrame(null) }
    /**
     * The tools button opens the sheet as a dialog, which ShadowDialog then returns as the latest
     * dialog.
     */
    private fun sheet() = act.findViewById<View>(R.id.toolsButton).performClick().let { ShadowDialog.getLatestDialog() }
    /**
     * Finds a sheet button by its visible label, for buttons that are looked up without an id.
     * single() fails unless exactly one view has that text.
     */
    private fun sheetButton(text: Int) = ArrayList<View>().also {
        sheet().window!!.decorView.findViewsWithText(it, act.getString(text), View.FIND_VIEWS_WITH_TEXT)
    }.single()

    @Test
    fun waterStrokePoursTheSwatchColourAlongTheFingerAndFalls() {
        act.findViewById<View>(R.id.color_rigid_2).performClick() // red #E53935
        stroke(120f, 220f, 200f)
        val n = ps.particleCount
        assertTrue(n > 50)
        // The brush radius SizeValue plus a 0.01 margin is the slack allowed around the finger's
        // path.
        val r = MainActivity.SizeValue + 0.01f
        val x = xs(); val y = ys()
        for (i in 0 until n) {
            // Every particle has to lie within r of the horizontal line the finger drew, between
            // its two ends.
            assertTrue(x[i] in wx(120f) - r..wx(220f) + r && abs(y[i] - wy(200f)) <= r)
        }
        // The particles have to reach both ends of the stroke, so filling only part of the path
        // fails.
        assertTrue(x.minOrNull()!! < wx(120f) - r / 2 && x.maxOrNull()!! > wx(220f) - r)
        val colors = ByteBuffer.allocate(4 * n).also { ps.copyColorBuffer(0, n, it) }
        for (i in 0 until n) {
            // copyColorBuffer writes four bytes per particle. The mask with 0xff turns each signed
            // byte into 0–255 before the comparison.
            assertEquals(listOf(0xE5, 0x39, 0x35, 0xFF), (0..3).map { colors.get(4 * i + it).toInt() and 0xff })
        }
        frames(30)
        // Falling shows up as the mean height dropping by more than half a world unit over 30
        // frames.
        assertTrue(ys().average() < y.average() - 0.5)
    }

    @Test
    fun pencilParticlesStayPut() {
        act.findViewById<View>(R.id.pencil).performClick()
        stroke(120f, 220f, 200f)
        val x = xs(); val y = ys()
        frames(30)
        // isNotEmpty makes sure the pencil drew something, since two empty snapshots would also
        // compare equal.
        assertTrue(x.isNotEmpty() && x.contentEquals(xs()) && y.contentEquals(ys()))
    }

    @Test
    fun rigidStrokeWaitsForTheFingerThenMovesAsOneBody() {
        act.findViewById<View>(R.id.rigid).performClick()
        touch(MotionEvent.ACTION_DOWN, 120f, 200f)
        touch(MotionEvent.ACTION_MOVE, 220f, 200f)
        // This snapshot is taken after the move, with the finger still down.
        val x0 = xs(); val y0 = ys()
        frames(10) // paused while the finger is down
        assertTrue(x0.contentEquals(xs()) && y0.contentEquals(ys()))
        touch(MotionEvent.ACTION_UP, 220f, 200f)
        frames(20)
        val x = xs(); val y = ys()
        // Releasing the finger must neither add nor remove particles.
        assertEquals(x0.size, x.size)
        // Particle 0 must have dropped by more than 0.2 world units, which proves the body started
        // moving.
        assertTrue(y[0] < y0[0] - 0.2f)
        for (i in x.indices) {
            // Each particle has moved by the same offset as particle 0, to within 1e-4, so the
            // whole stroke moved as one piece.
            assertEquals(x[0] - x0[0], x[i] - x0[i], 1e-4f)
            assertEquals(y[0] - y0[0], y[i] - y0[i], 1e-4f)
        }
    }

    @Test
    fun eraserRemovesTheParticlesUnderIt() {
        stroke(120f, 220f, 200f)
        val n = ps.particleCount
        sheet().findViewById<View>(R.id.eraser).performClick()
        touch(MotionEvent.ACTION_DOWN, 120f, 200f)
        touch(MotionEvent.ACTION_UP, 120f, 200f)
        val x = xs(); val y = ys()
        // Some particles are removed and some remain. This rules out both a no-op and clearing the
        // whole world.
        assertTrue(x.size in 1 until n)
        // Every survivor lies farther than SizeValue from the point where the eraser touched.
        for (i in x.indices) assertTrue(hypot(x[i] - wx(120f), y[i] - wy(200f)) > MainActivity.SizeValue)
    }

    @Test
    fun handDragsTheParticlesUnderTheFingerAlong() {
        // A tap with the default tool leaves one blob of particles at (150, 200) for the hand to
        // drag.
        touch(MotionEvent.ACTION_DOWN, 150f, 200f)
        touch(MotionEvent.ACTION_UP, 150f, 200f)
        val n = ps.particleCount
        sheet().findViewById<View>(R.id.hand).performClick()
        val x0 = xs().average()
        stroke(150f, 200f, 200f)
        frames(5)
        // Dragging with the hand must keep the particle count unchanged.
        assertEquals(n, ps.particleCount)
        // The 50-pixel drag to the right has to move the mean x by more than 0.2 world units.
        assertTrue(xs().average() > x0 + 0.2)
    }

    @Test
    fun resetAfterConfirmationEmptiesTheWorldAndTheStickers() {
        stroke(120f, 220f, 200f)
        sheetButton(R.string.lbl_stickers).performClick()
        // idleMain lets the sticker list lay out, so position 0 has a view holder to click.
        idleMain()
        act.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The image's parent is the layer where stickers are added. Child 0 is the image, so a new
        // sticker appears as child 1.
        val layer = act.findViewById<View>(R.id.image).parent as ViewGroup
        assertTrue(layer.getChildAt(1) is StickerView)
        act.findViewById<View>(R.id.button_restart).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.OkButton).performClick()
        assertEquals(0, ps.particleCount)
        // Only the image should be left, because the confirmation removes sticker views along with
        // the particles.
        assertEquals(1, layer.childCount)
        assertTrue(MainActivity.mStickers.isEmpty())
    }

    @Test
    fun comingBackReleasesTheEarlierBackgroundPlayer() = assertComingBackReleasesTheEarlierPlayer(ctl)

    @Test
    fun brushBarChangesTheStrokeWidth() {
        touch(MotionEvent.ACTION_DOWN, 150f, 150f)
        touch(MotionEvent.ACTION_UP, 150f, 150f)
        val n = ps.particleCount
        // Setting progress in code calls the bar's change listener, just as dragging it would.
        sheet().findViewById<SeekBar>(R.id.seekBarBrush).progress = 4
        touch(MotionEvent.ACTION_DOWN, 150f, 300f)
        touch(MotionEvent.ACTION_UP, 150f, 300f)
        val x = xs()
        // New particles are appended, so the first n come from the first tap and the rest from the
        // second.
        val small = x.copyOfRange(0, n); val big = x.copyOfRange(n, x.size)
        // The first blob should be about 0.4 world units wide and the blob drawn at progress 4
        // about 1.8, each within 0.07.
        assertEquals(0.4f, small.maxOrNull()!! - small.minOrNull()!!, 0.07f)
        assertEquals(1.8f, big.maxOrNull()!! - big.minOrNull()!!, 0.07f)
    }

    @Test
    fun exitDialogLeadsBackToMainMenu() {
        act.findViewById<View>(R.id.exit).performClick()
        // OkButton confirms the exit dialog. Without this click the activity would stay open.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.OkButton).performClick()
        assertEquals(MainMenu::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
    }
}
