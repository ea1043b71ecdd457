package com.transsion.tpen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.transsion.tpen.data.bean.PaintBean
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A DemoView as an app places it: initC first, then laid out at the given width, the steel pen set. */
fun newView(width: Int = 480): DemoView {
    initC(RuntimeEnvironment.getApplication())
    return DemoView(RuntimeEnvironment.getApplication()).also {
        relayout(it, width)
        it.setPen(PaintBean())
    }
}

fun relayout(view: View, width: Int = view.width) {
    view.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
}

/** A straight stroke from (x0, y0) to (x1, y1): DOWN, a MOVE every `step` px, UP, 16 ms apart. */
fun stroke(sink: (MotionEvent) -> Boolean, x0: Float, y0: Float, x1: Float, y1: Float, step: Float = 10f) {
    val steps = (Math.hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()) / step).toInt().coerceAtLeast(1)
    strokeThrough(sink, (0..steps).map { i -> x0 + (x1 - x0) * i / steps to y0 + (y1 - y0) * i / steps })
}

/** DOWN at the first point, a MOVE at each next one and UP at the last, 16 ms apart. */
fun strokeThrough(sink: (MotionEvent) -> Boolean, points: List<Pair<Float, Float>>) {
    val down = SystemClock.uptimeMillis()
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.lastIndex -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        val event = MotionEvent.obtain(down, down + i * 16L, action, x, y, 0)
        sink(event)
        event.recycle()
    }
}

/** What the view shows, drawn as the system would draw it. */
fun snapshot(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

fun inkAt(bitmap: Bitmap, x: Int, y: Int, radius: Int = 3): Boolean =
    (x - radius..x + radius).any { px -> (y - radius..y + radius).any { py -> bitmap.getPixel(px, py) ushr 24 != 0 } }

/** Waits for an asynchronous listener's answer, letting the main looper run meanwhile. */
fun <T> await(start: ((T) -> Unit) -> Unit): T {
    val latch = CountDownLatch(1)
    var answer: T? = null
    start { answer = it; latch.countDown() }
    val until = System.currentTimeMillis() + 10_000
    while (!latch.await(10, TimeUnit.MILLISECONDS)) {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("no answer", System.currentTimeMillis() < until)
    }
    shadowOf(Looper.getMainLooper()).idle()
    @Suppress("UNCHECKED_CAST")
    return answer as T
}
