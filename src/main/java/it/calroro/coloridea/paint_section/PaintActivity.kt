/*
 * Runs the coloring screen: a DrawingView stacked with a chosen picture and a texture, a color
 * palette, tool buttons for brush, eraser, bucket fill and stickers, and new, save and exit
 * actions. onCreate reads the picture, pack and texture ids from the launching intent, wires the
 * views, and links DrawingView's loading status to a Lottie overlay. Toolbar taps go through
 * onClick, which sets button highlights and pushes brush type, erase flag, fill mode, color with
 * alpha and size into DrawingView; paintClicked changes only the color. Stickers live in a static
 * list that the touch dispatcher and the saver both read. Saving asks for an in-app review, checks
 * storage permission on API 23 to 28, then merges the layers into a JPEG on external storage.
 */
package it.calroro.coloridea.paint_section

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.review.ReviewManagerFactory

import it.calroro.coloridea.R
import it.calroro.coloridea.paint_section.drawer_chooser.ColoringChooser
import it.calroro.coloridea.stickers.adapter.GalleryAdapter
import it.calroro.coloridea.stickers.view.StickerView
import it.calroro.coloridea.utils.MusicFX
import it.calroro.coloridea.utils.drawableToBitmap
import it.calroro.coloridea.utils.animation.BounceInterpolator
import it.calroro.coloridea.utils.dialogs.CustomDialogs

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList

/**
 * Acts as the click listener for each toolbar button registered in onCreate; palette buttons go
 * through paintClicked instead. The selected palette button's tag string is the only record of the
 * current color, and every tool handler reads it back from currPaint.
 */
class PaintActivity : AppCompatActivity(), View.OnClickListener{

    /**
     * Texture drawable shown over the drawing, from the "texture" extra with R.drawable.texture3
     * as default.
     */
    private var textureID : Int = 0
    /**
     * Pack id from the launching intent, used only to send it back to ColoringChooser when
     * leaving.
     */
    private var packID : Int = 0
    /**
     * Drawable resource of the picture being colored; onCreate shows it in DrawerBackground and
     * also turns it into DrawingView's drawing bitmap.
     */
    private var drawerChoosed: Int = R.drawable.empty

    private var drawView: DrawingView? = null
    /**
     * Palette button now selected; its tag holds the color string that handlers pass to setColor,
     * so replacing this field changes the color every later tool uses.
     */
    private var currPaint: ImageButton? = null

    private var TextureImageView: ImageView? = null
    private var DrawerBackground: ImageView? = null

    private var drawBtn: ImageButton? = null
    private var eraseBtn: ImageButton? = null
    private var newBtn: ImageButton? = null
    private var fillBtn: ImageButton? = null
    private var saveBtn: ImageButton? = null
    private var exitBtn: ImageButton? = null
    private var shareBtn: ImageButton? = null
    /**
     * Palette row, shown for drawing tools and hidden while the sticker gallery is visible.
     */
    private var mPencilToolBar: RelativeLayout? = null

    private var blackButton: ImageButton? = null
    private var whiteButton: ImageButton? = null
    private var grayButton: ImageButton? = null
    private var brownButton: ImageButton? = null
    private var redButton: ImageButton? = null
    private var orangeButton: ImageButton? = null
    private var yellowButton: ImageButton? = null
    private var greenButton: ImageButton? = null
    private var bluButton: ImageButton? = null
    private var violetButton: ImageButton? = null
    private var purpleButton: ImageButton? = null
    private var pinkButton: ImageButton? = null
    private var StickerBtn: ImageButton? = null
    /**
     * Belongs to the brush dialog and is fetched again each time that dialog is built.
     */
    private var AlphaSelector: SeekBar? = null


    /**
     * Brush widths read from integer resources in onCreate; they stay 0 until then.
     */
    private var extrasmallBrush: Float = 0f
    private var smallBrush: Float = 0f
    private var mediumBrush: Float = 0f
    private var largeBrush: Float = 0f
    private var extralargeBrush: Float = 0f
    /**
     * Opacity passed with every setColor call except the eraser's, which always uses 255; the
     * brush dialog's slider writes it and starts at this value.
     */
    private var alpha: Int = 255

    private var sharedpreferences: SharedPreferences? = null
    /**
     * Looping spray sound created in onCreate and handed to DrawingView; paused in onPause and
     * released in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Holds the latest toolbar click sound created in onClick; onDestroy stops and releases it.
     */
    private var player: MediaPlayer? = null
    /**
     * Background music player, created in onStart while music is on, paused in onPause and
     * released in onDestroy.
     */
    private var Bplayer: MediaPlayer? = null

    /**
     * Last confirmation dialog built by new, exit, back or save; performExit and saveMethod
     * dismiss it through this field.
     */
    private var dialog: Dialog? = null

    /**
     * Set asynchronously by prepareAds; null until loading succeeds, and null again if it fails.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Constant read in onCreate to decide whether an interstitial is loaded at all.
     */
    private val showAds = true

    /**
     * Remembers the tool to go back to after the bucket or eraser; the erase and fill handlers
     * store the current type here first, which may be BUCKET.
     */
    private var lastBrushType = BrushType.PENCIL

    companion object {

        /**
         * Static, so it outlives any single activity instance; onCreate, the new-drawing action,
         * performExit and the back dialog clear it. Touch focus, saving and the ten-sticker limit
         * all read it.
         */
        var mStickers: MutableList<StickerView> = ArrayList()

        /**
         * Removes the focus from every sticker
         */
        @JvmStatic
        fun resetStickersFocus() {
            // Only isFocusable is cleared, and an empty list makes this a no-op. Callers reset
            // first and then mark one sticker, so through these paths at most one ends up
            // focusable.
            for (sticker in mStickers) {
                sticker.isFocusable = false
            }
        }
    }

    /**
     * Base image whose parent receives the StickerViews; null until the sticker panel is first
     * opened through initView.
     */
    var mImageView: ImageView? = null
    var mRecyclerView: RecyclerView? = null
    var mGalleryAdapter: GalleryAdapter? = null
    /**
     * Cached in initView and subtracted from touch y in dispatchTouchEvent; 0 until the sticker
     * panel is opened.
     */
    var mStatusBarHeight: Int = 0
    /**
     * Sticker images offered in the gallery, in display order; GalleryAdapter reports the tapped
     * id back to the handler set in initEvent.
     */
    var mResIds = intArrayOf(
        R.mipmap.teddy,
        R.mipmap.cappello_festa,
        R.mipmap.caramella,
        R.mipmap.corona,
        R.mipmap.gifts,
        R.mipmap.icecream,
        R.mipmap.lollypop,
        R.mipmap.love_glasses,
        R.mipmap.palloncini,
        R.mipmap.papera,
        R.mipmap.scoiattolo,
        R.mipmap.scuolabus,
        R.mipmap.trattore,
        R.mipmap.trenino)

