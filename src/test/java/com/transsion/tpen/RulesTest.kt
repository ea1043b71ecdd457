/*
 * Checks rules that hold without any view. The history has a fixed capacity and can be reset by
 * flag. DataSecurity encryption must round-trip, and CoordinateSystem fits a saved drawing to new
 * bounds. Picture formats are chosen by file extension. Each check builds its own data directly
 * and asserts the results with concrete numbers.
 */
package com.transsion.tpen

import android.graphics.Bitmap
import android.graphics.Rect
import com.transsion.tpen.data.DataControl
import com.transsion.tpen.data.EditControl
import com.transsion.tpen.data.EditEntry
import com.transsion.tpen.data.bean.CanvasBean
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PathPoint
import com.transsion.tpen.utils.CoordinateSystem
import com.transsion.tpen.utils.DataSecurity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun historyKeepsAtMost120EditsAndResetsByFlag() {
        val control = EditControl<EditBean>()
        // 121 edits, each with one point, so an edit that has been let go shows up as an empty
        // point list.
        val beans = List(121) { EditBean().apply { pointList.add(PathPoint(1f, 1f)) } }
        beans.forEach { control.saveData(it) }
        // The history stops at 120 edits; the oldest edit is let go and its points are cleared,
        // while the next one is kept.
        assertEquals(120, control.undoSize)
        assertTrue(beans[0].pointList.isEmpty())
        assertFalse(beans[1].pointList.isEmpty())

        repeat(120) { control.undo() }
        // Once all 120 edits are undone, a further undo returns null.
        assertNull(control.undo())
        // The first redo returns beans[1], because beans[0] is no longer in the history.
        assertSame(beans[1], control.redo())

        // RESET_REDO_FLAG clears only the redo side, while ALL_FLAG clears both sides.
        control.resetData(DataControl.RESET_REDO_FLAG)
        assertTrue(control.canUndo() && !control.canRedo())
        control.resetData(DataControl.ALL_FLAG)
        assertFalse(control.canUndo())
    }

    @Test
    fun dataSecurityRoundTripsWithoutPlainText() {
        val json = "{\"points\":[1.5,2],\"名\":\"x\"}"
        val secret = DataSecurity.encrypt(json)
        // The encrypted text must be a bracketed list of numbers, so none of the JSON appears in
        // plain text.
        assertTrue(secret.matches(Regex("\\[[-0-9, ]*]")))
        assertEquals(json, DataSecurity.decrypt(secret))
    }

    private fun entry(width: Int, height: Int) = EditEntry(
        CanvasBean(Rect(0, 0, width, height)), mutableListOf(EditBean().apply { pointList.add(PathPoint(100f, 200f)) })
    )

    @Test
    fun coordinateSystemScalesNarrowerCentresWiderAndGrowsTaller() {
        val narrower = entry(600, 1000)
        // A drawing 600 wide fitted into 300 is scaled by 0.5, so (100, 200) becomes (50, 100) and
        // the bound becomes 300 by 500. That is not taller than 800, so coordinate returns false.
        assertFalse(CoordinateSystem.coordinate(Rect(0, 0, 300, 800), narrower))
        assertEquals(PathPoint(50f, 100f), narrower.editBeans[0].pointList[0])
        assertEquals(Rect(0, 0, 300, 500), narrower.canvasBean.canvasBound)

        val wider = entry(600, 800)
        // A narrower drawing is centred and not scaled: (800 - 600) / 2 = 100 shifts x from 100 to
        // 200, and y stays at 200.
        assertFalse(CoordinateSystem.coordinate(Rect(0, 0, 800, 800), wider))
        assertEquals(PathPoint(200f, 200f), wider.editBeans[0].pointList[0])

        val bounds = Rect(0, 0, 600, 800)
        // A drawing 1000 high at the same width is taller than the 800 bounds, so the bounds grow
        // to 1000 and coordinate returns true.
        assertTrue(CoordinateSystem.coordinate(bounds, entry(600, 1000)))
        assertEquals(1000, bounds.bottom)
    }

    @Test
    fun pictureFormatFollowsTheExtension() {
        assertEquals(Bitmap.CompressFormat.JPEG, checkSuf("/a/b.JPG"))
        assertEquals(Bitmap.CompressFormat.JPEG, checkSuf("b.jpeg"))
        assertEquals(Bitmap.CompressFormat.PNG, checkSuf("b.png"))
        // The extension check ignores case, and every extension other than jpg or jpeg, including
        // gif, gives PNG.
        assertEquals(Bitmap.CompressFormat.PNG, checkSuf("b.gif"))
    }
}
