/*
 * Hosts a touch-drawing screen in which a GLSurfaceView, driven by the Renderer singleton and a
 * Controller, paints with liquid, rigid, pencil, eraser and move tools. The native liquidfun
 * libraries load first, and then the colour maps are built from numbered resources. Touches on the
 * world view go through onTouch to onTouchCanvas and then to the Controller, while the tool and
 * palette handlers change the Controller's tool and colour. The brush seek bar writes the shared
 * SizeValue and the "brushsize" preference. Screen recording asks for MediaProjection consent, and
 * its result starts RecordService and hides the controls. Sticker overlays are kept in the
 * companion's mStickers list.
 */
package it.calroro.coloridea.liquid_section

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Typeface
import android.hardware.display.VirtualDisplay
import android.media.MediaPlayer
import android.media.projection.MediaProjectionManager
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import it.calroro.coloridea.R
import it.calroro.coloridea.liquid_section.tool.Tool
import it.calroro.coloridea.main.MainMenu
import it.calroro.coloridea.stickers.adapter.GalleryAdapter
import it.calroro.coloridea.stickers.view.StickerView
import it.calroro.coloridea.utils.MusicFX
import it.calroro.coloridea.utils.RecordService
import it.calroro.coloridea.utils.animation.BounceInterpolator
import it.calroro.coloridea.utils.dialogs.CustomDialogs

/**
 * The activity is its own touch listener for both the world view and the restart button, and
 * onTouch tells them apart by view id.
 */
class MainActivity : Activity(),View.OnTouchListener{

    private var mController: Controller? = null
    private var mWorldView: GLSurfaceView? = null

    /**
     * Set true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the canvas. While it is true,
     * onClickPalette and onClickTool return early, so neither the tool nor the colour changes
     * mid-stroke.
     */
    private var mUsingTool = false

    /**
     * All four maps are keyed by view id and filled once in onCreate. mColorMap holds the
     * channel-swapped colours for both rigid and water palette ids, and the image maps hold
     * drawable ids.
     */
    private var mWaterImageMap: SparseIntArray? = null
    private var mRigidImageMap: SparseIntArray? = null
    private var mPencilImageMap: SparseIntArray? = null
    private var mColorMap: SparseIntArray? = null
    /**
     * The view of the active tool. onTouchCanvas checks whether its id is R.id.rigid, and resetAll
     * re-applies it after a reset.
     */
    private var mSelected: ImageView? = null
    /**
     * The twelve palette swatches, bound to color_rigid_1 through color_rigid_12. onClickTool
     * swaps their images whenever the tool changes.
     */
    private var Brown: ImageView? = null
    private var Red: ImageView? = null
    private var Orange: ImageView? = null
    private var Yellow: ImageView? = null
    private var Green: ImageView? = null
    private var Blu: ImageView? = null
    private var Violet: ImageView? = null
    private var Purple: ImageView? = null
    private var Pink: ImageView? = null
    private var Grey: ImageView? = null
    private var White: ImageView? = null
    private var Black: ImageView? = null
    /**
     * The palette view last clicked. Its zoom animation is cleared when another colour or tool is
     * picked.
     */
    private var ColorViewSelected: View? = null
    private var toolsButton: Button? = null
    private var ExitButton: Button? = null
    private var PaletteScrollView: ScrollView? = null
    /**
     * Re-bound to a new seek bar each time the tools sheet is inflated.
     */
    var BrushBar: SeekBar? = null
    /**
     * Created again on every tools-button click, and null until the first click. The many
     * `!!.isShowing` checks are wrapped in try blocks, so a null here is swallowed.
     */
    private var mBottomSheetDialog: BottomSheetDialog? = null
    private var dialog: Dialog? = null


    private var rl: RelativeLayout? = null

    private var mScreenDensity = 0
    /**
     * Released by stopScreenSharing when it is non-null.
     */
    private var mVirtualDisplay: VirtualDisplay? = null
    private var mProjectionManager: MediaProjectionManager? = null
    private var RECButton: ImageButton? = null
    private var mToggleButton: ToggleButton? = null
    /**
     * Log tag shared by all the recording-related log calls.
     */
    private val dataTag = "DATARECORDER"

    /**
     * Bplayer carries the background music, created in onStart, paused in onPause and released in
     * onDestroy.
     */
    private var Bplayer: MediaPlayer? = null
    private var player: MediaPlayer? = null

