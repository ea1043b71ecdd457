/*
 * Top-level helpers: the application holder needed for asset access, dp-to-pixel conversion,
 * clamping, choosing a compression format by file extension, and loading asset bitmaps reduced to
 * 15% size.
 */
@file:JvmName("TdtMain")

package com.transsion.tpen

import android.app.Application
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log

/**
 * initC must run before getTexture, or reading this throws UninitializedPropertyAccessException.
 */
lateinit var tpp : Application
fun initC(app: Application){
    tpp = app
}

fun fromDpToPx(dp: Float): Int {
    // Uses the system display density and truncates: 1.5dp at density 2.0 gives 3.
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Runs the block only when the receiver is true. Being inline, it creates no lambda object.
 */
inline fun Boolean.runDebugLog(run1: () -> Unit) {
    if (this)  run1()
}

fun clog(msg: String) {
    Log.d("CoroutineTest", "[${Thread.currentThread().name}] : $msg")
}


fun Float.bound(min : Float = 0.5f,max : Float = 1.5f) : Float{
    // Clamps with min applied first: 2.0f gives 1.5f and 0.2f gives 0.5f with the defaults.
    return coerceAtLeast(min).coerceAtMost(max)
}

/**
 * Defaults keep values in a colour channel's 0..255 range, so 300 becomes 255.
 */
fun Int.bound(min :Int = 0,max : Int = 255) :Int{
    return coerceAtLeast(min).coerceAtMost(max)
}

fun checkSuf(path : String) : Bitmap.CompressFormat{
    // Extension without the dot; a path without a dot is checked as a whole
    val index = path.lastIndexOf(".") + 1
    val suf = path.substring(index)
    // Case-insensitive: "a.JPG" gives JPEG, while "file" or "x.webp" falls back to PNG.
    return when(suf.lowercase()){
        "png" -> Bitmap.CompressFormat.PNG
        "jpg","jpeg" -> Bitmap.CompressFormat.JPEG
        else -> Bitmap.CompressFormat.PNG
    }
}

val mTmpRectF = RectF()



fun getTexture(s: String): Bitmap {
    val bitmap: Bitmap = tpp.assets.open(s).use { BitmapFactory.decodeStream(it) }
    val scale = 0.15f
    // Truncated to integers: a 1000×400 asset becomes 150×60.
    val mBitmap = Bitmap.createBitmap(
        (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), Bitmap.Config.ARGB_8888
    )
    val matrix = Matrix()
    // The matrix applies the same 0.15 factor, so the full source fits the reduced bitmap.
    matrix.postScale(scale, scale);
    val canvas = Canvas(mBitmap)
    val paint = Paint()
    canvas.drawBitmap(bitmap, matrix, paint)
    return mBitmap
}
