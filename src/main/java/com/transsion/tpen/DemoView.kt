/*
 * A drawing surface that forwards touches and drawing to an engine draw interface, and load, save,
 * undo and redo to its data processor; both come from one TdtEngine. The view's height grows by
 * whole pages and stays between MIN_HEIGHT and ten times that. The engine reports height changes
 * and redraw needs through DrawListener callbacks. Height changes are sent to the main thread
 * before layout is requested.
 */
package com.transsion.tpen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IDrawDataProcessor
import com.transsion.tpen.ipen.IDrawInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Keep
class DemoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
                                         defStyleRes: Int = 0) : View(context, attributeSet, defStyleAttr,
    defStyleRes), ICanvasView<PaintBean>, IDrawInterface.DrawListener<EditBean> {
    private val mRect = Rect()
    private val MIN_HEIGHT = resources.getDimensionPixelSize(R.dimen.edit_canvas_min_height).toFloat()
    /**
     * Upper clamp for onMeasure; with a MIN_HEIGHT of 100px the view never grows past 1000px.
     */
    private val MAX_HEIGHT = MIN_HEIGHT * 10
    private val drawInterface: IDrawInterface<EditBean, PaintBean>
    private val dataInterface: IDrawDataProcessor
    private var mBitmap: Bitmap? = null
    private var isEdit = true
    init {
        val engine = TdtEngine.createEngine<EditBean, PaintBean>()
        drawInterface = engine.createDrawInterface(engine.getDefaultDrawConfig())
        // The engine's coroutine work runs on IO threads, so its callbacks may arrive off the main
        // thread.
        drawInterface.setLifeCycleScope(CoroutineScope(SupervisorJob() + Dispatchers.IO))
        drawInterface.addDrawListener(this)
        dataInterface = engine.createDataInterface()
    }

    /**
     * Starts at two pages. It grows by one MIN_HEIGHT per added page and is clamped on every
     * measure.
     */
    private var height = MIN_HEIGHT * 2
    private val MSG_UPDATE_CANVAS = 1
    /**
     * Carries height updates from any thread to the main looper, because requestLayout must run on
     * the UI thread.
     */
    private val mMainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_CANVAS) {
                height = msg.obj as Float
                requestLayout()
            }
        }

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Clamps height to [MIN_HEIGHT, MAX_HEIGHT]: with MIN_HEIGHT 100, a height of 1500 is
        // measured as 1000 and 50 as 100.
        height = MAX_HEIGHT.coerceAtMost(MIN_HEIGHT.coerceAtLeast(height))
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height.toInt())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The canvas size is the view's own size at origin 0,0, which the engine uses as its
        // drawing bounds.
        mRect.set(0, 0, right - left, bottom - top)
        drawInterface.setCanvasSize(mRect)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var handle = super.onTouchEvent(event)
        event?.let {
            // The engine gets the event only in edit mode and only if the base View did not
            // consume it.
            if (!handle && isEdit) handle = drawInterface.onTouch(it)
        }
        if (handle) invalidate()
        return handle
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background bitmap is drawn first so that the engine's strokes paint over it.
        mBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        drawInterface.onDraw(canvas)
    }

    override fun setPen(t: PaintBean) {
        drawInterface.setPenProp(t)
    }

    override fun setMode(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun addNewCanvasPage() {
        // Grows only when the engine has flagged a new page. Clearing the flag stops repeated
        // calls from adding more than one page per request.
        drawInterface.needNewPage.takeIf { it }?.run {
            drawInterface.needNewPage = false
            height += MIN_HEIGHT
            requestLayout()
        }
    }

    override fun setVisibleSize(rect: Rect) {
        mRect.set(rect)
        drawInterface.setCanvasSize(rect)
    }

    override fun getCanvasBounds(): Rect {
        // Returns a copy so callers cannot change the view's own bounds.
        return Rect(mRect)
    }

    override fun loadPathInfo(path: String, listener: (b: Boolean) -> Unit) {
        dataInterface.loadDataInfo(path,listener)
    }

    override fun savePathInfo(path: String, listener: (Boolean) -> Unit) {
        dataInterface.saveDataInfo(path,listener)
    }

    override fun savePicToPath(path: String, listener: (Boolean) -> Unit) {
        dataInterface.savePicToPath(path,listener)
    }

    override fun setBitmap(bitmap: Bitmap?) {
        mBitmap = bitmap
        invalidate()
    }

    override fun undo() {
        dataInterface.undo()
    }

    override fun redo() {
        dataInterface.redo()
    }

    override fun isEmptyCanvas(): Boolean {
        return drawInterface.isEmptyDraw()
    }

    override fun notifyFrameRefresh() {
        invalidate()
    }

    override fun onDataChange(data: EditBean, add: Boolean, fromRedoOrUndo: Boolean) {
        invalidate()
    }

    override fun updateCanvasHeight(newHeight: Float) {
        val msg = Message.obtain()
        msg.what = MSG_UPDATE_CANVAS
        msg.obj = newHeight
        // Message.obtain takes a pooled message. The Float is boxed into obj and unboxed in
        // handleMessage.
        mMainHandler.sendMessage(msg)
    }

    fun clearAll() {
        dataInterface.clearAll()
    }

}