    /**
     * Default preferences holding the keys brushsize, PaletteSelector, music_on, music_level and
     * fx_level.
     */
    var sharedpreferences: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        this.sharedpreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The native libraries are loaded before the layout is set and before the Renderer and
        // Controller are set up further down.
        System.loadLibrary("liquidfun")
        System.loadLibrary("liquidfun_jni")
        setContentView(R.layout.tools_layout)

        // Brush size goes back to index 1 on every create, which matches the SizeValue of 0.2 set
        // just after it, so the seek bar starts at its second step.
        sharedpreferences?.edit()?.putInt("brushsize",1)?.apply()


        SizeValue = 0.2f
        Brown = findViewById(R.id.color_rigid_1)
        Red = findViewById(R.id.color_rigid_2)
        Orange = findViewById(R.id.color_rigid_3)
        Yellow = findViewById(R.id.color_rigid_4)
        Green = findViewById(R.id.color_rigid_5)
        Blu = findViewById(R.id.color_rigid_6)
        Violet = findViewById(R.id.color_rigid_7)
        Purple = findViewById(R.id.color_rigid_8)
        Pink = findViewById(R.id.color_rigid_9)
        Grey = findViewById(R.id.color_rigid_10)
        White = findViewById(R.id.color_rigid_11)
        Black = findViewById(R.id.color_rigid_12)
        PaletteScrollView = findViewById<View>(R.id.palette) as ScrollView
        mRecyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        ExitButton = findViewById<View>(R.id.exit) as Button
        // Same exit confirmation and sound as the back key in onKeyDown.
        ExitButton?.setOnClickListener { view ->
            CustomDialogs.TwoChoisesDialog(this, getString(R.string.alert_exit), MainMenu::class.java)
            MusicFX.FX(this, sharedpreferences?.getFloat("fx_level", 1f) ?: 1f, R.raw.oh_no)?.start()
        }

        rl = this.findViewById<View>(R.id.root) as RelativeLayout

