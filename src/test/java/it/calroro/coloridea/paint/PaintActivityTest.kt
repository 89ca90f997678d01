/*
 * Opens PaintActivity as ColoringChooser would, with the Background and pack extras, and works it
 * only through its buttons, dialogs and touches. Each outcome is judged from pixels of the drawing
 * view, the sticker views, the saved file or the next started Intent. Touches go to
 * Activity.dispatchTouchEvent at window coordinates, and page() turns points of the 96x96 picture
 * into view pixels, so tests name places on the picture rather than screen sizes. Colours are read
 * from fresh drawToBitmap snapshots, and assertNear allows for blending and JPEG loss.
 */
package it.calroro.coloridea.paint

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.RecyclerView
import it.calroro.coloridea.R
import it.calroro.coloridea.giveMediaInfo
import it.calroro.coloridea.idleMain
import it.calroro.coloridea.paint_section.DrawingView
import it.calroro.coloridea.paint_section.PaintActivity
import it.calroro.coloridea.paint_section.drawer_chooser.ColoringChooser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import kotlin.math.abs

/** The paint screen as ColoringChooser opens it, on a page holding one black oval (x 29..67, y 16..83 of 96). */
@RunWith(RobolectricTestRunner::class)
class PaintActivityTest {

    private lateinit var act: PaintActivity
    private lateinit var draw: DrawingView
    /**
     * Red as an exact ARGB value; pixels painted at full opacity are compared with it exactly.
     */
    private val red = Color.parseColor("#ffd0021b")

    @Before
    fun open() {
        giveMediaInfo()
        // mStickers outlives each activity. Without this step, the ten-sticker limit and the
        // counts below would also see stickers from earlier tests.
        PaintActivity.mStickers.clear()
        val i = Intent(RuntimeEnvironment.getApplication(), PaintActivity::class.java)
            .putExtra("Background", R.drawable.animaletti_treno).putExtra("pack", 3)
        act = Robolectric.buildActivity(PaintActivity::class.java, i).setup().get()
        idleMain()
        // Looked up after setup and idleMain, so the view already has its size when page() reads
        // its width and height.
        draw = act.findViewById(R.id.drawing)
    }

