/*
 * A custom Android View that paints onto a white offscreen bitmap with a stroked pencil, a
 * scattered-dot spray, an eraser or a bucket fill. Touch events build drawPath, which is committed
 * into canvasBitmap through drawCanvas, and onDraw copies that bitmap to the screen with any
 * stroke still in progress on top. Bucket mode needs setFillMode(true, ...) first: it scales the
 * template mBitmap to the view width, overlays the current drawing and makes the result the
 * canvas. A touch then flood fills the region under the finger in a background coroutine while
 * loadingStatus reports true, and destroyCoroutine cancels the scope that runs these fills.
 */
package it.calroro.coloridea.paint_section

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.calroro.coloridea.R
import it.calroro.coloridea.utils.overlayBitmap

import java.util.LinkedList
import java.util.Queue
import java.util.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class DrawingView: View {
    /**
     * Stroke in progress: pencil and eraser strokes grow here until ACTION_UP draws them into
     * drawCanvas and resets it, while spray uses it only as a scratch path for each dot.
     */
    private var drawPath: Path? = null
    private var drawPaint: Paint? = null
    private var canvasPaint: Paint? = null
    /**
     * Pixels once setBrushSize has converted from dp; the starting value comes from the resource
     * unconverted.
     */
    private var brushSize = 0f
    private var paintColor = 0xE133A5DB.toInt()
    /**
     * Template picture for the bucket; while it is null, bucket touches fall through to the
     * path-drawing branches.
     */
    var mBitmap: Bitmap? = null
    private var brushType: BrushType = BrushType.PENCIL
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Only stored and returned here; the view never applies it to drawPaint.
     */
    private var lastBrushSize = 0f
    private var enablePaint = true
    /**
     * Backing bitmap for everything drawn; recreated by onSizeChanged and replaced by setFillMode.
     */
    private var canvasBitmap: Bitmap? = null
    /**
     * After setFillMode this is the same object as canvasBitmap, so pixels the fill writes into it
     * show on screen.
     */
    private var scaledBitmap:Bitmap?=null
    private var drawCanvas: Canvas? = null
    private var erase = false
    val fillPoint: Point = Point()
    /**
     * A SupervisorJob keeps one failed fill from cancelling the scope, so later fills can still
     * launch.
     */
    private val viewModelJob= SupervisorJob()


    /**
     * Runs on Main so launched fills can touch the view; the heavy work is moved off it with
     * async.
     */
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)
    /**
     * Only the two-argument constructor exists, the one used when the view is inflated from XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setupDrawing()
    }

    /**
     * Set with postValue, so observers see the change after a later main-thread pass.
     */
    private val _loadingStatus = MutableLiveData<Boolean>(false)
    val loadingStatus: LiveData<Boolean> = _loadingStatus

    /**
     * Round joins and caps smooth pencil corners and ends; canvasPaint is used only to blit
     * canvasBitmap in onDraw.
     */
    private fun setupDrawing() {
        brushSize = resources.getInteger(R.integer.small_size).toFloat()
        lastBrushSize = brushSize
        drawPath = Path()
        drawPaint = Paint()
        drawPaint!!.color = paintColor
        drawPaint!!.isAntiAlias = true
        drawPaint!!.isDither = true
        drawPaint!!.strokeWidth = brushSize
        drawPaint!!.style = Paint.Style.STROKE
        drawPaint!!.strokeJoin = Paint.Join.ROUND
        drawPaint!!.strokeCap = Paint.Cap.ROUND
        canvasPaint = Paint(Paint.DITHER_FLAG)
    }

    /**
     * Only stores the bitmap; it takes effect at the next setFillMode(true, ...).
     */
    fun setDrawingBitmap(bitmap: Bitmap?) {
        mBitmap = bitmap
    }

    /**
     * Each size change creates a fresh white bitmap, so earlier drawing is dropped; a failure such
     * as a zero width is printed and the previous canvas stays.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        try {
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            canvasBitmap?.eraseColor(Color.WHITE)
            drawCanvas = Canvas(canvasBitmap!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If canvasBitmap is still null the exception is caught and nothing is drawn; the pending path
     * is shown live for all brushes except the bucket.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            canvas.drawBitmap(canvasBitmap!!, 0f, 0f, canvasPaint)
            if(brushType != BrushType.BUCKET){
                canvas.drawPath(drawPath!!, drawPaint!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Down, move and up return true so the view keeps receiving the gesture; any other action
     * returns false before invalidate.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.x
        val touchY = event.y

        if (enablePaint) {
            when (event.action) {
                MotionEvent.ACTION_DOWN ->{
                    if (mBitmap == null || brushType != BrushType.BUCKET){
                        drawPath?.moveTo(touchX, touchY)
                        if(brushType == BrushType.SPRAY){
                            mediaPlayer?.start()
                        }
                    }else{
                        // Touch coordinates are used directly as bitmap pixels, which lines up
                        // because the fill bitmap was made as wide as the view and is drawn at
                        // 0,0.
                        fillPoint.set(touchX.toInt(), touchY.toInt())
                        scaledBitmap?.let {
                            // Only y is checked, against the fill bitmap's own height, so touches
                            // below the scaled picture are ignored.
                            if(fillPoint.y < it.height){
                                // The colour under the finger goes in as the filler's targetColor
                                // argument, the colour to match; targetColor here is the new paint
                                // colour.
                                val sourceColor: Int = scaledBitmap!!.getPixel(fillPoint.x, fillPoint.y)

                                val targetColor: Int = drawPaint!!.color

                                // Cancels any fill still running before a new one starts on the
                                // same bitmap.
                                viewModelScope.coroutineContext.cancelChildren()
                                // The filler reads the pixels now, on the main thread, before the
                                // coroutine starts.
                                val q = QueueLinearFloodFiller(viewModelScope, scaledBitmap!!, sourceColor, targetColor)
                                viewModelScope.launch {
                                        _loadingStatus.postValue(true)

                                    try {
                                        // The fill runs on Dispatchers.Default. The result is
                                        // written back on Main over the whole bitmap it was read
                                        // from.
                                        async(Dispatchers.Default) {
                                            q.floodFill(fillPoint.x, fillPoint.y)
                                        }.let { out ->
                                            q.image?.setPixels(out.await(), 0, q.width, 0, 0, q.width, q.height)
                                        }
                                        // The fill wrote into canvasBitmap itself, so an
                                        // invalidate is enough to show it.
                                        _loadingStatus.postValue(false)
                                        invalidate()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mBitmap == null || brushType != BrushType.BUCKET) {
                        // The eraser extends the path like the pencil and is committed at
                        // ACTION_UP.
                        if (erase) {
                            drawPath?.lineTo(touchX, touchY)
                        } else {
                            when (brushType) {
                               BrushType.PENCIL ->{
                                    drawPath?.lineTo(touchX, touchY)
                                }
                                BrushType.SPRAY ->{
                                    // Dots per move event: a 10 px brush gives 300, each offset
                                    // from the finger by a Gaussian with standard deviation
                                    // brushSize / 2.
                                    val sprayCount = (30 * brushSize).toInt()
                                    val random = Random()
                                    for (i in 0 until sprayCount) {
                                        val randomX = (touchX + random.nextGaussian() * brushSize / 2).toFloat()
                                        val randomY = (touchY + random.nextGaussian() * brushSize / 2).toFloat()
                                        // An alpha above 240 is replaced by 100 to 254, since
                                        // nextInt(155) yields 0 to 154; once lowered it stays
                                        // until setColor sets it again.
                                        if (drawPaint!!.alpha > 240) {
                                            drawPaint!!.alpha = 100 + random.nextInt(155)
                                        }
                                        drawPath!!.addCircle(randomX, randomY, (getBrushProportional(brushSize) * random.nextGaussian()).toFloat(), Path.Direction.CW)
                                        drawPath!!.addCircle(randomX, randomY, (getBrushProportional(brushSize) * random.nextGaussian()).toFloat(), Path.Direction.CW)
                                        // Each dot is drawn straight into the bitmap and the path
                                        // reset, so spray is committed during the move rather than
                                        // at ACTION_UP.
                                        drawCanvas!!.drawPath(drawPath!!, drawPaint!!)
                                        drawPath!!.reset()
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (mBitmap == null || brushType != BrushType.BUCKET) {
                        if (erase) {
                            drawPath?.lineTo(touchX, touchY)
                            drawCanvas!!.drawPath(drawPath!!, drawPaint!!)
                            drawPath!!.reset()
                        } else {
                            when (brushType) {
                                BrushType.PENCIL ->{
                                    drawPath?.lineTo(touchX, touchY)
                                    drawCanvas!!.drawPath(drawPath!!, drawPaint!!)
                                    drawPath!!.reset()
                                }
                                // Spray was already committed while moving, so lifting the finger
                                // only pauses the sound.
                                BrushType.SPRAY -> mediaPlayer?.pause()
                                else -> {}
                            }
                        }
                    }
                }
                else -> return false
            }

            invalidate()
            return true
        }
        // With painting disabled, touches are still consumed but nothing is drawn.
        return true
    }

    /**
     * Matches exact float values only; brushSize is dp times density, so 15 dp at density 2.0
     * gives 30f and returns 1.0, and any size not listed returns 1.
     */
    private fun getBrushProportional(brushSize: Float): Float {
        return when (brushSize) {
            15.0f -> {
                0.9f
            }
            30.0f -> {
                1.0f
            }
            60.0f -> {
                1.3f
            }
            90.0f -> {
                1.7f
            }
            150.0f -> {
                2f
            }
            else -> {
                1f
            }
        }
    }
    /**
     * Spray switches to FILL so its circles are solid; the bucket leaves the paint style
     * unchanged.
     */
    fun setBrush(type: BrushType) {
        brushType = type
        when (type) {
            BrushType.PENCIL ->{
                drawPaint!!.style = Paint.Style.STROKE
            }
            BrushType.SPRAY -> {
                drawPaint!!.style = Paint.Style.FILL
            }
            else -> {}
        }
    }

    fun getBrushType():BrushType{
        return brushType
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string; the alpha
     * argument then replaces the parsed alpha.
     */
    fun setColor(newColor: String?, alpha:Int) {
        invalidate()
        paintColor = Color.parseColor(newColor)
        drawPaint!!.color = paintColor
        drawPaint!!.alpha = alpha
    }

    fun getLastBrushSize() = lastBrushSize

    fun setLastBrushSize(size: Float) {
        lastBrushSize = size
    }

    /**
     * Converts dp to pixels for the current display, e.g. 10 at density 3.0 gives 30 px.
     */
    fun setBrushSize(newSize: Float) {
        val pixelAmount = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            newSize, resources.displayMetrics
        )
        brushSize = pixelAmount
        drawPaint!!.strokeWidth = brushSize
    }

    /**
     * Turning erase off reapplies only the brush style; the paint colour keeps the erase value
     * until setColor is called.
     */
    fun setErase(isErase: Boolean) {
        erase = isErase
        if (erase) {
            drawPaint!!.color = 0xFFFFFF
            drawPaint!!.clearShadowLayer()
            drawPaint?.style = Paint.Style.STROKE
        } else {
            drawPaint!!.xfermode = null
            setBrush(brushType)
        }
    }

    fun getEraseStatus(): Boolean{
        return erase
    }

    fun enableDrawingTouch(value: Boolean) {
        enablePaint = value

    }

    /**
     * Keeps the template's aspect ratio at the canvas width: a 1080 px canvas with a 1000x800
     * template gives 1080x864. The merged bitmap becomes the canvas, so later strokes and fills
     * share it, and it stays the canvas after fill mode is turned off. With no template only the
     * brush type changes.
     */
    fun setFillMode(active: Boolean, lastBrush:BrushType) {
        if(active){
            this.brushType = BrushType.BUCKET
            mBitmap?.let {
                canvasBitmap!!.let{ b->
                    scaledBitmap = Bitmap.createScaledBitmap(it, b.width, (b.width * it.height)/it.width, false)
                    scaledBitmap= overlayBitmap(b,scaledBitmap!!)
                    canvasBitmap = scaledBitmap
                    drawCanvas = Canvas(canvasBitmap!!)
                }
            }
        }else{
            this.brushType = lastBrush
        }
    }

    /**
     * Clears the canvas to transparent, not to the white that onSizeChanged starts with.
     */
    fun startNew() {
        drawCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        invalidate()
    }

    /**
     * Once the job is cancelled, launch starts nothing, so later bucket touches do no fill.
     */
    fun destroyCoroutine() {
        try {
            viewModelJob.cancel()
            viewModelScope.cancel()
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Started on spray ACTION_DOWN and paused on spray ACTION_UP.
     */
    fun initMediaPlayer(mediaPlayer: MediaPlayer) {
        this.mediaPlayer = mediaPlayer
    }

    /**
     * Queue-based scanline fill: linearFill paints one horizontal run and queues it, and floodFill
     * checks the pixels above and below each queued run, starting new runs there. pixelsChecked
     * marks painted pixels so none is visited twice, even when the fill colour matches the start
     * colour.
     */
    open class QueueLinearFloodFiller(
        scope:CoroutineScope,
        img: Bitmap?,
        targetColor: Int,
        newColor: Int
    ) {
        /**
         * Row-major ARGB values, indexed as width * y + x.
         */
        private var pixels:IntArray? = null
        var image:Bitmap? = null
            protected set
        /**
         * Per-channel allowed difference from startColor; zero means an exact RGB match.
         */
        var tolerance = intArrayOf(0, 0, 0)
        var width = 0
        var height = 0
        var fillColor: Int = newColor
        /**
         * RGB of the colour being replaced.
         */
        private var startColor: IntArray = intArrayOf(0, 0, 0)
        protected var ranges: Queue<FloodFillRange>? = null
        private var pixelsChecked: BooleanArray?=null
        var viewModelScope = scope
        init {
            // Set the target color image.
        useImage(img)
        // Set the target color to match.
        setTargetColor(targetColor)
        }
        private fun setTargetColor(targetColor:Int) {
            startColor[0] = Color.red(targetColor)
            startColor[1] = Color.green(targetColor)
            startColor[2] = Color.blue(targetColor)
        }
        fun setTolerance(value:Int) {
            tolerance = intArrayOf(value, value, value)
        }
        /**
         * Sets width, height and pixels from an RGB_565 copy rather than from the given bitmap.
         */
        private fun copyImage(img: Bitmap) {
            width = img.width
            height = img.height
            this.image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            Canvas(image!!).drawBitmap(img, 0f, 0f, null)
            pixels = IntArray(width * height)
            image?.getPixels(pixels, 0, width, 0, 0, width, height)
        }
        /**
         * Keeps a reference to the caller's bitmap, so setPixels on image writes into that same
         * bitmap; a null img throws here.
         */
        private fun useImage(img: Bitmap?) {
            width = img!!.width
            height = img.height
            this.image = img
            pixels = IntArray(width * height)
            image?.getPixels(pixels, 0, width, 0, 0, width, height)
        }
        /**
         * Fresh visited flags and an empty queue for each fill.
         */
        protected fun prepare() {
            pixelsChecked = BooleanArray(pixels!!.size)
            ranges = LinkedList<FloodFillRange>()
        }
        fun floodFill(x: Int, y: Int): IntArray {
            prepare()
            // A start colour with zero red is read again from the pixel at (x, y) instead.
            if (startColor[0] == 0) {
                val startPixel = pixels!![width * y + x]
                startColor[0] = startPixel shr 16 and 0xff
                startColor[1] = startPixel shr 8 and 0xff
                startColor[2] = startPixel and 0xff
            }
            linearFill(x, y)
            try {
                var range: FloodFillRange
                while (ranges!!.size > 0) {
                    range = ranges!!.remove()
                    // Indices of the pixels directly below and above range.startX, stepped along
                    // with i.
                    var downPxIdx = width * (range.Y + 1) + range.startX
                    var upPxIdx = width * (range.Y - 1) + range.startX
                    val upY = range.Y - 1
                    val downY = range.Y + 1
                    for (i in range.startX..range.endX) {
                        //                Start fill upwards
                        if (range.Y > 0 && !pixelsChecked!![upPxIdx] && checkPixel(upPxIdx)) {
                            linearFill(i, upY)
                        }
                        //                Start fill downwards
                        if (range.Y < height - 1 && !pixelsChecked!![downPxIdx] && checkPixel(
                                downPxIdx
                            )
                        ) {
                            linearFill(i, downY)
                        }
                        downPxIdx++
                        upPxIdx++
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An error ends the fill with an empty array.
                return IntArray(0)
            }
            // Returns the same array, now holding the fill colour.
            return pixels!!
        }
        private fun linearFill(x: Int, y: Int) {
            //Find left edge of color area
            var lFillLoc = x //the location to check/fill on the left
            var pxIdx = width * y + x
            while (true) {
                // The first pixel is painted unconditionally; callers check it matches before
                // calling.
                pixels!![pxIdx] = fillColor
                pixelsChecked!![pxIdx] = true
                lFillLoc--     //de-increment
                pxIdx--        //de-increment pixel index
                if (lFillLoc < 0 || pixelsChecked!![pxIdx] || !checkPixel(pxIdx)) break  //exit loop if we're at edge of bitmap or color area
            }
            // Steps back to the last column painted.
            lFillLoc++
            //Find right edge of color area
            var rFillLoc = x //the location to check/fill on the right
            pxIdx = width * y + x
            while (true) {
                pixels!![pxIdx] = fillColor
                pixelsChecked!![pxIdx] = true
                rFillLoc++     //increment
                pxIdx++        //increment pixel index
                if (rFillLoc >= width || pixelsChecked!![pxIdx] || !checkPixel(pxIdx)) break  //exit loop if we're at edge of bitmap or color area
            }
            // For a run of matching pixels in columns 2 to 6, the loops stop at 1 and 7, so the
            // run stored is 2 to 6.
            rFillLoc--
            //Add range to queue
            val range = FloodFillRange(lFillLoc, rFillLoc, y)
            ranges!!.offer(range)
        }

        /**
         * Compares only red, green and blue, ignoring alpha, each within tolerance of startColor.
         */
        private fun checkPixel(px: Int): Boolean {
            var result = false
            pixels?.let {
                val red = it[px] ushr 16 and 0xFF
                val green = it[px] ushr 8 and 0xFF
                val blue = it[px] and 0xFF
                result = (((red >= startColor[0] - tolerance[0]) && (red <= startColor[0] + tolerance[0]))
                        && ((green >= startColor[1] - tolerance[1]) && (green <= startColor[1] + tolerance[1]))
                        && ((blue >= startColor[2] - tolerance[2]) && (blue <= startColor[2] + tolerance[2]))
                )
            }
            return result
        }

        /**
         * Inclusive columns startX to endX on row Y.
         */
        protected inner class FloodFillRange(var startX: Int, var endX: Int, var Y: Int)
    }

}