        toolsButton = findViewById<View>(R.id.toolsButton) as Button
        toolsButton?.setOnClickListener(View.OnClickListener {
            // Clears any hardware or software layer on the button; a failure here is ignored so
            // the sheet still opens.
            try {
                toolsButton?.setLayerType(View.LAYER_TYPE_NONE, null)
            } catch (E: Exception) { }
            mBottomSheetDialog = BottomSheetDialog(this@MainActivity, R.style.BottomSheetDialogTheme)
            val sheetView = layoutInflater.inflate(R.layout.liquid_tools_menu_fragment, null)
            mBottomSheetDialog?.setContentView(sheetView)
            BrushBar = sheetView.findViewById(R.id.seekBarBrush)
            // Restores the stored step (default 1), or 0 when preferences are unavailable.
            BrushBar?.setProgress(sharedpreferences?.getInt("brushsize",1) ?: 0)
            BrushBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progresValue: Int,
                    fromUser: Boolean
                ) {
                    // Maps each seek bar step to a brush scale and stores the step: 0 gives 0.12,
                    // 1 gives 0.2, 2 gives 0.4, 3 gives 0.6 and 4 gives 0.9. For example, dragging
                    // to 3 sets SizeValue to 0.6 and stores 3, so the sheet reopens at 3. Any
                    // other progress value changes neither.
                    when (BrushBar?.progress) {
                        0 -> {
                            SizeValue = 0.12f
                            sharedpreferences?.edit()?.putInt("brushsize",0)?.apply()
                        }
                        1 -> {
                            SizeValue = 0.2f
                            sharedpreferences?.edit()?.putInt("brushsize",1)?.apply()
                        }
                        2 -> {
                            SizeValue = 0.4f
                            sharedpreferences?.edit()?.putInt("brushsize",2)?.apply()
                        }
                        3 -> {
                            SizeValue = 0.6f
                            sharedpreferences?.edit()?.putInt("brushsize",3)?.apply()
                        }
                        4 -> {
                            SizeValue = 0.9f
                            sharedpreferences?.edit()?.putInt("brushsize",4)?.apply()
                        }
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            mBottomSheetDialog?.show()
        })

        RECButton = findViewById<View>(R.id.toggle) as ImageButton
        // This button toggles recording directly, without the storage-permission check that REC
        // performs.
        RECButton?.setOnClickListener(View.OnClickListener { view -> onToggleScreenShare() })
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The density and the display size are captured here; the size overwrites the companion
        // defaults of 720 by 1280.
        mScreenDensity = metrics.densityDpi
        val defaultDisplay = windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        DISPLAY_WIDTH = point.x
        DISPLAY_HEIGHT = point.y
        // Used by onToggleScreenShare to build the screen-capture consent intent.
        mProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mColorMap = SparseIntArray()
        mPencilImageMap = SparseIntArray()
        mRigidImageMap = SparseIntArray()
        mWaterImageMap = SparseIntArray()
        val pencilPrefix = getString(R.string.pencil_prefix)
        val rigidPrefix = getString(R.string.rigid_prefix)
        val waterPrefix = getString(R.string.water_prefix)
        val rigidColorPrefix = getString(R.string.rigid_color_prefix)
        val waterColorPrefix = getString(R.string.water_color_prefix)
        val numColors = resources.getInteger(R.integer.num_colors)
        // For each i from 1 to num_colors, the resource names are built by appending i to each
        // prefix. For example, i = 3 looks up the id and colour named rigidColorPrefix + "3" and
        // the drawables pencilPrefix + "3" and rigidPrefix + "3". If num_colors is 0 the range is
        // empty and the maps stay empty.
        for (i in 1..numColors) {
            // getIdentifier returns 0 for a missing name, in which case the entries are stored
            // under key 0.
            var index = resources.getIdentifier(
                rigidColorPrefix + i,
                "id",
                packageName
            )
            mColorMap?.append(index, getColor(rigidColorPrefix + i, "color"))
            mPencilImageMap?.append(
                index,
                resources.getIdentifier(
                    pencilPrefix + i,
                    "drawable",
                    packageName
                )
            )
            mRigidImageMap?.append(
                index,
                resources.getIdentifier(
                    rigidPrefix + i,
                    "drawable",
                    packageName
                )
            )
            // The index is reused for the water id, so mColorMap holds both rigid and water ids,
            // and one lookup in onClickPalette serves either palette.
            index = resources.getIdentifier(waterColorPrefix + i, "id", packageName)
            mColorMap?.append(index, getColor(waterColorPrefix + i, "color"))
            mWaterImageMap?.append(
                index,
                resources
                    .getIdentifier(waterPrefix + i, "drawable", packageName)
            )
        }
        val buttonRestart = findViewById<View>(R.id.button_restart)
        // Restart-button touches reach onTouch, which handles only R.id.world and returns false
        // here, so the button's own click handling still runs.
        buttonRestart.setOnTouchListener(this)
        val renderer = Renderer.getInstance()
        // The singleton is initialised with this activity before the Controller is constructed and
        // before it is attached as the GL renderer.
        Renderer.getInstance().init(this)
        mController = Controller(this)
        mWorldView = findViewById<View>(R.id.world) as GLSurfaceView
        // OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil. The
        // translucent holder format gives the surface an alpha channel.
        mWorldView?.setEGLContextClientVersion(2)

        mWorldView?.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        mWorldView?.holder?.setFormat(PixelFormat.TRANSLUCENT)
        mWorldView?.setOnTouchListener(this)

// Must run before setRenderer. It asks GLSurfaceView to keep the EGL context across onPause where
// the device allows it.
setPreserveEGLContextOnPause()

        mWorldView?.setRenderer(renderer)
        // The simulation is started and then both Renderer and Controller are reset, so the world
        // begins empty.
        renderer.startSimulation()
        Renderer.getInstance().reset()
        mController?.reset()
        // each launch opens the tool after the one stored last time
        val PaletteSelector = sharedpreferences?.getInt("PaletteSelector", 0)
        // Opens the tool for the stored value and advances the stored value by one step. Stored 0
        // opens water and saves 1, 1 opens pencil and saves 2, and 2 opens rigid and saves 0. Any
        // other value leaves mSelected unset.
        when (PaletteSelector) {
            0 -> {
                mSelected = findViewById<View>(R.id.water) as ImageView
                sharedpreferences?.edit()?.putInt("PaletteSelector", 1)?.apply()
            }
            1 -> {
                mSelected = findViewById<View>(R.id.pencil) as ImageView
                sharedpreferences?.edit()?.putInt("PaletteSelector", 2)?.apply()
            }
            2 -> {
                mSelected = findViewById<View>(R.id.rigid) as ImageView
                sharedpreferences?.edit()?.putInt("PaletteSelector", 0)?.apply()
            }
        }
        // Applies the chosen tool: palette images, default colour and Controller tool.
        onClickTool(mSelected)
    }

