/*
 * Renders edits into an offscreen bitmap, keeps them in two lists and keeps those lists in step
 * with an undo history. Touch events go to the current pen from PenManager; when a stroke ends,
 * the pen's finished edit is saved to EditControl. EditControl calls back onDataChange, which
 * updates list 1 and redraws the bitmap. onDraw copies the bitmap onto the view's canvas and lets
 * the pen draw its live stroke on top. setCanvasSize must come first, because there is nothing to
 * draw into until it runs. Loading, saving and exporting run in the scope from setLifeCycleScope;
 * without a scope the work is not launched and the listener is not called.
 */
package com.transsion.tpen.texture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.MotionEvent
import androidx.core.util.forEach
import com.transsion.tpen.checkSuf
import com.transsion.tpen.data.DataControl
import com.transsion.tpen.data.EditControl
import com.transsion.tpen.data.EditEntry
import com.transsion.tpen.data.bean.CanvasBean
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IDrawDataProcessor
import com.transsion.tpen.ipen.IDrawInterface
import com.transsion.tpen.pen.PEN_TYPE_PATH_RUBBER
import com.transsion.tpen.pen.PEN_TYPE_PIXEL_RUBBER
import com.transsion.tpen.pen.PathRubberPen
import com.transsion.tpen.pen.PenManager
import com.transsion.tpen.pen.PixelSegRubberPen
import com.transsion.tpen.utils.CoordinateSystem
import com.transsion.tpen.utils.loadPaintPath
import com.transsion.tpen.utils.saveEditToGson
import java.io.FileOutputStream
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The engine object: draws the edits into a bitmap of the canvas size and keeps them with their
 * undo history. Edits live in two lists, the loaded ones (key 0) and those drawn since (key 1),
 * as the erasers index them.
 */
