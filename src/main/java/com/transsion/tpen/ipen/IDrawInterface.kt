/*
 * Declares a drawing surface that takes the canvas size, pen properties and touch events, and
 * draws onto a Canvas. It reports data changes, canvas height and refresh requests to registered
 * DrawListener objects. Implementers supply the listeners list, and the default add, remove and
 * notify methods only work on that list.
 */
package com.transsion.tpen.ipen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.texture.AbsDrawConfig

import kotlinx.coroutines.CoroutineScope

/**
 * 绘制能力
 * @param D 底层数据bean
 * @param P 高级数据bean
 *
 * @property drawConfig [AbsDrawConfig]
 */

@Keep
interface IDrawInterface<D : EditBean, P : PaintBean> {

    var drawConfig: AbsDrawConfig<D>

    fun setCanvasSize(rect: Rect)

    fun setPenProp(p: P)

    fun onTouch(event: MotionEvent):Boolean

    fun onDraw(canvas: Canvas)

    fun isEmptyDraw():Boolean

    fun getMostBottom():Float

    val listeners:MutableList<DrawListener<D>>

     fun addDrawListener(listener: DrawListener<D>) {
        listeners.add(listener)
    }



     fun removeListener(listener: DrawListener<D>) {
         listeners.remove(listener)
    }

    /**
     * Calls every listener in list order; being private, it can only be called from this
     * interface's default methods.
     */
    private fun notifyChange(data: D, add: Boolean, fromRedoOrUndo: Boolean) {
        listeners.forEach{it.onDataChange(data,add,fromRedoOrUndo)}
    }

    fun saveToBitmap():Bitmap?

    fun release()

    fun setLifeCycleScope(coroutineScope: CoroutineScope?)

    fun getLifeCycleScope():CoroutineScope?

    var needNewPage:Boolean

    /**
     * add tells whether the data was added, and fromRedoOrUndo tells whether undo or redo caused
     * the change.
     */
    @Keep
    interface DrawListener<D>{

        /**
         * 数据变化
         */

        fun onDataChange(data: D, add: Boolean, fromRedoOrUndo: Boolean)

        fun updateCanvasHeight(newHeight:Float)

        fun notifyFrameRefresh()
    }

}