    /**
     * Releases any earlier player before creating a new one, because onStart runs again after
     * onStop. Music plays only when music_on is true, which is the default.
     */
    override fun onStart() {
        super.onStart()
        if (sharedpreferences?.getBoolean("music_on", true) == true) {
            Bplayer?.release()
            Bplayer =
                MusicFX.BackgroundMenu(this, sharedpreferences?.getFloat("music_level", 1f) ?: 1f)
            Bplayer?.start()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // When focus returns and no RecordService is running, the tools button's layer type is
        // cleared.
        if (hasFocus && !isServiceRunning(RecordService::class.java)){
            toolsButton?.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }

    private fun setPreserveEGLContextOnPause() {
        mWorldView?.preserveEGLContextOnPause = true

    }

    override fun onResume() {
        super.onResume()
        // The Controller resumes before the GL view, and the GL view's onResume is required by
        // GLSurfaceView whenever the activity resumes.
        mController?.onResume()
        mWorldView?.onResume()
        val renderer = Renderer.getInstance()
        renderer.totalFrames = -10000

        try {
            // Restarts the music paused in onPause. MediaPlayer throws IllegalStateException on
            // start in an invalid state, which is caught here.
            if (sharedpreferences?.getBoolean("music_on", true) == true) Bplayer?.start()
        } catch (E: Exception) {
        }
    }

    override fun onPause() {
        // Each pause step sits in its own try block, so a failure in one still lets the rest run.
        // The GLSurfaceView's onPause is required by the platform when the activity pauses.
        super.onPause()
        try {
            Bplayer?.pause()
        } catch (E: java.lang.Exception) {
        }
        try {
            player?.pause()
        } catch (E: java.lang.Exception) {
        }
        try {
            mController?.onPause()
        } catch (E: Exception) {
        }
        try {
            mWorldView?.onPause()
        } catch (E: Exception) {
        }
    }

    /**
     * On API 23 to 28 the storage permission must be granted first. If it is missing and the
     * system says a rationale should be shown, no request is made and nothing starts. Otherwise
     * the request result continues in onRequestPermissionsResult. Other API levels go straight to
     * the toggle.
     */
    fun REC(view: View) {
        mBottomSheetDialog?.dismiss()
        if (Build.VERSION.SDK_INT in 23..28) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_PERMISSIONS
                    )
                }
            } else {
                onToggleScreenShare()
            }
        }else{
            onToggleScreenShare()
        }
    }

    /**
     * Shows a two-choice confirmation. OK resets Renderer and Controller, removes every sticker
     * and re-applies the current tool, so its default colour is restored. No only closes the
     * dialog. The `!!` casts require that the dialog layout has these ids.
     */
    fun resetAll(view: View) {
        mBottomSheetDialog?.dismiss()
        dialog = Dialog(this@MainActivity, R.style.CustomDialogTheme)
        dialog?.setContentView(R.layout.dialog_2choises)
        val typeface = Typeface.createFromAsset(assets, "fonts/debussy.ttf")
        val titleView: TextView = dialog?.findViewById(R.id.messageTV)!!
        titleView.setTypeface(typeface)
        titleView.text = getString(R.string.alert_new_draw)
        val okButton: ImageButton = dialog?.findViewById(R.id.OkButton)!!
        okButton.setOnClickListener {
            Renderer.getInstance().reset()
            mController?.reset()
            try { resetStickers() } catch (E: Exception) { }
            dialog?.dismiss()
            onClickTool(mSelected)
        }
        val NoButton: ImageButton = dialog?.findViewById(R.id.NoButton)!!
        NoButton.setOnClickListener { dialog?.dismiss() }
        dialog?.show()
    }

    /**
     * Only the world view is handled; any other view gets false so its own listeners can act.
     */
    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        var handled = false
        when (v.getId()) {
            R.id.world -> handled = onTouchCanvas(v, ev)
        }
        return handled
    }

    /**
     * With the rigid tool the simulation is paused from finger down until up or cancel. Other
     * actions, such as moves, are only forwarded. The result is the Controller's answer, or false
     * when there is no Controller.
     */
    fun onTouchCanvas(v: View, ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mUsingTool = true
                if (mSelected?.id == R.id.rigid) {
                    val renderer = Renderer.getInstance()
                    renderer.pauseSimulation()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mUsingTool = false
                if (mSelected?.id == R.id.rigid) {
                    val renderer = Renderer.getInstance()
                    renderer.startSimulation()
                }
            }
        }
        return mController?.onTouch(v, ev) == true
    }

    /**
     * Passes the tool type, which may be null, to the Controller, then records the view as
     * mSelected. The cast throws if the view is not an ImageView. The selection marker is aligned
     * to the top of the tool but left invisible.
     */
    private fun select(v: View, type: Tool.ToolType?) {
        mController?.setTool(type)
        mSelected = v as ImageView
        val selecting = findViewById<View>(R.id.selecting)
        val params = RelativeLayout.LayoutParams(selecting.layoutParams)
        params.addRule(RelativeLayout.ALIGN_TOP, v.getId())
        selecting.layoutParams = params
        selecting.visibility = View.INVISIBLE
    }

    // swaps the red and blue channels of the resource color
    private fun getColor(name: String, defType: String): Int {
        val color = resources.getColor(resources.getIdentifier(name, defType, packageName))
        // For example, 0xFF112233 masked with the inverse of 0x00FF00FF keeps 0xFF002200. The top
        // byte 0x11 moves down and 0x33 moves up, which gives 0xFF332211.
        return color and 0xff00ff.inv() or (color shr 16 and 0xff) or (color shl 16 and 0xff0000)
    }

    /**
     * Animations are cleared even while a stroke is in progress, before the early return. A view
     * id missing from mColorMap gets 0 from SparseIntArray.
     */
    fun onClickPalette(v: View) {
        try {
            Red?.clearAnimation()
            Blu?.clearAnimation()
            Green?.clearAnimation()
            ColorViewSelected?.clearAnimation()
        } catch (E: Exception) { }
        if (mUsingTool) return
        val color = mColorMap!![v.id]
        mController?.setColor(color)
        val animation = AnimationUtils.loadAnimation(this, R.anim.zoomin_slow)
        v.animation = animation
        v.startAnimation(animation)
        ColorViewSelected = v
    }


    /**
     * Requires a non-null view. Eraser and hand only set the type and close the sheet. Pencil,
     * rigid and water also hide the sticker list, show the palette, unfocus stickers, swap the
     * swatch images, give that tool its default colour and pulse one swatch (Red, Green or Blu).
     * Any other id leaves the type null.
     */
    fun onClickTool(v: View?) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.zoomin_slow)
        if (mUsingTool) return
        var type: Tool.ToolType? = null
        when (v!!.id) {

            R.id.eraser -> {
                type = Tool.ToolType.ERASER
                try { if (mBottomSheetDialog!!.isShowing) mBottomSheetDialog?.dismiss() } catch (E: Exception) { }
            }
            R.id.hand -> {
                type = Tool.ToolType.MOVE
                try { if (mBottomSheetDialog!!.isShowing) mBottomSheetDialog?.dismiss() } catch (E: Exception) { }
            }
            R.id.pencil -> {
                mRecyclerView?.visibility = View.GONE
                PaletteScrollView?.visibility = View.VISIBLE
                try { resetStickersFocus() } catch (E: Exception) { }
                type = Tool.ToolType.PENCIL
                Brown?.setImageResource(R.drawable.stick_gel_brown_h285)
                Red?.setImageResource(R.drawable.stick_gel_red_h285)
                Orange?.setImageResource(R.drawable.stick_gel_orange_h285)
                Yellow?.setImageResource(R.drawable.stick_gel_yellow_h285)
                Green?.setImageResource(R.drawable.stick_gel_green_h285)
                Blu?.setImageResource(R.drawable.stick_gel_blu_h285)
                Violet?.setImageResource(R.drawable.stick_gel_violet_h285)
                Purple?.setImageResource(R.drawable.stick_gel_purple_h285)
                Pink?.setImageResource(R.drawable.stick_gel_pink_h285)
                Grey?.setImageResource(R.drawable.stick_gel_grey_h285)
                White?.setImageResource(R.drawable.stick_gel_white_h285)
                Black?.setImageResource(R.drawable.stick_gel_black_h285)
                try { if (mBottomSheetDialog!!.isShowing) mBottomSheetDialog?.dismiss() } catch (E: Exception) { }
                // The colour is set on the tool instance returned by Tool.getTool before select
                // hands the type to the Controller.
                val tool = Tool.getTool(Tool.ToolType.PENCIL)
                tool.setColor(getColor(getString(R.string.default_pencil_color), "color"))
                try {
                    Red?.clearAnimation()
                    Blu?.clearAnimation()
                    Green?.clearAnimation()
                    ColorViewSelected?.clearAnimation()
                } catch (E: Exception) { }
                Red?.animation = animation
                Red?.startAnimation(animation)
            }
            R.id.rigid -> {
                mRecyclerView?.visibility = View.GONE
                PaletteScrollView?.visibility = View.VISIBLE
                try { resetStickersFocus() } catch (E: Exception) { }
                type = Tool.ToolType.RIGID
                Brown?.setImageResource(R.drawable.stick_liquid_brown_h285)
                Red?.setImageResource(R.drawable.stick_liquid_red_h285)
                Orange?.setImageResource(R.drawable.stick_liquid_orange_h285)
                Yellow?.setImageResource(R.drawable.stick_liquid_yellow_h285)
                Green?.setImageResource(R.drawable.stick_liquid_green_h285)
                Blu?.setImageResource(R.drawable.stick_liquid_blu_h285)
                Violet?.setImageResource(R.drawable.stick_liquid_violet_h285)
                Purple?.setImageResource(R.drawable.stick_liquid_purple_h285)
                Pink?.setImageResource(R.drawable.stick_liquid_pink_h285)
                Grey?.setImageResource(R.drawable.stick_liquid_grey_h285)
                White?.setImageResource(R.drawable.stick_liquid_white_h285)
                Black?.setImageResource(R.drawable.stick_liquid_black_h285)
                try { if (mBottomSheetDialog!!.isShowing) mBottomSheetDialog?.dismiss() } catch (E: Exception) { }
                val tool = Tool.getTool(Tool.ToolType.RIGID)
                tool.setColor(getColor(getString(R.string.default_rigid_color), "color"))
                try {
                    Red?.clearAnimation()
                    Blu?.clearAnimation()
                    Green?.clearAnimation()
                    ColorViewSelected?.clearAnimation()
                } catch (E: Exception) { }
                Green?.animation = animation
                Green?.startAnimation(animation)
            }
            R.id.water -> {
                mRecyclerView?.visibility = View.GONE
                PaletteScrollView?.visibility = View.VISIBLE
                try { resetStickersFocus() } catch (E: Exception) { }
                type = Tool.ToolType.WATER
                Brown?.setImageResource(R.drawable.liquid_brown)
                Red?.setImageResource(R.drawable.liquid_red)
                Orange?.setImageResource(R.drawable.liquid_orange)
                Yellow?.setImageResource(R.drawable.liquid_yellow)
                Green?.setImageResource(R.drawable.liquid_green)
                Blu?.setImageResource(R.drawable.liquid_blu)
                Violet?.setImageResource(R.drawable.liquid_violet)
                Purple?.setImageResource(R.drawable.liquid_purple)
                Pink?.setImageResource(R.drawable.liquid_pink)
                Grey?.setImageResource(R.drawable.liquid_grey)
                White?.setImageResource(R.drawable.liquid_white)
                Black?.setImageResource(R.drawable.liquid_black)
                try { if (mBottomSheetDialog!!.isShowing) mBottomSheetDialog?.dismiss() } catch (E: Exception) { }
                val tool = Tool.getTool(Tool.ToolType.WATER)
                tool.setColor(getColor(getString(R.string.default_water_color), "color"))
                try {
                    Red?.clearAnimation()
                    Blu?.clearAnimation()
                    Green?.clearAnimation()
                    ColorViewSelected?.clearAnimation()
                } catch (E: Exception) { }
                Blu?.animation = animation
                Blu?.startAnimation(animation)
            }
        }
        select(v, type)
    }

    /**
     * Only REQUEST_CODE results are handled. A refusal shows a toast and restores the drawing
     * controls. Consent passes the result code and intent to RecordService, hides every control
     * and leaves only RECButton, which then stops recording. RESULT_OK requires a non-null data
     * intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            Log.e(dataTag, "Unknown request code: $requestCode")
            return
        }
        if (resultCode != RESULT_OK) {
            Log.e(dataTag, "CANCEL START SERVICE")
            Toast.makeText(this, getString(R.string.screenCastPermissionDenied), Toast.LENGTH_SHORT).show()
            RECButton?.visibility = View.GONE
            ExitButton?.visibility = View.VISIBLE
            PaletteScrollView?.visibility = View.VISIBLE
            toolsButton?.visibility = View.VISIBLE
            return
        } else {
            Log.e(dataTag, "START SERVICE")
            startRecordingService(resultCode, data!!)
            ExitButton?.visibility = View.GONE
            toolsButton?.visibility = View.GONE
            PaletteScrollView?.visibility = View.GONE
            mRecyclerView?.visibility = View.GONE
            RECButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses by whether RecordService appears among running services. Starting asks for capture
     * consent and continues in onActivityResult. Stopping restores the controls at once, then
     * stops the service and shows the saved toast.
     */
    private fun onToggleScreenShare() {
        if (!isServiceRunning(RecordService::class.java)) {
            Log.v(dataTag, "Start Recordingn screen")
            startActivityForResult(mProjectionManager?.createScreenCaptureIntent(), REQUEST_CODE)
        }else{
            RECButton?.visibility = View.GONE
            ExitButton?.visibility= View.VISIBLE
            PaletteScrollView?.visibility = View.VISIBLE
            toolsButton?.visibility = View.VISIBLE
            try {
                Log.v(dataTag, "Stopping Recording")
                stopRecordingService()
                stopScreenSharing()
            } catch (E: Exception) { }
        }
    }
    private fun stopScreenSharing() {
        // The toast and the restored controls appear whether or not a virtual display exists.
        Toast.makeText(this, R.string.VideoSavedToast, Toast.LENGTH_SHORT).show()
        RECButton?.visibility = View.GONE
        ExitButton?.visibility= View.VISIBLE
        PaletteScrollView?.visibility = View.VISIBLE
        toolsButton?.visibility = View.VISIBLE
        if (mVirtualDisplay == null) return
        mVirtualDisplay?.release()
    }

    /**
     * Players stop and are released, and stickers are cleared. The Controller is reset before the
     * particle system is released, and the particle system before the world. Each group is wrapped
     * so a failure in one still lets the rest run.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            Bplayer?.stop()
            Bplayer?.release()
        } catch (e: Exception) { e.printStackTrace() }
        try { player?.stop() } catch (e: Exception) { e.printStackTrace() }
        try { player?.release() } catch (e: Exception) { e.printStackTrace() }
        try {  resetStickers() } catch (e: Exception) { e.printStackTrace() }
        try {
            mController?.reset()
            Renderer.getInstance().releaseParticleSystem()
            Renderer.getInstance().releaseWorld()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSIONS) {
            try {
                // Index 0 is the only permission requested in REC. Granting it starts the toggle,
                // and denying it shows the explanation dialog.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onToggleScreenShare()
                } else {
                    CustomDialogs.InfoDialog(this,getString(R.string.PermissionREADRequest),getString(R.string.OK))
                }
            } catch (E: Exception) { }
        }
    }

    /**
     * Back is consumed by returning true, so the activity is not finished by default handling; the
     * exit dialog decides instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            CustomDialogs.TwoChoisesDialog(this, getString(R.string.alert_exit), MainMenu::class.java)
            MusicFX.FX(this, sharedpreferences?.getFloat("fx_level", 1f) ?: 1f, R.raw.oh_no)?.start()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    var mRecyclerView: RecyclerView? = null
    var mGalleryAdapter: GalleryAdapter? = null
    /**
     * Fifteen sticker drawables that back the gallery list, in display order.
     */
    var mResIds = intArrayOf(
        R.mipmap.yellow_fish,
        R.mipmap.pink_fish,
        R.mipmap.blu_stellamarina,
        R.mipmap.green_fish,
        R.mipmap.lilla_seppia,
        R.mipmap.red_granchio,
        R.mipmap.island,
        R.mipmap.sun,
        R.mipmap.boat,
        R.mipmap.airplane,
        R.mipmap.orange_fish,
        R.mipmap.shark,
        R.mipmap.foca,
        R.mipmap.penguin,
        R.mipmap.tortuga
    )
    /**
     * The sticker anchor. Its parent is where sticker views are added and removed.
     */
    var mImageView: ImageView? = null

    /**
     * Shows the sticker list and hides the palette; INVISIBLE keeps the palette's layout space.
     * Each call creates a fresh adapter and click listener.
     */
    fun onClickSticker(view: View) {
        mRecyclerView?.visibility=View.VISIBLE
        PaletteScrollView?.visibility = View.INVISIBLE
        try { if (mBottomSheetDialog!!.isShowing) mBottomSheetDialog?.dismiss() } catch (E: Exception) { }
        initView()
        initEvent()
    }

    private fun initEvent() {
        mGalleryAdapter?.setOnItemClickListener{ view, resId ->
            if (mStickers.size ==10){
                CustomDialogs.InfoDialog(this,getString(R.string.alert_max_sticker_number),getString(R.string.OK))
            }else{
                val animation = AnimationUtils.loadAnimation(this, R.anim.bounce)
                val interpolator = BounceInterpolator(0.2, 20.0)
                animation.interpolator = interpolator
                view.startAnimation(animation)
            addStickerItem(resId)
            }
        }
    }

    /**
     * Subtracted from touch y in dispatchTouchEvent. It is set only in initView, so it is 0 until
     * the sticker panel is first opened.
     */
    var mStatusBarHeight = 0
    private fun addStickerItem(resId: Int) {
        // Other stickers lose focus first. The new full-size view is placed between the top and
        // bottom edges of R.id.image. Its delete listener removes it from mStickers.
        resetStickersFocus()
        val stickerView = StickerView(this)
        val rlp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image)
        rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.image)
        (mImageView?.parent as ViewGroup).addView(stickerView, rlp)
        stickerView.setWaterMark(BitmapFactory.decodeResource(resources, resId))
        mStickers.add(stickerView)
        stickerView.setOnStickerDeleteListener { deleted -> if (mStickers.contains(deleted)) mStickers.remove(deleted) }
    }

    private fun initView() {
        mStatusBarHeight = getStatusBarHeight()
        mImageView = findViewById<View>(R.id.image) as ImageView
        mGalleryAdapter = GalleryAdapter(mResIds)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView?.setLayoutManager(layoutManager)
        mRecyclerView?.setAdapter(mGalleryAdapter)
    }

    /**
     * Reads the platform dimen status_bar_height. A resource id of 0 means it was not found, and
     * then 0 is returned.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * On ACTION_DOWN, every sticker whose content rectangle contains the touch point clears all
     * focus and then takes focus. With overlapping hits the last one in the list ends focused. The
     * event always goes on to super, so focus changes never consume it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean { if (ev.action == MotionEvent.ACTION_DOWN) { val x = ev.x.toInt(); val y =
        ev.y.toInt() - mStatusBarHeight
        for (stickerView in mStickers) { if (stickerView.contentRect.contains(
                x,
                y
            )
        ) {
            resetStickersFocus()
            stickerView.isFocusable = true
        }
        }
    }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Clears the list, then removes every child of the image's parent after index 0. For example,
     * with four children it removes indices 1 to 3 and keeps the first.
     */
    private fun resetStickers() {
        mStickers.clear()
        val parent = (mImageView!!.parent as ViewGroup)
        val childCount = parent.childCount
        if (childCount > 1) parent.removeViews(1, childCount - 1)
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // On API 26 and later, getRunningServices reports only the caller's own services, which
        // still covers this app's RecordService. The check compares class names.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * RecordService receives the capture result through these extras. Android O and later require
     * startForegroundService for a service started in this way.
     */
    private fun startRecordingService(resultCode: Int, data: Intent) {
        val videoService = Intent(this, RecordService::class.java)
        videoService.putExtra(RecordService.EXTRA_RESULT_CODE, resultCode)
        videoService.putExtra(RecordService.EXTRA_DATA, data)
        // start service for each OS seperately
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(videoService)
        } else {
            startService(videoService)
        }
        // move the record button to the bottom-right corner
        val layout = RECButton!!.layoutParams as RelativeLayout.LayoutParams
        // Passing 0 to addRule removes that rule, so the old right-of and top alignments are
        // cleared before the bottom-right ones are set.
        layout.addRule(RelativeLayout.RIGHT_OF, 0)
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        RECButton?.layoutParams = layout
    }

    /**
     * Stops RecordService through the same intent class used to start it.
     */
    private fun stopRecordingService() {
        stopService(Intent(this, RecordService::class.java))
        Log.e(dataTag, "STOP recording")
    }

    /**
     * REQUEST_CODE tags the capture-consent result and REQUEST_PERMISSIONS tags the storage
     * request. mStickers is a static list and outlives any single activity instance; resetStickers
     * and onDestroy clear it.
     */
    companion object {
        private const val TAG = "StickerActivity"
        private const val REQUEST_CODE = 1000
        private var DISPLAY_WIDTH = 720
        private var DISPLAY_HEIGHT = 1280
        /**
         * Maps display rotation to degrees: 0 gives 90, 90 gives 0, 180 gives 270 and 270 gives
         * 180.
         */
        private val ORIENTATIONS = SparseIntArray()
        private const val REQUEST_PERMISSIONS = 10
        var mStickers: MutableList<StickerView> = ArrayList()
        /**
         * Exposed as a plain static field, so Java code reads and writes SizeValue directly.
         */
        @JvmField
        var SizeValue = 0.2f

        init {
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }

        /**
         * Callable from Java as a static method. It takes focus off every sticker in the shared
         * list.
         */
        @JvmStatic
        fun resetStickersFocus() {
            for (stickerView in mStickers) {
                stickerView.isFocusable = false
            }
        }
    }


}
