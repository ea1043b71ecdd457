/*
 * Checks the engine through its interfaces, without a view. The drawing and data interfaces must
 * be one shared object per engine, and two engines must be different objects. A recording listener
 * then collects each data change and refresh. One stroke, an undo, a redo and a clear are then
 * checked against the listener's record and the undo, redo and edit flags.
 */
package com.transsion.tpen

import android.graphics.Rect
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IDrawInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    @Test
    fun oneEngineObjectTracksEditsThroughUndoRedoAndClear() {
        initC(RuntimeEnvironment.getApplication())
        val engine = TdtEngine.createEngine<EditBean, PaintBean>()
        val config = engine.getDefaultDrawConfig()
        val draw = engine.createDrawInterface(config)
        val data = engine.createDataInterface()
        // One object serves as both the drawing and the data interface, so the draw calls and the
        // history calls act on the same state.
        assertSame(draw, data)
        assertSame(config, draw.drawConfig)
        // A second engine gets its own object, so the two engines do not share strokes.
        assertNotSame(data, TdtEngine.createEngine<EditBean, PaintBean>().createDataInterface())

        val changes = mutableListOf<String>()
        draw.addDrawListener(object : IDrawInterface.DrawListener<EditBean> {
            override fun onDataChange(data: EditBean, add: Boolean, fromRedoOrUndo: Boolean) {
                changes += "change $add $fromRedoOrUndo"
            }
            override fun updateCanvasHeight(newHeight: Float) {}
            override fun notifyFrameRefresh() {
                changes += "refresh"
            }
        })
        draw.setCanvasSize(Rect(0, 0, 480, 800))
        draw.setPenProp(PaintBean())
        assertFalse(data.hasEdit || data.hadEdit || data.canUndo)

        stroke(draw::onTouch, 50f, 100f, 400f, 100f)
        // A new stroke reports one added change, not from undo or redo, with no refresh after it.
        assertEquals(listOf("change true false"), changes)
        assertTrue(data.hasEdit && data.hadEdit && data.canUndo && !data.canRedo && !draw.isEmptyDraw())
        // The lowest point sits at the stroke's y of 100; the 5 px tolerance allows for the pen's
        // width.
        assertEquals(100f, draw.getMostBottom(), 5f)

        data.undo()
        // An undo reports the removal first and a frame refresh after it.
        assertEquals(listOf("change false true", "refresh"), changes.drop(1))
        assertTrue(!data.hasEdit && data.hadEdit && !data.canUndo && data.canRedo && draw.isEmptyDraw())
        data.redo()
        assertEquals(listOf("change true true", "refresh"), changes.drop(3))
        assertTrue(data.hasEdit && data.canUndo && !data.canRedo)

        data.clearAll()
        // hadEdit stays true after the clear, while the history can no longer undo.
        assertTrue(!data.hasEdit && data.hadEdit && !data.canUndo && draw.isEmptyDraw())
    }
}
