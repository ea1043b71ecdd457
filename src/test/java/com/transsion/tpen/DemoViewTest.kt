/*
 * Checks the DemoView's visible behaviour by sending strokes as touch events and reading pixels
 * from a drawn snapshot. The helpers newView, stroke, snapshot, inkAt and await come from the
 * shared test support. The checks cover stroke width against speed, taps, both erasers, undo and
 * redo, history overflow and clearing. They also cover saving and loading at other widths, page
 * growth, picture formats, canvas bounds, view mode and background pictures. Each asynchronous
 * save or load is awaited before its result is checked, so assertions see the finished state.
 */
package com.transsion.tpen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.pen.PEN_TYPE_PATH_RUBBER
import com.transsion.tpen.pen.PEN_TYPE_PIXEL_RUBBER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DemoViewTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Counts the rows around (x, y), from y-20 to y+20, whose pixel has a non-zero alpha in the
     * top byte; this measures the ink's thickness.
     */
    private fun rowsOfInk(view: DemoView, x: Int, y: Int) = snapshot(view).let { bitmap ->
        (y - 20..y + 20).count { bitmap.getPixel(x, it) ushr 24 != 0 }
    }

    @Test
    fun steelStrokeIsOneEditDrawnThinnerWhenFaster() {
        val view = newView()
        assertTrue(view.isEmptyCanvas())
        // Both strokes are 350 px long with events 16 ms apart. A step of 5 makes 70 short moves,
        // while a step of 60 makes 5 moves of 70 px, so the second stroke is much faster.
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f, step = 5f)
        stroke(view::dispatchTouchEvent, 50f, 300f, 400f, 300f, step = 60f)
        assertFalse(view.isEmptyCanvas())
        // The faster stroke must still leave some ink, but it must be thinner than the slow one.
        assertTrue(rowsOfInk(view, 230, 300) in 1 until rowsOfInk(view, 230, 100))

        // Two undos remove both strokes, leaving no ink at all.
        view.undo()
        view.undo()
        assertTrue(view.isEmptyCanvas())
        assertFalse(inkAt(snapshot(view), 230, 100))
    }

    @Test
    fun tapIsTooShortToKeep() {
        val view = newView()
        // A stroke of length zero still sends a DOWN and an UP at the same point, because steps is
        // forced to at least 1, yet no edit is kept.
        stroke(view::dispatchTouchEvent, 100f, 100f, 100f, 100f)
        assertTrue(view.isEmptyCanvas())
    }

    @Test
    fun pixelEraserClearsUnderItsStrokeAsAnEdit() {
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        view.setPen(PaintBean(PEN_TYPE_PIXEL_RUBBER, 255, 0, 10f, false))
        // This vertical eraser line at x = 200 crosses the ink at y = 100, while x = 100 lies
        // outside it.
        stroke(view::dispatchTouchEvent, 200f, 40f, 200f, 160f)
        snapshot(view).let {
            assertFalse(inkAt(it, 200, 100))
            assertTrue(inkAt(it, 100, 100))
        }
        // The pixel erase is its own edit, so one undo restores the ink it cleared.
        view.undo()
        assertTrue(inkAt(snapshot(view), 200, 100))
    }

    @Test
    fun strokeEraserDeletesLoadedAndNewStrokesWithUndoAndRedo() {
        val file = folder.newFile("loaded.tpen").path
        // The first stroke is drawn in another view and loaded from a file, so it sits in the
        // loaded list, while the second stroke is new.
        val first = newView()
        stroke(first::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        assertTrue(await { first.savePathInfo(file, it) })
        val view = newView()
        assertTrue(await { view.loadPathInfo(file, it) })
        stroke(view::dispatchTouchEvent, 50f, 200f, 400f, 200f)

        view.setPen(PaintBean(PEN_TYPE_PATH_RUBBER, 255, 0, 10f, false))
        // The line at x = 300 crosses both the y = 100 and the y = 200 strokes.
        stroke(view::dispatchTouchEvent, 300f, 50f, 300f, 250f)
        assertTrue(view.isEmptyCanvas())
        snapshot(view).let { assertFalse(inkAt(it, 100, 100) || inkAt(it, 100, 200)) }
        // A single undo brings back both strokes, showing that one eraser stroke is one history
        // step even across the two lists.
        view.undo()
        snapshot(view).let { assertTrue(inkAt(it, 100, 100) && inkAt(it, 100, 200)) }
        view.redo()
        assertTrue(view.isEmptyCanvas())
        snapshot(view).let { assertFalse(inkAt(it, 100, 100) || inkAt(it, 100, 200)) }
    }

    @Test
    fun undoAndRedoGoOneStrokeAtATime() {
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        stroke(view::dispatchTouchEvent, 50f, 200f, 400f, 200f)
        view.undo()
        snapshot(view).let { assertTrue(inkAt(it, 100, 100) && !inkAt(it, 100, 200)) }
        view.undo()
        assertTrue(view.isEmptyCanvas())
        view.redo()
        snapshot(view).let { assertTrue(inkAt(it, 100, 100) && !inkAt(it, 100, 200)) }
        view.redo()
        assertTrue(inkAt(snapshot(view), 100, 200))
    }

    @Test
    fun strokesPastTheHistoryStayDrawnSavedAndLoaded() {
        val file = folder.root.path + "/many.tpen"
        val view = newView()
        // Lays out 121 stroke centres in 11 columns 40 px apart starting at x = 36, with rows 30
        // px apart starting at y = 40. Index 120 lands at (436, 340).
        val centres = (0 until 121).map { 36 + it % 11 * 40 to 40 + it / 11 * 30 }
        centres.forEach { (x, y) -> stroke(view::dispatchTouchEvent, x - 16f, y.toFloat(), x + 16f, y.toFloat(), step = 8f) }
        assertTrue(inkAt(snapshot(view), 36, 40))
        assertTrue(await { view.savePathInfo(file, it) })
        val loaded = newView()
        assertTrue(await { loaded.loadPathInfo(file, it) })
        assertTrue(inkAt(snapshot(loaded), 36, 40))

        // The history holds 120 edits, so 120 undos leave only stroke 0, which has already been
        // let go, on screen.
        repeat(120) { view.undo() }
        snapshot(view).let { shown -> assertEquals(listOf(0), centres.indices.filter { inkAt(shown, centres[it].first, centres[it].second) }) }
        // A redo into a full history lets the second stroke go; it stays drawn too.
        repeat(119) { view.redo() }
        // A fresh stroke at y = 400 comes before the last redo.
        stroke(view::dispatchTouchEvent, 20f, 400f, 52f, 400f, step = 8f)
        view.redo()
        // The second stroke and the fresh stroke must both still show.
        snapshot(view).let { assertTrue(inkAt(it, centres[1].first, centres[1].second) && inkAt(it, 36, 400)) }
    }

    @Test
    fun clearAllEmptiesTheCanvasAndItsHistory() {
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        // clearAll with no argument also resets the history, so the undo after it brings nothing
        // back.
        view.clearAll()
        view.undo()
        assertTrue(view.isEmptyCanvas())
        assertFalse(inkAt(snapshot(view), 100, 100))
    }

    @Test
    fun savedStrokesLoadIntoViewsOfAnyWidth() {
        val file = folder.root.path + "/drawing.tpen"
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        assertTrue(await { view.savePathInfo(file, it) })

        val same = newView()
        assertTrue(await { same.loadPathInfo(file, it) })
        assertFalse(same.isEmptyCanvas())
        assertTrue(inkAt(snapshot(same), 100, 100))

        // At half the width the drawing is scaled by 0.5, so the line at y = 100 from 50 to 400
        // becomes y = 50 from 25 to 200.
        val half = newView(240)
        assertTrue(await { half.loadPathInfo(file, it) })
        snapshot(half).let { assertTrue(inkAt(it, 50, 50) && !inkAt(it, 100, 100)) }
    }

    @Test
    fun missingOrBadFilesAndUnwritablePathsAnswerFalse() {
        val view = newView()
        assertFalse(await { view.loadPathInfo(folder.root.path + "/none.tpen", it) })
        val bad = folder.newFile("bad.tpen").apply { writeText("not a drawing") }
        assertFalse(await { view.loadPathInfo(bad.path, it) })
        assertTrue(view.isEmptyCanvas())
        // A path under an ordinary file cannot be created, so the save answers false.
        assertFalse(await { view.savePathInfo(folder.newFile("file").path + "/under-a-file.tpen", it) })
    }

    @Test
    fun strokeNearTheBottomAddsAPageAndTallerDrawingsGrowTheView() {
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        view.addNewCanvasPage()
        relayout(view)
        // With the only stroke far from the bottom, the page call leaves the height at 800.
        assertEquals(800, view.height)

        // A stroke at y = 600 lies near the 800 bottom, so the page calls that follow grow the
        // view.
        stroke(view::dispatchTouchEvent, 50f, 600f, 400f, 600f)
        view.addNewCanvasPage()
        view.addNewCanvasPage()
        relayout(view)
        assertEquals(1200, view.height)

        val file = File(folder.root, "tall.tpen").path
        assertTrue(await { view.savePathInfo(file, it) })
        val other = newView()
        // The loaded view grows to the saved height, because the loaded drawing is taller than its
        // own bounds.
        assertTrue(await { other.loadPathInfo(file, it) })
        relayout(other)
        assertEquals(1200, other.height)
    }

    @Test
    fun picturesAreWrittenAsPngOrJpegByExtension() {
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        val png = File(folder.root, "pic.png")
        assertTrue(await { view.savePicToPath(png.path, it) })
        // PNG keeps transparency, so a blank spot reads as 0.
        BitmapFactory.decodeFile(png.path).let { assertTrue(inkAt(it, 100, 100) && it.getPixel(100, 300) == 0) }
        val jpeg = File(folder.root, "pic.JPG")
        assertTrue(await { view.savePicToPath(jpeg.path, it) })
        // JPEG data starts with the marker bytes FF D8, and the upper-case .JPG extension still
        // selects JPEG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.readBytes().take(2))
        // JPEG has no transparency: the black ink shows on white.
        BitmapFactory.decodeFile(jpeg.path).let {
            // A red channel above 240 means white background, and one below 80 means black ink.
            assertTrue(Color.red(it.getPixel(100, 300)) > 240 && Color.red(it.getPixel(100, 100)) < 80)
        }
        // A missing parent directory makes opening the file fail, so the listener gets false.
        assertFalse(await { view.savePicToPath(folder.root.path + "/none/pic.png", it) })
    }

    @Test
    fun canvasBoundsFollowLayoutAndVisibleSize() {
        val view = newView()
        // By default the bounds follow the layout, 480 by 800; a visible size set later replaces
        // them.
        assertEquals(Rect(0, 0, 480, 800), view.getCanvasBounds())
        view.setVisibleSize(Rect(0, 0, 200, 300))
        assertEquals(Rect(0, 0, 200, 300), view.getCanvasBounds())
    }

    @Test
    fun viewModeShowsTheDrawingButTakesNoStrokes() {
        val view = newView()
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        // Passing false turns drawing off, while the existing ink stays visible.
        view.setMode(false)
        stroke(view::dispatchTouchEvent, 50f, 200f, 400f, 200f)
        snapshot(view).let { assertTrue(inkAt(it, 100, 100) && !inkAt(it, 100, 200)) }
        view.setMode(true)
        stroke(view::dispatchTouchEvent, 50f, 200f, 400f, 200f)
        assertTrue(inkAt(snapshot(view), 100, 200))
    }

    @Test
    fun pictureShowsUnderTheStrokesUntilRemoved() {
        val view = newView()
        // A red 480 by 300 picture is drawn beneath the strokes, while the ink still shows black
        // on top of it.
        view.setBitmap(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        stroke(view::dispatchTouchEvent, 50f, 100f, 400f, 100f)
        snapshot(view).let {
            assertEquals(Color.RED, it.getPixel(20, 20))
            assertEquals(Color.BLACK, it.getPixel(200, 100))
        }
        view.setBitmap(null)
        // After setBitmap(null) the area that was red is transparent again.
        assertFalse(inkAt(snapshot(view), 20, 20))
    }
}
