/*
 * Drives the drawing view from start to finish under Robolectric and prints what happens instead
 * of asserting it. It sets up the application, lays out a DemoView and draws two strokes with
 * synthetic touch events. It then undoes and redoes one stroke and saves the strokes to a file.
 * Next it loads that file into a second view and writes the second view's drawing out as a
 * picture. The save, load and export calls answer through listeners, so each one goes through
 * answer, which blocks until the listener fires.
 */
package com.transsion.tpen.example

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.transsion.tpen.DemoView
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.initC
import com.transsion.tpen.pen.PEN_TYPE_STEEL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's part, run under Robolectric, which stands in for the device. */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // initC runs before any DemoView is built, which is the same order newView uses.
        initC(app)
        // The view needs a laid-out size before it can draw, because the engine only gets a bitmap
        // once it has a non-empty canvas size.
        val view = DemoView(app).also { layOut(it) }
        view.setPen(PaintBean(PEN_TYPE_STEEL, 255, Color.BLACK, 10f, false))
        draw(view, 40f, 100f, 440f, 160f)
        draw(view, 40f, 300f, 440f, 240f)
        // The undo removes the second stroke and the redo brings it back, so both strokes are
        // present when the file is saved.
        view.undo()
        view.redo()
        println("two strokes, undo, redo: isEmptyCanvas = ${view.isEmptyCanvas()}")

        val dir = File("target/example").apply { mkdirs() }
        val strokes = File(dir, "strokes.tpen")
        println("savePathInfo -> ${answer { view.savePathInfo(strokes.path, it) }}, ${strokes.path} (${strokes.length()} bytes)")
        // The second view starts empty, so anything it shows after the load comes from the file.
        val second = DemoView(app).also { layOut(it) }
        println("loadPathInfo -> ${answer { second.loadPathInfo(strokes.path, it) }}, isEmptyCanvas = ${second.isEmptyCanvas()}")
        val picture = File(dir, "drawing.png")
        // The .png extension selects PNG compression, so transparency is kept in the exported
        // picture.
        println("savePicToPath -> ${answer { second.savePicToPath(picture.path, it) }}, ${picture.path} (${picture.length()} bytes)")
    }

    private fun layOut(view: View) {
        // The width is fixed at 480 and the height is left unspecified, so the view picks its own
        // height.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /** DOWN, a MOVE every 10 px, UP: a finger's stroke from (x0, y0) to (x1, y1). */
    private fun draw(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val down = SystemClock.uptimeMillis()
        // The loop sends 41 events: a DOWN at i = 0, an UP at i = 40 and 39 MOVEs in between.
        for (i in 0..40) {
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                40 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Each event is placed a fraction i/40 of the way along the line, 16 ms after the
            // previous one. For the first stroke, i = 20 gives the point (240, 130) at 320 ms.
            val event = MotionEvent.obtain(down, down + i * 16L, action, x0 + (x1 - x0) * i / 40, y0 + (y1 - y0) * i / 40, 0)
            view.dispatchTouchEvent(event)
            // Recycling returns the event to MotionEvent's pool once the view has handled it.
            event.recycle()
        }
    }

    /** The listener answers on the engine's own thread. */
    private fun answer(call: ((Boolean) -> Unit) -> Unit): Boolean? {
        val latch = CountDownLatch(1)
        var result: Boolean? = null
        call { result = it; latch.countDown() }
        // The wait is capped at 10 seconds; if the listener has not answered by then, result is
        // still null and null is returned.
        latch.await(10, TimeUnit.SECONDS)
        return result
    }
}
