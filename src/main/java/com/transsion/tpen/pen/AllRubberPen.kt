/*
 * Wraps a pixel rubber and a path rubber and forwards most pen hooks to whichever one
 * mCurrentRubber selects, so callers see a single rubber pen. penType, drawBySeg and initPaint are
 * answered here instead of being forwarded. Property changes arrive through customizeDrawPaint and
 * go to the selected rubber's onPenPropChange. The selection starts as the pixel rubber.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList

@Deprecated("not use")
class AllRubberPen(private val mPixelRubber: BasePen, private val mPathRubber: BasePen) : BasePen() {

    /**
     * Holds a pen type constant. getCurrentRubber maps it to a wrapped pen, so changing it
     * redirects every forwarded call.
     */
    private var mCurrentRubber = PEN_TYPE_PIXEL_RUBBER

    override val penType: Int get() {
        return PEN_TYPE_RUBBER
    }

    /**
     * The paint passed in is ignored. Only the properties are handed on, so the selected rubber
     * configures its own state.
     */
    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        getCurrentRubber().onPenPropChange(prop)
    }

    /**
     * Any value other than the two rubber types falls back to the pixel rubber, so this never
     * returns null.
     */
    private fun getCurrentRubber(): BasePen {
        return when (mCurrentRubber) {
            PEN_TYPE_PIXEL_RUBBER -> mPixelRubber
            PEN_TYPE_PATH_RUBBER -> mPathRubber
            else -> mPixelRubber
        }
    }

    override fun drawBySeg(): Boolean {
        return false
    }

    override fun initPaint(paint: Paint) {
    }

    override fun notCollectPoint(): Boolean {
        return getCurrentRubber().notCollectPoint()
    }

    override fun needAddPoint(): Boolean {
        return getCurrentRubber().needAddPoint()
    }

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        getCurrentRubber().drawPathByPoint(canvas, last, curP, paint)
    }

    override fun drawPathPoints(
        canvas: Canvas,
        pathPointList: LinkedList<PathPoint>,
        paint: Paint
    ) {
        getCurrentRubber().drawPathPoints(canvas, pathPointList, paint)
    }

    override fun customAddPoint(
        curTouchPathPoint: PathPoint,
        event: MotionEvent
    ): List<PathPoint>? {
        return getCurrentRubber().customAddPoint(curTouchPathPoint, event)
    }

    override fun checkDeleteEditBean(
        x: Float, y: Float,
        editBeans: List<EditBean>,
        type: Int
    ): Boolean {
        return getCurrentRubber().checkDeleteEditBean(x, y, editBeans, type)
    }

    override fun saveOperate(): EditBean? {
        return getCurrentRubber().saveOperate()
    }

    override fun onDraw(canvas: Canvas) {
        getCurrentRubber().onDraw(canvas)
    }

    override fun onTouch(event: MotionEvent): Boolean {
        return getCurrentRubber().onTouch(event)
    }

}
