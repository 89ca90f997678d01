/*
 * Picks seasonal drawable ids from the current month, and converts or combines bitmaps. Both
 * season helpers match on the month text from getCurrentMonth. The bitmap helpers draw onto a new
 * ARGB_8888 canvas, except that drawableToBitmap may hand back the drawable's own bitmap.
 */
package it.calroro.coloridea.utils

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import it.calroro.coloridea.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
fun getCurrentMonth(): String{
    // Pattern "M" gives the month number with no leading zero, so January is "1" and December is
    // "12", which the when branches below rely on.
    val sdf = SimpleDateFormat("M", Locale.ITALIAN)
    Log.d("DATE MESE", sdf.format(Date()).toString())
    return sdf.format(Date()).toString()
}
fun getSeasonSplash(): Int {
    //CONTROLLO CHE STAGIONE E'
    return when (getCurrentMonth()){
        //INVERNO
        "1" -> R.drawable.splashscreen_xmas
        "12"-> R.drawable.splashscreen_xmas
        //ESTATE
        "6"-> R.drawable.splashscreen_summer
        "7"-> R.drawable.splashscreen_summer
        "8"-> R.drawable.splashscreen_summer
        "9"-> R.drawable.splashscreen_summer
        else -> R.drawable.splashscreen_clean
    }

}

fun getSeasonMainBackground(): Int {
    //CONTROLLO CHE INVERNO E'
    val month = getCurrentMonth()
    return if (month == "12" || month == "1") R.drawable.bg_dash_xmas else R.drawable.bg_dash
}
/**
 * The result may be the drawable's own bitmap rather than a new one, so callers that recycle it
 * affect the drawable too.
 */
fun drawableToBitmap(drawable: Drawable): Bitmap? {
    if (drawable is BitmapDrawable) {
        if (drawable.bitmap != null) {
            return drawable.bitmap
        }
    }
    val bitmap: Bitmap
    // Drawables with no intrinsic size report -1, and createBitmap rejects sizes of zero or less,
    // so these get a 1x1 bitmap.
    bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        ) // Single color bitmap will be created of 1x1 pixel
    } else {
        Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
    }
    val canvas = Canvas(bitmap)
    // This changes the drawable's bounds to fill the canvas.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}
/**
 * The result has bmp1's size and config. Both inputs are recycled, so callers must not use them
 * afterwards.
 */
fun overlayBitmap(bmp1: Bitmap, bmp2: Bitmap): Bitmap {
    val bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig())
    val canvas = Canvas(bmOverlay)
    canvas.drawBitmap(bmp1, Matrix(), null)
    // bmp2 is left-aligned and centred vertically; with bmp1 400 px tall and bmp2 100 px, its top
    // is at 150. Any part outside bmp1 is clipped.
    canvas.drawBitmap(bmp2, 0F, bmp1.height / 2f - bmp2.height / 2f , null)
    bmp1.recycle()
    bmp2.recycle()
    return bmOverlay
}
fun toBitmapFromView(v:View): Bitmap{
    // The size comes from the layout params, so they must be positive pixel values; MATCH_PARENT
    // or WRAP_CONTENT (negative) would make createBitmap throw.
    val bitmap = Bitmap.createBitmap(v.layoutParams.width, v.layoutParams.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    v.layout(v.left, v.top, v.right, v.bottom)
    v.draw(canvas)
    return bitmap
}