    private fun click(id: Int) = act.findViewById<View>(id).performClick()
    /**
     * Always acts on the latest dialog, so once a step shows another dialog, later clicks reach
     * that one.
     */
    private fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.messageTV).text.toString()

    /** A point of the 96x96 page in the drawing view: the page spans the width, centred vertically. */
    private fun page(x: Int, y: Int) = intArrayOf(x * draw.width / 96, draw.height / 2 - draw.width / 2 + y * draw.width / 96)

    /** Sends a touch at view coordinates of [v] through the activity, as the window does. */
    private fun touch(v: View, action: Int, x: Int, y: Int) {
        // dispatchTouchEvent routes by window position, so the view's own coordinates are offset
        // by the view's place in the window.
        val loc = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (loc[0] + x).toFloat(), (loc[1] + y).toFloat(), 0))
        idleMain()
    }

    private fun stroke(from: IntArray, to: IntArray) {
        touch(draw, MotionEvent.ACTION_DOWN, from[0], from[1])
        // One move at the midpoint, so the stroke from page(10, 90) to page(86, 90) passes close
        // to page(48, 90), the point the tests check.
        touch(draw, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2)
        touch(draw, MotionEvent.ACTION_UP, to[0], to[1])
    }

    private fun pixel(x: IntArray) = draw.drawToBitmap().getPixel(x[0], x[1])

    /** Red, then the brush dialog: pencil, large; a stroke across the empty lower part of the page. */
    private fun paintRedLine() {
        act.findViewById<View>(R.id.redButton).performClick()
        click(R.id.draw_btn)
        clickInDialog(R.id.pencilButton)
        clickInDialog(R.id.large_brush)
        // Row 90 lies below the oval's lowest row, 83, so the line crosses only white.
        stroke(page(10, 90), page(86, 90))
    }

    private fun openGalleryAndTap(times: Int) {
        click(R.id.stickerbutton)
        idleMain()
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        // Each click lands on the gallery's first entry, so every sticker added is the same
        // picture. The !! fails if that entry has no laid-out holder.
        repeat(times) { list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        idleMain()
    }

    @Test
    fun pencilStrokePaintsItsPathAndTheEraserWhitensIt() {
        val onLine = page(48, 90)
        val beside = intArrayOf(onLine[0], onLine[1] + 12) // inside a large (30dp) stroke only
        // White before painting, so the red read afterwards was drawn by this stroke.
        assertEquals(Color.WHITE, pixel(onLine))
        paintRedLine()
        assertEquals(red, pixel(onLine))
        assertEquals(red, pixel(beside))
        // page(48, 60) lies in the oval's white inside, 30 page rows above the line and out of the
        // stroke's reach.
        assertEquals(Color.WHITE, pixel(page(48, 60)))

        click(R.id.erase_btn)
        clickInDialog(R.id.extralarge_brush)
        // The eraser's size takes effect through OK, unlike the brush dialog, where the test
        // clicks only a size.
        clickInDialog(R.id.OkButton)
        stroke(page(10, 90), page(86, 90))
        assertEquals(Color.WHITE, pixel(onLine))
        assertEquals(Color.WHITE, pixel(beside))

        // Leaving the eraser through the stickers, the pencil draws in the chosen colour again.
        click(R.id.stickerbutton)
        // This time only the pencil is picked and the dialog is dismissed with no size, so the red
        // chosen at the start must outlive the eraser.
        click(R.id.draw_btn)
        clickInDialog(R.id.pencilButton)
        ShadowDialog.getLatestDialog().dismiss()
        stroke(page(10, 90), page(86, 90))
        assertEquals(red, pixel(onLine))
    }

    @Test
    fun brushDialogSpraysAndSetsTheTransparency() {
        act.findViewById<View>(R.id.redButton).performClick()
        click(R.id.draw_btn)
        clickInDialog(R.id.sprayButton)
        // Setting progress from code still reaches the SeekBar's change listener, with fromUser
        // false; 128 is the alpha asked for.
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.alpha_selector).progress = 128
        clickInDialog(R.id.medium_brush)
        val at = page(48, 90)
        touch(draw, MotionEvent.ACTION_DOWN, at[0], at[1])
        touch(draw, MotionEvent.ACTION_MOVE, at[0], at[1])
        touch(draw, MotionEvent.ACTION_UP, at[0], at[1])
        // One snapshot serves the whole 61x61 search. Since 144 is 12 squared, only pixels more
        // than 12 px from the tap count.
        val shot = draw.drawToBitmap()
        // dots scatter beyond the 10 px a 20 px pencil would reach
        assertTrue((-30..30).any { dx -> (-30..30).any { dy -> dx * dx + dy * dy > 144 && shot.getPixel(at[0] + dx, at[1] + dy) != Color.WHITE } })

        click(R.id.draw_btn) // the dialog keeps the transparency for the pencil
        clickInDialog(R.id.pencilButton)
        clickInDialog(R.id.medium_brush)
        // Row 60 is fresh white, so the pencil blends on white. The red channel gives 208*128/255
        // + 255*127/255 = 231, and green 2 and blue 27 give 128 and 140.
        stroke(page(10, 60), page(86, 60))
        assertNear(Color.rgb(231, 128, 140), pixel(page(48, 60))) // red at alpha 128 over white
    }

    @Test
    fun fillColoursTheTappedRegionAndStopsAtTheLine() {
        act.findViewById<View>(R.id.redButton).performClick()
        click(R.id.fill_btn)
        // Row 24 is inside the oval near its top and row 90 is below it, so the black outline lies
        // between the two points.
        val inside = page(48, 24)
        val outside = page(48, 90) // below the oval
        touch(draw, MotionEvent.ACTION_DOWN, inside[0], inside[1])
        touch(draw, MotionEvent.ACTION_UP, inside[0], inside[1])
        // The fill may land later, so this polls for up to 200 rounds of a 10 ms sleep and
        // idleMain, about two seconds, before the asserts.
        repeat(200) { if (pixel(inside) != red) { Thread.sleep(10); idleMain() } }
        assertEquals(red, pixel(inside))
        assertEquals(Color.WHITE, pixel(outside))
        // Uses assertEquals with false, so a null value fails as well as true.
        assertEquals(false, draw.loadingStatus.value)
    }

    @Test
    fun newClearsTheDrawingAndTheStickers() {
        paintRedLine()
        openGalleryAndTap(2)
        assertEquals(2, PaintActivity.mStickers.size)
        click(R.id.new_btn)
        clickInDialog(R.id.OkButton)
        // This pixel was opaque white before painting; after New the test expects alpha 0, fully
        // transparent.
        assertEquals(0, Color.alpha(pixel(page(48, 90))))
        assertTrue(PaintActivity.mStickers.isEmpty())
        // Only one child is expected to remain in the image's parent, so the sticker views must
        // leave the layout as well as mStickers.
        assertEquals(1, (act.findViewById<View>(R.id.image).parent as android.view.ViewGroup).childCount)
    }

    @Test
    fun stickerIsAddedMovedDeletedAndTheEleventhRefused() {
        openGalleryAndTap(1)
        val sticker = PaintActivity.mStickers.single()
        assertTrue(sticker.isAttachedToWindow)
        // Read before the drag; a move of 40, 30 is expected to shift the rect by exactly that,
        // with no scaling.
        val r = sticker.contentRect
        touch(sticker, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY())
        touch(sticker, MotionEvent.ACTION_MOVE, r.centerX() + 40, r.centerY() + 30)
        touch(sticker, MotionEvent.ACTION_UP, r.centerX() + 40, r.centerY() + 30)
        val moved = sticker.contentRect
        assertEquals(r.left + 40, moved.left)
        assertEquals(r.top + 30, moved.top)

        // A down alone at the moved rect's top-left corner is expected to delete the sticker, with
        // no up needed.
        touch(sticker, MotionEvent.ACTION_DOWN, moved.left, moved.top)
        assertTrue(PaintActivity.mStickers.isEmpty())
        assertFalse(sticker.isAttachedToWindow)

        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        // The sticker list is empty again here, so eleven taps should give ten stickers and the
        // limit dialog on the eleventh.
        repeat(11) { list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        assertEquals(10, PaintActivity.mStickers.size)
        assertEquals(act.getString(R.string.alert_max_sticker_number), dialogText())
    }

    @Test
    fun saveWritesOneJpegWithPaintAndSticker() {
        paintRedLine()
        openGalleryAndTap(1)
        click(R.id.save_btn)
        idleMain() // the review flow fails without the Play Store and the save carries on
        // Saving asks first; the file is expected on disk as soon as OK is clicked, with no
        // further idling.
        assertEquals(act.getString(R.string.dialog_save_message), dialogText())
        clickInDialog(R.id.OkButton)

        val dir = File(Environment.getExternalStorageDirectory(), act.getString(R.string.savepath))
        // single() needs exactly one file in the save folder, so a second write also fails the
        // test.
        val file = dir.listFiles()!!.single()
        assertTrue(file.name.endsWith(".jpg"))
        val jpeg = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(draw.width, jpeg.width)
        // assertNear, since JPEG compression shifts colours slightly; the JPEG has the view's
        // width, so page() coordinates address it directly.
        assertNear(red, jpeg.getPixel(page(48, 90)[0], page(48, 90)[1]))
        assertNear(Color.rgb(141, 110, 99), jpeg.getPixel(draw.width / 2, draw.height / 2)) // teddy
        assertEquals(act.getString(R.string.dialog_img_saved), dialogText())
        // Compared as a set, so this file must have reached the media scanner and no other path
        // with it.
        assertEquals(setOf(file.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun exitGoesThroughTheReviewBackToTheSamePack() {
        click(R.id.exit)
        clickInDialog(R.id.OkButton)
        // The next start appears only after idleMain, because the exit passes through the review
        // step first.
        idleMain()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(ColoringChooser::class.java.name, next.component!!.className)
        assertEquals(3, next.getIntExtra("pack", 0))
        assertTrue(act.isFinishing)
    }

    private fun assertNear(expected: Int, actual: Int) {
        // Sums the absolute red, green and blue differences and ignores alpha. For example,
        // expected (231, 128, 140) against (228, 130, 137) gives 3 + 2 + 3 = 8, which passes, as
        // any sum under 40 does.
        val d = abs(Color.red(expected) - Color.red(actual)) + abs(Color.green(expected) - Color.green(actual)) +
            abs(Color.blue(expected) - Color.blue(actual))
        assertTrue("expected ~#%08x, got #%08x".format(expected, actual), d < 40)
    }
}
