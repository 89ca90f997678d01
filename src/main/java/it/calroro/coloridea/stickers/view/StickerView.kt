/*
 * Keeps the sticker's placement in one matrix of scale and translation, which drawing, hit tests
 * and the exported bitmap all read. setWaterMark stores the bitmap and place centres it, or waits
 * for onSizeChanged if the view has no size yet. Touch handling then edits the matrix in place.
 * Focusable doubles as the selected state: it turns on the frame and handles and lets touches
 * through, and clearing it leaves a plain image that ignores touches.
 */
package it.calroro.coloridea.stickers.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * One sticker laid over the picture. While focusable it shows a frame with a delete handle
 * (top left) and a resize handle (bottom right); a drag inside the sticker moves it, a drag of
 * the resize handle scales it, keeping its aspect, and a tap on the delete handle removes it.
 */
class StickerView(context: Context) : View(context) {

    private var sticker: Bitmap? = null
    private val stickerMatrix = Matrix()
    /**
     * False until the sticker has been centred once, so a later resize keeps the user's placement.
     */
    private var placed = false
    /**
     * Set on touch down and held until up or cancel: NONE, MOVE or SCALE.
     */
    private var mode = NONE
    private var lastX = 0f
    private var lastY = 0f
    private var onStickerDeleteListener: ((StickerView) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val handleRadius = 12 * density
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.GRAY
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.WHITE
    }

    /** Shows [bitmap] as the sticker, selected and in the middle of the view once it has its size. */
    fun setWaterMark(bitmap: Bitmap) {
        sticker = bitmap
        placed = false
        isFocusable = true
        place()
        invalidate()
    }

    fun setOnStickerDeleteListener(listener: (StickerView) -> Unit) {
        onStickerDeleteListener = listener
    }

    /** The sticker's rectangle in this view's coordinates (empty without a sticker). */
    val contentRect: Rect
        get() {
            val rect = Rect()
            contentRectF().round(rect)
            return rect
        }

    /** The sticker alone, without the frame, where it stands, on a bitmap of this view's size. */
    val bitmap: Bitmap
        get() {
            // The size is at least 1 because createBitmap rejects a zero width or height, as
            // happens before layout.
            val out = Bitmap.createBitmap(max(width, 1), max(height, 1), Bitmap.Config.ARGB_8888)
            sticker?.let { Canvas(out).drawBitmap(it, stickerMatrix, bitmapPaint) }
            return out
        }

    override fun setFocusable(focusable: Boolean) {
        // Redrawn at once so the frame shows or hides with the change.
        super.setFocusable(focusable)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!placed) place()
    }

    /** Centres the sticker, scaled down to at most half of the view's smaller side. */
    private fun place() {
        val b = sticker ?: return
        if (width == 0 || height == 0) return
        // Example: an 800 by 600 bitmap in a 1080 by 1920 view gets s = 540 / 800 = 0.675. It
        // becomes 540 by 405 and lands at (270, 757.5). A bitmap that is already small enough
        // keeps s = 1 and is never enlarged.
        val s = min(1f, min(width, height) / 2f / max(b.width, b.height))
        stickerMatrix.setScale(s, s)
        stickerMatrix.postTranslate((width - b.width * s) / 2, (height - b.height * s) / 2)
        placed = true
        invalidate()
    }

    private fun contentRectF(): RectF {
        val rect = RectF()
        val b = sticker ?: return rect
        rect.set(0f, 0f, b.width.toFloat(), b.height.toFloat())
        // Mapping the bitmap's bounds through the matrix gives its on-screen rectangle, since the
        // matrix only scales and translates.
        stickerMatrix.mapRect(rect)
        return rect
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = sticker ?: return
        canvas.drawBitmap(b, stickerMatrix, bitmapPaint)
        if (!isFocusable) return
        val r = contentRectF()
        canvas.drawRect(r, framePaint)
        val m = handleRadius / 2
        handlePaint.color = Color.RED
        canvas.drawCircle(r.left, r.top, handleRadius, handlePaint)
        canvas.drawLine(r.left - m, r.top - m, r.left + m, r.top + m, markPaint)
        canvas.drawLine(r.left - m, r.top + m, r.left + m, r.top - m, markPaint)
        handlePaint.color = Color.BLUE
        canvas.drawCircle(r.right, r.bottom, handleRadius, handlePaint)
        canvas.drawLine(r.right - m, r.bottom - m, r.right + m, r.bottom + m, markPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = sticker
        if (!isFocusable || b == null) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val r = contentRectF()
                when {
                    // A handle counts as hit within 1.5 radii, which is 36 pixels at density 2 and
                    // wider than it is drawn. Delete is checked first, so it wins where both
                    // handles reach.
                    hypot(x - r.left, y - r.top) <= handleRadius * 1.5f -> {
                        (parent as? ViewGroup)?.removeView(this)
                        onStickerDeleteListener?.invoke(this)
                        return true
                    }
                    hypot(x - r.right, y - r.bottom) <= handleRadius * 1.5f -> mode = SCALE
                    // A touch outside the sticker and its handles returns false. The down event
                    // then passes to the views beneath, and this view gets none of the rest of
                    // that gesture.
                    r.contains(x, y) -> mode = MOVE
                    else -> return false
                }
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                if (mode == MOVE) {
                    stickerMatrix.postTranslate(x - lastX, y - lastY)
                } else if (mode == SCALE) {
                    // The top-left corner stays put; the diagonal follows the finger.
                    val r = contentRectF()
                    // The longest side stays at least four handle radii long, 96 pixels at density
                    // 2, so the two handles cannot overlap.
                    val minScale = 4 * handleRadius / max(b.width, b.height)
                    // The scale is the finger's distance from the top-left corner divided by the
                    // bitmap's diagonal. With an 800 by 600 bitmap and the finger 500 pixels away,
                    // s = 0.5 and the sticker becomes 400 by 300.
                    val s = max(minScale, hypot(x - r.left, y - r.top) / hypot(b.width.toFloat(), b.height.toFloat()))
                    // setScale drops the old translation, so the corner is put back right after.
                    stickerMatrix.setScale(s, s)
                    stickerMatrix.postTranslate(r.left, r.top)
                }
                lastX = x
                lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mode = NONE
        }
        return true
    }

    private companion object {
        const val NONE = 0
        const val MOVE = 1
        const val SCALE = 2
    }
}