    /**
     * Order matters here: the content view must be set before any findViewById, and
     * sharedpreferences must be assigned before the spray volume is read, since it is dereferenced
     * with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paint)
        // Ad loading starts first so an interstitial has time to be ready by exit.
        if (showAds) prepareAds()
        // mStickers outlives the activity, so a recreated screen drops the old screen's views.
        mStickers.clear()

        mPencilToolBar = findViewById<View>(R.id.pencil) as RelativeLayout
        mRecyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView

        // Settings such as "fx_level", "music_on" and "music_level" are read from the default
        // preferences with defaults of 1f and true.
        sharedpreferences=PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val extras = intent
        // Missing extras fall back to the empty picture, pack 0 and texture3.
        drawerChoosed = extras.getIntExtra("Background", R.drawable.empty)
        packID = extras.getIntExtra("pack",0)
        textureID = extras.getIntExtra("texture",R.drawable.texture3)
        drawView = findViewById<View>(R.id.drawing) as DrawingView
        TextureImageView=findViewById<View>(R.id.texture) as ImageView
        DrawerBackground=findViewById<View>(R.id.drawerbackground) as ImageView
        DrawerBackground?.setImageResource(drawerChoosed)
        TextureImageView?.setImageResource(textureID)
        //Picture Drawing functionality, comment the bottom line to disable it
        drawView?.setDrawingBitmap(drawableToBitmap(resources.getDrawable(drawerChoosed)))

        // The spray sound loops for as long as DrawingView plays it; its volume is the "fx_level"
        // preference, default 1, used for both channels.
        mediaPlayer = MediaPlayer.create(this, R.raw.spray)
        mediaPlayer?.isLooping = true // Set looping
        val volume = sharedpreferences!!.getFloat("fx_level",1f)
        mediaPlayer?.setVolume(volume, volume)

        // Handed to DrawingView only when create returned a player.
        mediaPlayer?.let { drawView?.initMediaPlayer(it) }

        //Pencil colors pallet - mapping
        val paintLayout = findViewById<View>(R.id.paint_colors) as LinearLayout
        // The first selection is the seventh child of the palette row, and its icon comes from
        // brushSelectedDrawable for that tag string, so the layout's child order and that button's
        // tag must agree.
        currPaint = paintLayout.getChildAt(6) as ImageButton
        currPaint?.setImageResource(brushSelectedDrawable("#e133a5db",BrushType.PENCIL))
        // These references exist so setAllBrushIcon can swap all palette icons when the tool
        // changes.
        blackButton = findViewById(R.id.blackButton)
        brownButton = findViewById(R.id.brownButton)
        redButton = findViewById(R.id.redButton)
        orangeButton = findViewById(R.id.orangeButton)
        yellowButton = findViewById(R.id.yellowButton)
        greenButton = findViewById(R.id.greenButton)
        bluButton = findViewById(R.id.bluButton)
        violetButton = findViewById(R.id.violetButton)
        purpleButton = findViewById(R.id.purpleButton)
        pinkButton = findViewById(R.id.pinkButton)
        whiteButton = findViewById(R.id.whiteButton)
        grayButton = findViewById(R.id.grayButton)

        //Brush values
        extrasmallBrush = resources.getInteger(R.integer.extrasmall_size).toFloat()
        smallBrush = resources.getInteger(R.integer.small_size).toFloat()
        mediumBrush = resources.getInteger(R.integer.medium_size).toFloat()
        largeBrush = resources.getInteger(R.integer.large_size).toFloat()
        extralargeBrush = resources.getInteger(R.integer.extralarge_size).toFloat()

        drawBtn = findViewById<View>(R.id.draw_btn) as ImageButton
        drawBtn?.setOnClickListener(this)
        // Drawing starts at the small width; this call does not set DrawingView's last brush size.
        drawView?.setBrushSize(smallBrush)

        eraseBtn = findViewById<View>(R.id.erase_btn) as ImageButton
        eraseBtn?.setOnClickListener(this)

        StickerBtn = findViewById<View>(R.id.stickerbutton) as ImageButton
        StickerBtn?.setOnClickListener(this)

        newBtn = findViewById<View>(R.id.new_btn) as ImageButton
        newBtn?.setOnClickListener(this)

        saveBtn = findViewById<View>(R.id.save_btn) as ImageButton
        saveBtn?.setOnClickListener(this)

        exitBtn = findViewById<View>(R.id.exit) as ImageButton
        exitBtn?.setOnClickListener(this)

        shareBtn = findViewById<View>(R.id.share) as ImageButton
        shareBtn?.setOnClickListener(this)

        fillBtn = findViewById<View>(R.id.fill_btn) as ImageButton
        fillBtn?.setOnClickListener(this)

        // The overlay follows DrawingView's loadingStatus: visible with the animation playing
        // while true, hidden with the animation cancelled when false. Observing with this activity
        // as lifecycle owner ends updates once it is destroyed.
        val loadingLayout = findViewById<RelativeLayout>(R.id.loadingLayout)
        val animationView = findViewById<LottieAnimationView>(R.id.animation_view)

        // Bitmap loading status observer
        drawView?.loadingStatus?.observe(this, Observer { loading ->
            if (loading) {
                loadingLayout.visibility = View.VISIBLE
                animationView.playAnimation() // Start animation
            } else {
                // Image ready, hide loading layout and stop animation
                loadingLayout.visibility = View.GONE
                animationView.cancelAnimation() // Stop animation
            }
        })
    } //OnCreate()

    /**
     * Runs on every return to the foreground, so the previous background player is released before
     * a new one starts, leaving one player. The zoom animation is replayed on the selected palette
     * button.
     */
    override fun onStart() {
        super.onStart()


        // A new background player is created on every start while music is on, and the previous
        // one is released. The default for "music_on" is true.
        if(sharedpreferences!!.getBoolean("music_on",true)) {
            Bplayer?.release()
            Bplayer = MusicFX.BackgroundMenu(this,sharedpreferences!!.getFloat("music_level",1f))
            Bplayer?.start()
        }

        val zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin_pencil)
        currPaint!!.animation = zoomin
        currPaint!!.startAnimation(zoomin)
    }

    /**
     * Handles a palette tap. Unless the bucket is active, the tool goes back to lastBrushType and
     * its toolbar button is highlighted; erase is turned off and the width reset to DrawingView's
     * last brush size. The old selection's icon is refreshed, the tapped button's tag becomes the
     * color with the current alpha, and the tapped button becomes currPaint with a zoom animation.
     */
    fun paintClicked(view: View) {
        //use chosen color
        val plop = MusicFX.FX(this,sharedpreferences!!.getFloat("fx_level",1f),R.raw.plop)
        plop?.start()
        // With the bucket active the brush type is left alone, so the fill keeps working in the
        // new color.
        if (drawView?.getBrushType() != BrushType.BUCKET){
            // lastBrushType is BUCKET when the eraser was chosen during a fill; then the fill
            // button is highlighted and setBrush below brings the bucket back.
            if (lastBrushType == BrushType.BUCKET){
                fillBtn!!.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.border_selected_item))
                drawBtn!!.setBackgroundColor(0xFFFFFF)
            }else{
                drawBtn!!.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.border_selected_item))
                fillBtn!!.setBackgroundColor(0xFFFFFF)
            }
            //restore the last brush type
            drawView!!.setBrush(lastBrushType)
        }

        eraseBtn!!.setBackgroundColor(0xFFFFFF)
        StickerBtn!!.setBackgroundColor(0xFFFFFF)
        drawView!!.setErase(false)
        // Undoes the eraser's width: after a medium brush was picked, getLastBrushSize returns
        // mediumBrush and that width comes back.
        drawView!!.setBrushSize(drawView!!.getLastBrushSize())

        // Reads the previous selection's tag before currPaint is replaced at the end.
        val selectedColor = currPaint!!.tag.toString()
        currPaint?.setImageResource(brushSelectedDrawable(selectedColor, drawView!!.getBrushType()))
        val imgView = view as ImageButton
        //update color
        val color: String = view.tag.toString()
        drawView!!.setColor(color,alpha)

        // Stops the zoom on the previous button; any exception here is swallowed.
        try {
            currPaint!!.clearAnimation()
        } catch (e: Exception) {

        }

        //Pencil animation any Pencil click
        val set = AnimationUtils.loadAnimation(this, R.anim.zoomin_pencil)
        imgView.animation = set
        imgView.startAnimation(set)
        // The new icon matches the type DrawingView now has, so a restored spray shows the spray
        // drawable for this color.
        imgView.setImageResource(brushSelectedDrawable(color, drawView!!.getBrushType()))
        currPaint = imgView
    }

    /**
     * Each toolbar tap plays the click sound first, then dispatches on view id. Each tool branch
     * gives its own button the selected border and sets the other tool buttons to the plain
     * unselected color.
     */
    override fun onClick(view: View) {
        //toolbar button clicked
        player = MusicFX.ExplodeFX(this,sharedpreferences!!.getFloat("fx_level",1f))
        player?.start()

        when(view.id){
            R.id.draw_btn -> {
                // Turns drawing input back on, which the sticker branch switches off.
                drawView?.enableDrawingTouch(true)
                //Draw button clicked
                drawBtn?.setBackgroundDrawable(resources.getDrawable(R.drawable.border_selected_item))
                eraseBtn?.setBackgroundColor(0xFFFFFF)
                fillBtn?.setBackgroundColor(0xFFFFFF)
                StickerBtn?.setBackgroundColor(0xFFFFFF)

                // Drawing tools show the palette and hide the sticker gallery.
                mRecyclerView?.visibility = View.GONE
                mPencilToolBar?.visibility = View.VISIBLE

                // Clears sticker focus before drawing; any exception is ignored.
                try {
                    resetStickersFocus()
                }catch (e : Exception) {

                }

                // The brush dialog is rebuilt on every tap, so its slider and buttons are wired
                // again each time.
                val brushDialog = Dialog(this,R.style.CustomDialogTheme)
                brushDialog.setContentView(R.layout.brush_chooser)
                //Alpha Slider
                AlphaSelector = brushDialog.findViewById<View>(R.id.alpha_selector) as SeekBar
                AlphaSelector?.visibility = View.VISIBLE
                // The slider starts at the stored alpha; each move writes alpha and re-applies the
                // selected color at once, so transparency changes even if no size is chosen.
                AlphaSelector?.progress = alpha
                AlphaSelector?.setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                            alpha = progresValue
                            val selectedColor = currPaint!!.tag.toString()
                            drawView!!.setColor(selectedColor,alpha)
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                        }
                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                        }
                    })


                val pencilBtn = brushDialog.findViewById<ImageButton>(R.id.pencilButton)
                val sprayBtn = brushDialog.findViewById<ImageButton>(R.id.sprayButton)

                // Coming from the eraser, the previous tool is restored with the selected color. A
                // bucket is not restored here: it becomes the pencil, and the toolbar and palette
                // icons switch to match.
                if (drawView!!.getEraseStatus()){
                    if (lastBrushType == BrushType.BUCKET){
                       drawBtn?.setImageResource(R.drawable.fluid_button_pencil)
                        lastBrushType = BrushType.PENCIL
                        setAllBrushIcon(BrushType.PENCIL)
                    }
                    val selectedColor = currPaint!!.tag.toString()
                    drawView?.setColor(selectedColor,alpha)
                    drawView?.setBrush(lastBrushType)
                    drawView?.setErase(false)
                }

                //Check pencil type selected
                when (drawView!!.getBrushType()) {
                    BrushType.PENCIL -> {
                        pencilBtn.setBackgroundResource(R.drawable.border_selected_item)
                        sprayBtn.setBackgroundColor(0xFFFFFF)
                        setAllBrushIcon(BrushType.PENCIL)
                    }
                    BrushType.SPRAY -> {
                        sprayBtn.setBackgroundResource(R.drawable.border_selected_item)
                        if (pencilBtn != null) {
                            pencilBtn.setBackgroundColor(0xFFFFFF)
                        }
                    }
                    BrushType.BUCKET -> {
                        if (lastBrushType == BrushType.PENCIL) {
                            pencilBtn.setBackgroundResource(R.drawable.border_selected_item)
                            if (sprayBtn != null) {
                                sprayBtn.setBackgroundColor(0xFFFFFF)
                            }
                        } else {
                            lastBrushType = BrushType.SPRAY
                            sprayBtn.setBackgroundResource(R.drawable.border_selected_item)
                            if (pencilBtn != null) {
                                pencilBtn.setBackgroundColor(0xFFFFFF)
                            }
                        }
                        setAllBrushIcon(lastBrushType)
                        drawView!!.setBrush(lastBrushType)
                    }
                }

                // Choosing a tool updates lastBrushType, DrawingView, every palette icon, the
                // dialog highlight and the toolbar icon together; the dialog stays open until a
                // size is tapped.
                pencilBtn.setOnClickListener {
                    lastBrushType 			= BrushType.PENCIL
                    drawView?.setBrush(BrushType.PENCIL)
                    //Switch all icon to new selected tool
                    setAllBrushIcon(BrushType.PENCIL)
                    pencilBtn.setBackgroundResource(R.drawable.border_selected_item)
                    sprayBtn.setBackgroundColor(0xFFFFFF)
                    //change main tool picture accordingly
                    drawBtn?.setImageResource(R.drawable.fluid_button_pencil)
                }
                sprayBtn.setOnClickListener {
                    lastBrushType 			= BrushType.SPRAY
                    drawView?.setBrush(BrushType.SPRAY)
                    //Switch all icon to new selected tool
                    setAllBrushIcon(BrushType.SPRAY)
                    sprayBtn.setBackgroundResource(R.drawable.border_selected_item)
                    pencilBtn.setBackgroundColor(0xFFFFFF)
                    //change main tool picture accordingly
                    drawBtn?.setImageResource(R.drawable.spray_button)
                }

                // Each size button leaves erase and fill modes, re-applies the selected color with
                // alpha, sets both the current and the last brush size, and closes the dialog.
                // Setting the last size is what lets paintClicked restore this width after
                // erasing.
                val extrasmallBtn = brushDialog.findViewById<ImageButton>(R.id.extrasmall_brush)
                extrasmallBtn.setOnClickListener{
                    drawView!!.setErase(false)
                    drawView!!.setFillMode(false,lastBrushType)
                    val selectedColor = currPaint!!.tag.toString()
                    drawView!!.setColor(selectedColor,alpha)
                    drawView!!.setBrushSize(extrasmallBrush)
                    drawView!!.setLastBrushSize(extrasmallBrush)
                    brushDialog.dismiss()
                }
                val smallBtn = brushDialog.findViewById<ImageButton>(R.id.small_brush)
                smallBtn.setOnClickListener{
                    drawView!!.setErase(false)
                    drawView!!.setFillMode(false,lastBrushType)
                    val selectedColor = currPaint!!.tag.toString()
                    drawView!!.setColor(selectedColor,alpha)
                    drawView!!.setBrushSize(smallBrush)
                    drawView!!.setLastBrushSize(smallBrush)
                    brushDialog.dismiss()
                }
                val mediumBtn = brushDialog.findViewById<ImageButton>(R.id.medium_brush)
                mediumBtn.setOnClickListener{
                    drawView!!.setErase(false)
                    drawView!!.setFillMode(false,lastBrushType)
                    val selectedColor = currPaint!!.tag.toString()
                    drawView!!.setColor(selectedColor,alpha)
                    drawView!!.setBrushSize(mediumBrush)
                    drawView!!.setLastBrushSize(mediumBrush)
                    brushDialog.dismiss()
                }
                val largeBtn = brushDialog.findViewById<ImageButton>(R.id.large_brush)
                largeBtn.setOnClickListener{
                    drawView!!.setErase(false)
                    drawView!!.setFillMode(false,lastBrushType)
                    val selectedColor = currPaint!!.tag.toString()
                    drawView!!.setColor(selectedColor,alpha)
                    drawView!!.setBrushSize(largeBrush)
                    drawView!!.setLastBrushSize(largeBrush)
                    brushDialog.dismiss()
                }
                val extralargeBtn = brushDialog.findViewById<ImageButton>(R.id.extralarge_brush)
                extralargeBtn.setOnClickListener{
                    drawView!!.setErase(false)
                    drawView!!.setFillMode(false,lastBrushType)
                    val selectedColor = currPaint!!.tag.toString()
                    drawView!!.setColor(selectedColor,alpha)
                    drawView!!.setBrushSize(extralargeBrush)
                    drawView!!.setLastBrushSize(extralargeBrush)
                    brushDialog.dismiss()
                }


                brushDialog.show()


            }
            // The current brush type is saved before erasing, so a later brush dialog or palette
            // tap can return to it. The eraser paints "#ffffff" at alpha 255 and starts at the
            // large width.
            R.id.erase_btn -> {
                drawView?.enableDrawingTouch(true)
                // If a fill was active this stores BUCKET, which paintClicked and the brush dialog
                // both check.
                lastBrushType = drawView!!.getBrushType()
                try {
                    currPaint!!.clearAnimation()
                }catch (e:Exception) {
                    e.printStackTrace()
                }
                // Hides the sticker gallery and brings back the palette.
                mRecyclerView!!.visibility = View.GONE
                mPencilToolBar!!.visibility = View.VISIBLE
                //Switch to erase - choose size
                try {
                    resetStickersFocus()
                }catch (e : Exception) {
                    e.printStackTrace()
                }
                eraseBtn?.setBackgroundResource(R.drawable.border_selected_item)
                drawBtn?.setBackgroundColor(0xFFFFFF)
                StickerBtn?.setBackgroundColor(0xFFFFFF)
                fillBtn?.setBackgroundColor(0xFFFFFF)
                // Fill mode is switched off with PENCIL passed as the type, whatever lastBrushType
                // holds.
                drawView?.setFillMode(false,BrushType.PENCIL)
                drawView?.setErase(true)
                drawView?.setColor("#ffffff",255)
                drawView?.setBrushSize(largeBrush)
                val eraseDialog = Dialog(this, R.style.CustomDialogTheme)
                eraseDialog.setContentView(R.layout.erase_chooser)
                val extrasmallBtn = eraseDialog.findViewById<ImageButton>(R.id.extrasmall_brush)
                val smallBtn = eraseDialog.findViewById<ImageButton>(R.id.small_brush)
                val mediumBtn = eraseDialog.findViewById<ImageButton>(R.id.medium_brush)
                val largeBtn = eraseDialog.findViewById<ImageButton>(R.id.large_brush)
                val extralargeBtn = eraseDialog.findViewById<ImageButton>(R.id.extralarge_brush)
                // The large icon is preselected to match setBrushSize(largeBrush) above.
                extrasmallBtn.setImageResource(R.drawable.extrasmall)
                smallBtn.setImageResource(R.drawable.small)
                mediumBtn.setImageResource(R.drawable.medium)
                largeBtn.setImageResource(R.drawable.large_selected)
                extralargeBtn.setImageResource(R.drawable.extralarge)
                // Each size button re-applies erase and the color, sets the width, and swaps icons
                // so one button shows its _selected drawable. Unlike the brush dialog, these
                // neither close the dialog nor set the last brush size; OK closes it.
                extrasmallBtn.setOnClickListener {
                    drawView?.setErase(true)
                    drawView?.setColor("#ffffff",255)
                    drawView?.setBrushSize(extrasmallBrush)
                    extrasmallBtn.setImageResource(R.drawable.extrasmall_selected)
                    smallBtn.setImageResource(R.drawable.small)
                    mediumBtn.setImageResource(R.drawable.medium)
                    largeBtn.setImageResource(R.drawable.large)
                    extralargeBtn.setImageResource(R.drawable.extralarge)
                }
                smallBtn.setOnClickListener {
                    drawView?.setErase(true)
                    drawView?.setColor("#ffffff",255)
                    drawView?.setBrushSize(smallBrush)
                    extrasmallBtn.setImageResource(R.drawable.extrasmall)
                    smallBtn.setImageResource(R.drawable.small_selected)
                    mediumBtn.setImageResource(R.drawable.medium)
                    largeBtn.setImageResource(R.drawable.large)
                    extralargeBtn.setImageResource(R.drawable.extralarge)
                }
                mediumBtn.setOnClickListener {
                    drawView?.setErase(true)
                    drawView?.setColor("#ffffff",255)
                    drawView?.setBrushSize(mediumBrush)
                    extrasmallBtn.setImageResource(R.drawable.extrasmall)
                    smallBtn.setImageResource(R.drawable.small)
                    mediumBtn.setImageResource(R.drawable.medium_selected)
                    largeBtn.setImageResource(R.drawable.large)
                    extralargeBtn.setImageResource(R.drawable.extralarge)
                }
                largeBtn.setOnClickListener {
                    drawView?.setErase(true)
                    drawView?.setColor("#ffffff",255)
                    drawView?.setBrushSize(largeBrush)
                    extrasmallBtn.setImageResource(R.drawable.extrasmall)
                    smallBtn.setImageResource(R.drawable.small)
                    mediumBtn.setImageResource(R.drawable.medium)
                    largeBtn.setImageResource(R.drawable.large_selected)
                    extralargeBtn.setImageResource(R.drawable.extralarge)
                }
                extralargeBtn.setOnClickListener {
                    drawView?.setErase(true)
                    drawView?.setColor("#ffffff", 255)
                    drawView?.setBrushSize(extralargeBrush)
                    extralargeBtn.setImageResource(R.drawable.extralarge_selected)
                    smallBtn.setImageResource(R.drawable.small)
                    mediumBtn.setImageResource(R.drawable.medium)
                    largeBtn.setImageResource(R.drawable.large)
                    extrasmallBtn.setImageResource(R.drawable.extrasmall)
                }
                val okBtn = eraseDialog.findViewById<ImageButton>(R.id.OkButton)
                okBtn.setOnClickListener{
                    eraseDialog.dismiss()
                }
                eraseDialog.setCancelable(true)
                eraseDialog.show()
            }
            // The bucket reuses the selected color and alpha at the medium size, and setFillMode
            // receives the type in use so it can be returned to later. Every palette icon switches
            // to the bucket drawables. The gallery is made INVISIBLE rather than GONE, so it keeps
            // its layout space.
            R.id.fill_btn -> {
                drawView?.enableDrawingTouch(true)
                lastBrushType = drawView!!.getBrushType()
                setAllBrushIcon(BrushType.BUCKET)
                fillBtn?.setBackgroundDrawable(resources.getDrawable(R.drawable.border_selected_item))
                eraseBtn?.setBackgroundColor(0xFFFFFF)
                drawBtn?.setBackgroundColor(0xFFFFFF)
                StickerBtn?.setBackgroundColor(0xFFFFFF)
                drawView?.setFillMode(true,lastBrushType)
                drawView?.setErase(false)
                val selectedColor = currPaint!!.tag.toString()
                drawView?.setColor(selectedColor,alpha)
                drawView?.setBrushSize(mediumBrush)
                drawView?.setLastBrushSize(mediumBrush)
                mRecyclerView?.visibility = View.INVISIBLE
                mPencilToolBar?.visibility = View.VISIBLE
            }
            // Asks for confirmation; on yes the drawing is cleared and every sticker is removed
            // from both the static list and the view tree.
            R.id.new_btn -> {
                try {
                    resetStickersFocus()
                }catch (e : Exception) {

                }
                dialog = Dialog(this,R.style.CustomDialogTheme)
                dialog!!.setContentView(R.layout.dialog_2choises)
                val type = Typeface.createFromAsset(assets,"fonts/debussy.ttf")
                val message = dialog!!.findViewById<View>(R.id.messageTV) as TextView
                message.typeface = type
                message.text = getString(R.string.alert_new_draw)

                val yes=dialog!!.findViewById<View>(R.id.OkButton) as ImageButton
                yes.setOnClickListener{
                    drawView?.startNew()
                    try {
                        mStickers.clear()
                        // Keeps only the child at index 0 of the base image's parent and removes
                        // every later child. If the sticker panel was never opened, mImageView is
                        // null and the exception is caught and printed.
                        val parent = mImageView!!.parent as ViewGroup
                        val count = parent.childCount
                        if (count > 1) {
                            parent.removeViews(1, count - 1)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dialog?.dismiss()
                }
                val no=dialog!!.findViewById<View>(R.id.NoButton) as ImageButton
                no.setOnClickListener{
                    dialog?.dismiss()
                }
                // The dialog is not shown once the activity is finishing, so it is never attached
                // to a closing window.
                if (!isFinishing) {
                    dialog?.show()
                }
            }
            // Asks for an in-app review first; performSave runs when the review flow completes or
            // when the request fails, so saving goes ahead either way.
            R.id.save_btn -> {
                val manager = ReviewManagerFactory.create(this)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task2 ->
                    if (task2.isSuccessful) {
                        val reviewInfo = task2.result
                        val flow = manager.launchReviewFlow(this, reviewInfo)
                        flow.addOnCompleteListener { task3 ->
                            performSave()
                        }
                    } else {
                        performSave()
                    }
                }
            }
            // Turns drawing input off so touches reach stickers, leaves fill and erase modes, and
            // re-applies the color. The gallery replaces the palette, and initView and initEvent
            // run on every tap, building a new adapter and click handler each time.
            R.id.stickerbutton-> {
                drawView?.enableDrawingTouch(false)
                StickerBtn?.setBackgroundDrawable(resources.getDrawable(R.drawable.border_selected_item))
                eraseBtn?.setBackgroundColor(0xFFFFFF)
                drawBtn?.setBackgroundColor(0xFFFFFF)
                fillBtn?.setBackgroundColor(0xFFFFFF)
                drawView?.setFillMode(false,lastBrushType)
                drawView?.setErase(false)
                drawView?.setColor(currPaint!!.tag.toString(),alpha)
                mRecyclerView?.visibility = View.VISIBLE
                mPencilToolBar?.visibility = View.INVISIBLE
                initView();
                initEvent()
            }
            // Shows the exit confirmation. On yes an in-app review is requested, and performExit
            // runs after the flow or after a failed request. The oh_no sound plays as the dialog
            // opens.
            R.id.exit -> {
                //dialog exit
                val context = this
                var manager = ReviewManagerFactory.create(context)

                dialog = Dialog(context, R.style.CustomDialogTheme)
                dialog!!.setContentView(R.layout.dialog_2choises)
                val type = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
                val message = dialog!!.findViewById<View>(R.id.messageTV) as TextView
                message.typeface = type
                message.text = getString(R.string.alert_exit_draw)

                val yes = dialog?.findViewById<ImageButton>(R.id.OkButton)
                if (yes != null) {
                    yes.setOnClickListener {
                        val request = manager.requestReviewFlow()
                        request.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // We can get the ReviewInfo object.
                                val reviewInfo = task.result

                                // Launch the In-App Review flow.
                                val flow = manager.launchReviewFlow(context, reviewInfo)
                                flow.addOnCompleteListener { task ->
                                    // The flow has finished. The API does not indicate
                                    // whether the user reviewed or not, or even
                                    // whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.
                                    performExit()
                                }
                            } else {
                                // There was a problem, continue regardless of the result.
                                performExit()
                            }
                        }
                    }
                }
                val no = dialog?.findViewById<ImageButton>(R.id.NoButton)
                if (no != null) {
                    no.setOnClickListener {
                        dialog?.dismiss()
                    }
                }
                if (!isFinishing) {
                    dialog?.show()
                }

                val mario=MusicFX.FX(this,sharedpreferences!!.getFloat("fx_level",1f),R.raw.oh_no)
                mario?.start()
            }
        }
    }

    private fun performSave() {
        fixMediaDir()
        if (Build.VERSION.SDK_INT in 23..28){
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When the system reports that a rationale should be shown, the reason is shown
                // first and the permission is asked for again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    CustomDialogs.InfoDialog(this,getString(R.string.PermissionREADRequest),getString(R.string.OK))
                }
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    543
                )
            } else {
                saveMethod()
            }
        }else {
            saveMethod()
        }
    }

    /**
     * Clears the static stickers, shows the interstitial if one has loaded, opens ColoringChooser
     * with the same pack id, dismisses the dialog and finishes this activity.
     */
    private fun performExit() {
        mStickers.clear()
        showInterstitial()
        val exit = Intent(this, ColoringChooser::class.java)
        exit.putExtra("pack", packID)
        startActivity(exit)
        if (!isFinishing) {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        finish()
    }


    /**
     * Back is caught and consumed by returning true, to show the exit confirmation. Its yes path
     * leaves directly, without the review flow or interstitial used by the exit button. Other keys
     * get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dialog = Dialog(this,R.style.CustomDialogTheme)
            dialog!!.setContentView(R.layout.dialog_2choises)
            val type = Typeface.createFromAsset(assets,"fonts/debussy.ttf")
            val message = dialog!!.findViewById<View>(R.id.messageTV) as TextView
            message.typeface = type
            message.text = getString(R.string.alert_exit_draw)
            //deploy dialog exit
            val yes=dialog!!.findViewById<View>(R.id.OkButton) as ImageButton
            yes.setOnClickListener{
                // Stickers are cleared because the static list would otherwise carry into the next
                // screen.
                mStickers.clear()
                dialog?.dismiss()
                val goIntent = Intent(this,ColoringChooser::class.java)
                goIntent.putExtra("pack", packID)
                startActivity(goIntent)
                finish()
            }
            val no=dialog?.findViewById<View>(R.id.NoButton) as ImageButton
            no.setOnClickListener{
                dialog?.dismiss()
            }
            if (!isFinishing) {
                dialog?.show()
            }
            val mario=MusicFX.FX(this,sharedpreferences!!.getFloat("fx_level",1f),R.raw.oh_no)
            mario?.start()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pauses the music and the spray loop while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        try{
            Bplayer?.pause()
        }catch (e: Exception){
            e.printStackTrace()
        }
        if (mediaPlayer != null) {
            mediaPlayer?.pause()
        }
    }

    /**
     * Starts the background music again when music is on; a missing player is skipped.
     */
    override fun onResume() {
        super.onResume()
        try{
            if(sharedpreferences!!.getBoolean("music_on",true))
                Bplayer?.start()
        }catch(e: Exception){
            e.printStackTrace()
        }

     }
    /**
     * Stops and releases all three players and clears the drawing; each step has its own try, so
     * one failure does not skip the rest. destroyCoroutine runs last, outside any try.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            Bplayer?.stop()
            Bplayer?.release()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        try {
            player?.stop()
            player?.release()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        try {
            drawView?.startNew()
            drawView?.destroyDrawingCache()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        drawView?.destroyCoroutine()

    }
    /**
     * Shows a save confirmation, closing any open dialog first. On yes the drawing, texture and
     * background views are rendered, merged on one canvas with every sticker's bitmap, written as
     * a JPEG in the savepath folder, and the result is reported with a sound and a dialog.
     */
    private fun saveMethod() {
            if (dialog != null) {
                dialog?.dismiss()
            }
            dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog!!.setContentView(R.layout.dialog_2choises)
            val type = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
            val message = dialog!!.findViewById<View>(R.id.messageTV) as TextView
            message.typeface = type
            message.setText(R.string.dialog_save_message)
            val yes = dialog!!.findViewById<View>(R.id.OkButton) as ImageButton
            yes.setOnClickListener {
                if (dialog != null) {
                    dialog?.dismiss()
                }
                // drawToBitmap renders each view at its current size and throws if the view has
                // not been laid out.
                var paint = drawView?.drawToBitmap()
                var texture = TextureImageView?.drawToBitmap()
                var drawerBckg = DrawerBackground?.drawToBitmap()
                var toWriteBitmap: Bitmap? = null
                // The canvas takes the drawing view's width, height and config; every layer is
                // drawn at the origin without scaling. If any layer is null, toWriteBitmap stays
                // null and the save is reported as failed below.
                if (paint != null && texture != null && drawerBckg != null) {
                    toWriteBitmap = Bitmap.createBitmap(paint.width, paint.height, paint.config)
                    val toWriteCanvas = Canvas(toWriteBitmap)
                    toWriteCanvas.drawBitmap(paint, 0f, 0f, null)
                    toWriteCanvas.drawBitmap(texture, 0f, 0f, null)
                    toWriteCanvas.drawBitmap(drawerBckg, 0f, 0f, null)
                    for (sticker in mStickers) {
                        toWriteCanvas.drawBitmap(sticker.bitmap, 0f, 0f, null)
                    }
                }

                val location =
                    File(Environment.getExternalStorageDirectory().toString() + resources.getString(R.string.savepath))
                // Named by the current time in milliseconds plus .jpg, so saves made in different
                // milliseconds never share a name.
                val file = File(location, System.currentTimeMillis().toString() + ".jpg")
                var outStream: OutputStream? = null
                var saved: Boolean = false
                try {
                    outStream = FileOutputStream(file)
                    // saved becomes true once the output file opens, and false again below if the
                    // JPEG is not written to it. The success or failure dialog below depends only
                    // on this flag.
                    saved=true
                } catch (e: java.lang.Exception) {
                }
                try {
                    // The JPEG is written at quality 100. If outStream is null, compress is given
                    // null and throws.
                    if (toWriteBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outStream) != true) {
                        saved = false
                    }
                    if (outStream != null) {
                        outStream.flush()
                    }
                } catch (e: Exception) {
                    saved = false
                    e.printStackTrace()
                } finally {
                    // A failed close also marks the save as failed.
                    try {
                        outStream?.close()
                    } catch (e: Exception) {
                        saved = false
                    }
                }
                //Register the saved image in the media store
                // The written file is handed to the media scanner, which adds it to MediaStore so
                // the image can show up in the gallery. This runs whether or not the write
                // succeeded.
                MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
                // Success and failure each play their own sound and show an info dialog.
                if(saved){
                    val wow=MusicFX.FX(this,sharedpreferences!!.getFloat("fx_level",1f),R.raw.wow)
                    wow?.start()
                    CustomDialogs.InfoDialog(
                        this,
                        getString(R.string.dialog_img_saved),
                        getString(R.string.OK)
                    )
                }else {
                    val ohh=MusicFX.FX(this,sharedpreferences!!.getFloat("fx_level",1f),R.raw.oh_no)
                    ohh?.start()
                    CustomDialogs.InfoDialog(
                        this,
                        getString(R.string.dialog_img_notsaved),
                        getString(R.string.OK)
                    )
                }
                // Drawing caches of all layers and the base image are released; if the sticker
                // panel was never opened, mImageView is null and the exception is caught after the
                // first three calls.
                try {
                    drawView!!.destroyDrawingCache()
                    TextureImageView!!.destroyDrawingCache()
                    DrawerBackground!!.destroyDrawingCache()
                    mImageView!!.destroyDrawingCache()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val no = dialog!!.findViewById<View>(R.id.NoButton) as ImageButton
            no.setOnClickListener { dialog!!.dismiss() }
            if (!isFinishing) {
                if (dialog != null) {
                    dialog?.show()
                }
            }

    }

    /**
     * Does nothing until prepareAds has stored an ad; an exception from show is ignored.
     */
    fun showInterstitial() {
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd?.show(this)
                Log.v("ADS", "SHOW")
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    /**
     * Loads one interstitial with the unit id from resources; the callback stores it, or sets null
     * on failure. Only onCreate calls this, so there is at most one load per activity instance.
     */
    private fun prepareAds() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, resources.getString(R.string.interstitial_ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                mInterstitialAd = null
            }
        })
    }

    /**
     * Maps a palette tag string and brush type to an icon drawable. Tags must match these strings
     * exactly, case included: "#e1d0021b" with SPRAY gives R.drawable.spray_red. Each inner when
     * covers every BrushType, so a value is always returned.
     */
    private fun brushSelectedDrawable(hexcode: String, brushType: BrushType): Int {
        when (hexcode) {
            "#e1000000" -> return when (brushType) { //Black
                BrushType.PENCIL -> { R.drawable.pencil_black_h185 }
                BrushType.SPRAY -> { R.drawable.spray_black }
                BrushType.BUCKET -> { R.drawable.bucket_black }
            }
            "#e1966e48" -> return when (brushType) { //Brown
                BrushType.PENCIL -> { R.drawable.pencil_brown_h185 }
                BrushType.SPRAY -> { R.drawable.spray_brown }
                BrushType.BUCKET -> { R.drawable.bucket_brown }
            }
            "#e1d0021b" -> return when (brushType) { //Red
                BrushType.PENCIL -> { R.drawable.pencil_red_h185 }
                BrushType.SPRAY -> { R.drawable.spray_red }
                BrushType.BUCKET -> { R.drawable.bucket_red }
            }
            "#e1f48e43" -> return when (brushType) { //ORANGE
                BrushType.PENCIL -> { R.drawable.pencil_orange_h185 }
                BrushType.SPRAY -> { R.drawable.spray_orange }
                BrushType.BUCKET -> { R.drawable.bucket_orange }
            }
            "#e1fdde4d" -> return when (brushType) { //YELLOW
                BrushType.PENCIL -> { R.drawable.pencil_yellow_h185 }
                BrushType.SPRAY -> { R.drawable.spray_yellow }
                BrushType.BUCKET -> { R.drawable.bucket_yellow }
            }
            "#e174b45f" -> return when (brushType) { //GREEN
                BrushType.PENCIL -> { R.drawable.pencil_green_h185 }
                BrushType.SPRAY -> { R.drawable.spray_green}
                BrushType.BUCKET -> { R.drawable.bucket_green}
            }
            "#e133a5db" -> return when (brushType) { //BLU
                BrushType.PENCIL -> { R.drawable.pencil_blu_h185 }
                BrushType.SPRAY -> { R.drawable.spray_blu }
                BrushType.BUCKET -> { R.drawable.bucket_blu }
            }
            "#e1a74a8f" -> return when (brushType) { //Purple
                BrushType.PENCIL -> { R.drawable.pencil_purple_h185 }
                BrushType.SPRAY -> { R.drawable.spray_purple}
                BrushType.BUCKET -> { R.drawable.bucket_purple }
            }
            "#e17269a9" -> return when (brushType) { //Viola
                BrushType.PENCIL -> { R.drawable.pencil_violet_h185 }
                BrushType.SPRAY -> { R.drawable.spray_violet }
                BrushType.BUCKET -> { R.drawable.bucket_violet }
            }
            "#e1f39ab8" -> return when (brushType) { //Pink
                BrushType.PENCIL -> { R.drawable.pencil_pink_h185 }
                BrushType.SPRAY -> { R.drawable.spray_pink }
                BrushType.BUCKET -> { R.drawable.bucket_pink }
            }
            "#e1ffffff" -> return when (brushType) { //White
                BrushType.PENCIL -> { R.drawable.pencil_white_h185 }
                BrushType.SPRAY -> { R.drawable.spray_white }
                BrushType.BUCKET -> { R.drawable.bucket_white }
            }
            "#e1a4a5a7" -> return when (brushType) { //Gray
                BrushType.PENCIL -> { R.drawable.pencil_grey_h185 }
                BrushType.SPRAY -> { R.drawable.spray_gray }
                BrushType.BUCKET -> { R.drawable.bucket_grey }
            }
            else -> return when (brushType) {
                BrushType.PENCIL -> { R.drawable.pencil_black_h185 }
                BrushType.SPRAY -> { R.drawable.spray_black }
                BrushType.BUCKET -> { R.drawable.bucket_black }
            }
        }

    }

    /**
     * Keeps all twelve palette icons showing the given tool; these strings must match the buttons'
     * tags so paintClicked picks the same drawables for them.
     */
    private fun setAllBrushIcon(brushType: BrushType) {
        blackButton?.setImageResource(brushSelectedDrawable("#e1000000", brushType))
        brownButton?.setImageResource(brushSelectedDrawable("#e1966e48", brushType))
        redButton?.setImageResource(brushSelectedDrawable("#e1d0021b", brushType))
        orangeButton?.setImageResource(brushSelectedDrawable("#e1f48e43", brushType))
        yellowButton?.setImageResource(brushSelectedDrawable("#e1fdde4d", brushType))
        greenButton?.setImageResource(brushSelectedDrawable("#e174b45f", brushType))
        bluButton?.setImageResource(brushSelectedDrawable("#e133a5db", brushType))
        violetButton?.setImageResource(brushSelectedDrawable("#e17269a9", brushType))
        purpleButton?.setImageResource(brushSelectedDrawable("#e1a74a8f", brushType))
        pinkButton?.setImageResource(brushSelectedDrawable("#e1f39ab8", brushType))
        whiteButton?.setImageResource(brushSelectedDrawable("#e1ffffff", brushType))
        grayButton?.setImageResource(brushSelectedDrawable("#e1a4a5a7", brushType))
    }

    /**
     * Only code 543 from performSave is handled. An empty result array, which Android delivers
     * when the request is interrupted, counts as denied and shows the permission explanation; a
     * grant resumes at saveMethod.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == 543) {
            if (grantResults.size == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CustomDialogs.InfoDialog(this,getString(R.string.PermissionREADRequest),getString(R.string.OK))
            } else {
                saveMethod()
            }
        }
    }

    /**
     * Creates the savepath folder under external storage when it is missing; the mkdirs result is
     * ignored, so a failure only shows when saveMethod cannot open the file.
     */
    private fun fixMediaDir() {
        val sdcard = Environment.getExternalStorageDirectory()
        if (sdcard != null) {
            val mediaDir = File(sdcard, resources.getString(R.string.savepath))
            if (mediaDir.exists() == false) {
                mediaDir.mkdirs()
            }
        }
    }

    /**
     * Attaches the gallery tap handler to the current adapter. Ten stickers is the limit: a tap
     * with ten present shows an alert, otherwise the tapped item bounces and its image is added.
     */
    private fun initEvent() {
        mGalleryAdapter!!.setOnItemClickListener { view, resId ->
            if( mStickers.size == 10){
                CustomDialogs.InfoDialog(this,getString(R.string.alert_max_sticker_number),getString(R.string.OK))
            }else {
                val an = AnimationUtils.loadAnimation(this, R.anim.bounce)
                an.interpolator = BounceInterpolator(0.2, 20.0)
                view.startAnimation(an)
                addStickerItem(resId)
            }
        }
    }

    /**
     * Each sticker is a full-size StickerView added to the base image's parent, aligned to its top
     * and bottom, and appended to mStickers after focus is cleared on the others. The delete
     * listener removes it from the list, which lowers the count checked against ten.
     */
    private fun addStickerItem(resId: Int) {
        resetStickersFocus()
        val stickerView = StickerView(this)
        val param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image)
        param.addRule(RelativeLayout.ALIGN_TOP, R.id.image)
        (mImageView!!.parent as ViewGroup).addView(stickerView, param)
        stickerView.setWaterMark(BitmapFactory.decodeResource(resources, resId))
        mStickers.add(stickerView)
        stickerView.setOnStickerDeleteListener { view ->
            if (mStickers.contains(view)) {
                mStickers.remove(view)
            }
        }

    }


    /**
     * Needs mRecyclerView from onCreate. Caches the status bar height for touch mapping and builds
     * a new horizontal adapter over mResIds.
     */
    private fun initView() {
        mStatusBarHeight = statusBarHeight
        mImageView = findViewById<View>(R.id.image) as ImageView
        mGalleryAdapter = GalleryAdapter(mResIds)
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        mRecyclerView!!.layoutManager = layoutManager
        mRecyclerView!!.adapter = mGalleryAdapter
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when the lookup finds nothing.
     */
    private val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * On each finger down, focuses the sticker under the touch, with y shifted up by the status
     * bar height to match sticker coordinates. Each matching sticker resets all and takes focus,
     * so with overlaps the last in list order wins: if stickers 0 and 2 both contain the point,
     * only 2 ends focusable. The event always goes on to normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                val y = event.y.toInt() - mStatusBarHeight
                for (sticker in mStickers) {
                    if (sticker.contentRect!!.contains(x, y)) {
                        resetStickersFocus()
                        sticker.isFocusable = true
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

}