class DrawImpl<D : EditBean, P : PaintBean> : IDrawInterface<D, P>, IDrawDataProcessor,
    DataControl.DataChangerListener<D> {

    /**
     * drawConfig must be assigned before a stroke ends or a file loads, because transformData and
     * onePageSlopHeight are read from it.
     */
    override lateinit var drawConfig: AbsDrawConfig<D>
    override val listeners = mutableListOf<IDrawInterface.DrawListener<D>>()
    /**
     * Set to true when the lowest edit comes near the bottom of the canvas; nothing in this class
     * sets it back to false.
     */
    override var needNewPage = false

    /**
     * Indexes 0 and 1 match the list argument passed to checkDeleteEditBean and the keys of an
     * edit's deleteMap.
     */
    private val mEdits = arrayOf(LinkedList<EditBean>(), LinkedList<EditBean>())

    // Each engine has its own history, so two engines share no strokes.
    private val mEditControl = EditControl<D>().also { it.addListener(this) }
    /**
     * Kept even when its size is zero, because the page check, loading and saving all read it.
     */
    private val mBounds = Rect()
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mScope: CoroutineScope? = null
    /**
     * Stays true once set: clearAll and undo leave it alone, so it records that any edit ever
     * existed.
     */
    private var mHadEdit = false

    override fun setCanvasSize(rect: Rect) {
        mBounds.set(rect)
        // A zero-sized rect updates the bounds but keeps any existing bitmap and canvas.
        if (rect.width() <= 0 || rect.height() <= 0) return
        // The bitmap is only reallocated when the size changes; the new bitmap starts blank, so
        // drawEdits repaints every edit into it.
        if (mBitmap?.width != rect.width() || mBitmap?.height != rect.height()) {
            mBitmap?.recycle()
            mBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
            mCanvas = Canvas(mBitmap!!)
            drawEdits()
        }
    }

    override fun setPenProp(p: P) {
        PenManager.instanceLazy.setCurrentPen(p)
        // The pen is selected first and then given the new properties, so those properties reach
        // the pen that will actually draw.
        PenManager.instanceLazy.getCurrentPen().onPenPropChange(p)
    }

    override fun onTouch(event: MotionEvent): Boolean {
        val pen = PenManager.instanceLazy.getCurrentPen()
        // Segment pens draw their live stroke straight into this engine's bitmap.
        mCanvas?.let { pen.setDrawCanvas(it) }
        // The non-short-circuit or checks the new-stroke list even when the loaded list already
        // had a hit, so a single touch can erase from both lists.
        val erased = pen.checkDeleteEditBean(event.x, event.y, mEdits[0], 0) or
            pen.checkDeleteEditBean(event.x, event.y, mEdits[1], 1)
        val handled = pen.onTouch(event)
        if (erased) drawEdits()
        when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A kept edit redraws through onDataChange; a discarded one leaves no live stroke.
                pen.saveOperate()?.let {
                    keepOldest()
                    mEditControl.saveData(drawConfig.transformData(it))
                } ?: drawEdits()
                // This checks how much room is left below the lowest edit. For example, with a
                // bottom of 800 and the lowest edit at 760, 40 px remain, and a new page is asked
                // for if 40 is less than onePageSlopHeight().
                if (mBounds.bottom - getMostBottom() < drawConfig.onePageSlopHeight()) {
                    needNewPage = true
                }
            }
        }
        return handled
    }

    override fun onDraw(canvas: Canvas) {
        // The finished edits are drawn first, so the pen's in-progress stroke appears above them.
        mBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        PenManager.instanceLazy.getCurrentPen().onDraw(canvas)
    }

    /**
     * Eraser edits and deleted edits leave no ink, so a canvas holding only those still counts as
     * empty.
     */
    override fun isEmptyDraw(): Boolean = allEdits().none {
        !it.isDelete && it.paintBean.type != PEN_TYPE_PATH_RUBBER && it.paintBean.type != PEN_TYPE_PIXEL_RUBBER
    }

    /**
     * Returns 0 when there are no edits at all.
     */
    override fun getMostBottom(): Float = allEdits().maxOfOrNull { it.pathRect.bottom } ?: 0f

    /**
     * The copy is mutable, so savePicToPath can paint a background onto it without touching the
     * on-screen bitmap.
     */
    override fun saveToBitmap(): Bitmap? = mBitmap?.copy(Bitmap.Config.ARGB_8888, true)

    /**
     * Only the bitmap and the listeners are dropped; the edit lists and the history remain.
     */
    override fun release() {
        mBitmap?.recycle()
        mBitmap = null
        mCanvas = null
        listeners.clear()
    }

    override fun setLifeCycleScope(coroutineScope: CoroutineScope?) {
        mScope = coroutineScope
    }

    override fun getLifeCycleScope(): CoroutineScope? = mScope

    override fun undo() {
        mEditControl.undo()
    }

    override fun redo() {
        // keepOldest runs before the redo, while the history still reports that it is full.
        if (mEditControl.canRedo()) keepOldest()
        mEditControl.redo()
    }

    override fun clearAll(clearData: Boolean) {
        // Passing false empties what is drawn but leaves the history as it is; passing true also
        // resets the history.
        mEdits.forEach { it.clear() }
        if (clearData) mEditControl.resetData(DataControl.ALL_FLAG)
        drawEdits()
        listeners.forEach { it.notifyFrameRefresh() }
    }

    override fun loadDataInfo(path: String, listener: (result: Boolean) -> Unit) {
        mScope?.launch {
            // A parse failure is treated the same as a missing file: the listener gets false and
            // the canvas is not changed.
            val entry = try {
                loadPaintPath(path)
            } catch (e: Exception) {
                null
            }
            if (entry == null) {
                listener(false)
                return@launch
            }
            val bounds = Rect(mBounds)
            // coordinate fits the loaded edits to the current bounds and returns true when the
            // drawing is taller. In that case bounds.bottom grows; for example, 800 becomes 1000
            // for a drawing 1000 high, and listeners are told the new height.
            if (CoordinateSystem.coordinate(bounds, entry)) {
                listeners.forEach { it.updateCanvasHeight(bounds.bottom.toFloat()) }
            }
            // Loaded edits replace list 0 only; strokes drawn since, and their history, are kept.
            mEdits[0].clear()
            entry.editBeans.mapTo(mEdits[0]) { drawConfig.transformData(it) }
            if (mEdits[0].isNotEmpty()) mHadEdit = true
            drawEdits()
            listeners.forEach { it.notifyFrameRefresh() }
            listener(true)
        }
    }

    override fun saveDataInfo(path: String, listener: (result: Boolean) -> Unit) {
        // The entry's list is copied on the calling thread before the launch, so edits added later
        // are not written, although the edit objects in it are shared.
        val entry = EditEntry(CanvasBean(Rect(mBounds)), allEdits().toMutableList())
        mScope?.launch {
            listener(saveEditToGson(entry, path))
        }
    }

    override fun savePicToPath(path: String, listener: (result: Boolean) -> Unit) {
        // Without a bitmap, the listener gets false straight away on the calling thread.
        val bitmap = saveToBitmap() ?: return listener(false)
        val format = checkSuf(path)
        // JPEG keeps no transparency, so the drawing is put on white first.
        if (format == Bitmap.CompressFormat.JPEG) {
            // DST_OVER paints white only behind the existing pixels, so the ink stays on top.
            Canvas(bitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER)
        }
        mScope?.launch {
            val saved = try {
                // The file is written at quality 100; an exception while opening or writing gives
                // false.
                FileOutputStream(path).use { bitmap.compress(format, 100, it) }
            } catch (e: Exception) {
                false
            }
            listener(saved)
        }
    }

    override val canUndo: Boolean get() = mEditControl.canUndo()

    override val canRedo: Boolean get() = mEditControl.canRedo()

    override val hasEdit: Boolean get() = allEdits().isNotEmpty()

    override val hadEdit: Boolean get() = mHadEdit

    /**
     * The history's changes: a new edit, an undo (add false) or a redo. Edits drawn since the load
     * follow the history in list 1; an eraser's deletions are undone and redone with it.
     */
    override fun onDataChange(data: D, add: Boolean, fromRedoOrUndo: Boolean) {
        // Eraser effects are re-applied or reverted only for changes coming from undo or redo.
        if (fromRedoOrUndo) {
            if (PathRubberPen.canConsume(data.paintBean)) {
                PathRubberPen.consume(add, data, mEdits[0], mEdits[1])
            }
            // Each deleteMap key selects the list whose pixel-erased edits are to be restored or
            // removed again.
            data.deleteMap.forEach { key, value -> PixelSegRubberPen.consume(add, mEdits[key], value) }
        }
        if (add) {
            mEdits[1].add(data)
            mHadEdit = true
        } else {
            mEdits[1].remove(data)
        }
        drawEdits()
        // Listeners get a frame refresh only for undo and redo, not for a new edit.
        listeners.forEach {
            it.onDataChange(data, add, fromRedoOrUndo)
            if (fromRedoOrUndo) it.notifyFrameRefresh()
        }
    }

    /**
     * A full history resets and lets go its oldest edit on the next save; the canvas keeps a copy
     * of it in its place in list 1 (after the edits let go before), where undo no longer reaches.
     */
    private fun keepOldest() {
        if (mEditControl.undoSize < mEditControl.maxSize()) return
        // This finds the history's oldest edit inside list 1. For example, with 125 edits,
        // undoSize 120 and an originalSize() of 0, the index is 5, because five edits were let go
        // before.
        val index = mEdits[1].size - mEditControl.undoSize + mEditControl.originalSize()
        val oldest = mEdits[1].getOrNull(index) ?: return
        // The slot gets a copy, because the history empties the oldest edit's points when it lets
        // go of it, and the original would then vanish from the canvas.
        mEdits[1][index] = EditBean().setFrom(oldest).apply { setPathRectF(oldest.pathRect) }
    }

    /**
     * The loaded edits come first and are therefore drawn underneath the newer ones.
     */
    private fun allEdits(): List<EditBean> = mEdits[0] + mEdits[1]

    private fun drawEdits() {
        val canvas = mCanvas ?: return
        // The bitmap is cleared to transparent before both lists are redrawn, so removed edits
        // leave no trace.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mEdits.forEach { PenManager.drawEdits(canvas, it) }
    }
}
