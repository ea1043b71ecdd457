/*
 * Base pen that turns touch events into a stroke of pressure-tagged points, draws it, and packages
 * it as an edit record. onTouch passes each event to collectPathPoint. That method merges points
 * from the subclass with the raw touch point and appends them to the stroke list. In segment mode
 * it also draws each batch right away onto the canvas given to setDrawCanvas; otherwise onDraw
 * redraws the whole list each frame. saveOperate builds an EditBean from the paint, bounds and
 * points, and the EditBean extensions erase parts of a stroke by marking points as skipped.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.view.MotionEvent

import androidx.annotation.Keep

import com.transsion.tpen.mTmpRectF
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import com.transsion.tpen.ipen.IPen

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

@Keep
abstract class BasePen : IPen<PaintBean, EditBean> {

    /**
     * Reused as the "previous point" cursor while drawing, so no point is allocated per segment.
     */
    protected val mAssistPathPoint = PathPoint(-100F, -100F, 0F)
    private val mPaint: Paint = Paint()
    private var mBitmapCanvas: Canvas? = null
    private val mPenProp = PaintBean()

    /**
     * Points of the stroke in progress: cleared on ACTION_DOWN, appended by collectPathPoint.
     */
    private val mLinkPathPoints = LinkedList<PathPoint>()

    abstract fun drawBySeg(): Boolean

    open fun notCollectPoint(): Boolean = false
    /**
     * saveOperate returns null for a collected stroke with this many points or fewer; with the
     * default 10, a 10-point stroke is dropped and an 11-point one is saved.
     */
    open fun collectPointSlop(): Int = 10
    open fun notCollectOriginalPoint(): Boolean = false
    open fun drawPathPoints(
        canvas: Canvas,
        pathPointList: LinkedList<PathPoint>,
        paint: Paint
    ) {
        // With fewer than two points there is no segment, so neither beforeDrawPath nor
        // endDrawPath is called.
        if (pathPointList.size < 2) {
            return
        }
        mAssistPathPoint.set(pathPointList[0])
        beforeDrawPath(pathPointList[0])
        for (i in 1 until pathPointList.size) {
            val point = pathPointList[i]
            // A skipped point only moves the cursor, so the segment ending at it is left out while
            // the next one starts from it: for a, b(skip), c only b→c is drawn.
            if (point.skip) {
                mAssistPathPoint.set(point)
            } else {
                drawPathByPoint(canvas, mAssistPathPoint, point, paint)
                mAssistPathPoint.set(point)
            }
        }
        endDrawPath(canvas, paint)
    }

    open fun beforeDrawPath(first: PathPoint) {}

    //当预览绘制或者歧义绘制时，需要实现的绘制功能
    open fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
    }

    //当最后一次绘制完成时
    open fun endDrawPath(canvas: Canvas, paint: Paint) {

    }

    //当绘制单个点时
    open fun drawPoint(last: PathPoint) {

    }

    //当前笔迹的包围区域
    protected val pathRectF = RectF()

    val mLastTouchPathPoint = PathPoint(0F, 0F, 0F)
    /**
     * drawBySeg() is read once and cached; init already needs it.
     */
    val drawBySegment: Boolean by lazy { drawBySeg() }

    private val tmpPoints = LinkedList<PathPoint>()

    init {
        mPenProp.type = penType
        mPenProp.segPath = drawBySegment
        initPaint(mPaint)
    }

    abstract fun initPaint(paint: Paint)

    override fun drawOperatedEdit(canvas: Canvas, editBean: EditBean) {
        customizeDrawPaint(mPaint, editBean.paintBean)
        drawPathPoints(canvas, editBean.pointList, mPaint)
    }

    abstract fun customizeDrawPaint(paint: Paint, prop: PaintBean)

    /**
     * Final, so the pen's own type and segment flag always overwrite whatever the incoming prop
     * carried.
     */
    final override fun onPenPropChange(prop: PaintBean) {
        this.mPenProp.set(prop)
        mPenProp.type = penType
        mPenProp.segPath = drawBySegment
        customizeDrawPaint(mPaint, prop)
    }

    override fun setDrawCanvas(canvas: Canvas) {
        this.mBitmapCanvas = canvas
    }

    /**
     * The bounds are widened before the action is checked, and ACTION_DOWN then resets them to the
     * touch point. Returning true consumes every event.
     */
    override fun onTouch(event: MotionEvent): Boolean {
        pathRectF.union(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                collectPathPoint(event)
            }

            MotionEvent.ACTION_DOWN -> {
                pathRectF.set(event.x, event.y, event.x, event.y)
                mLinkPathPoints.clear()
                collectPathPoint(event)
            }

            MotionEvent.ACTION_MOVE -> {
                collectPathPoint(event)
            }

            MotionEvent.ACTION_CANCEL -> {
                collectPathPoint(event)
            }
        }
        return true
    }

    private fun collectPathPoint(event: MotionEvent) {
        if (notCollectPoint()) {
            return
        }
        // customAddPoint runs before mLastTouchPathPoint is updated, so during that call it still
        // holds the previous touch.
        val curTouchPathPoint = PathPoint(event.x, event.y, event.pressure)

        customAddPoint(curTouchPathPoint, event)?.let { tmpPoints.addAll(it) }

        if (!notCollectOriginalPoint() && !curTouchPathPoint.skip) {
            tmpPoints.add(curTouchPathPoint)
        }
        // Drawn before being appended, so mLinkPathPoints.last is still the end of the previous
        // batch.
        dispatchDrawPoint(tmpPoints)
        mLinkPathPoints.addAll(tmpPoints)
        tmpPoints.clear()
        mLastTouchPathPoint.set(curTouchPathPoint)
    }

    fun dispatchDrawPoint(points: LinkedList<PathPoint>) {
        // Only batches of three or more points are drawn live; a batch holding just the raw point
        // is not drawn here.
        if (drawBySegment && (points.size > 2)) {
            mBitmapCanvas?.let { canvas ->
                // A copy is drawn, so the points kept for the stroke stay as they came.
                val segment = LinkedList(points)
                // The first point of the copy is replaced by the stored last point so the segment
                // joins the previous batch: with stored …P and batch [a, b, c], the drawn path is
                // P, b, c.
                if (this.mLinkPathPoints.size > 0) {
                    //将最后一个点设置到当前的点组中, 切分segment
                    segment[0] = mLinkPathPoints.last
                }
                drawPathPoints(canvas, segment, mPaint)
            }

        }
    }

    open fun needAddPoint(): Boolean = true

    open fun customAddPoint(
        curTouchPathPoint: PathPoint, event: MotionEvent
    ): List<PathPoint>? = null

    override fun onDraw(canvas: Canvas) {

        customizeDrawPaint(mPaint, mPenProp)
        if (!drawBySegment) {
            drawPathPoints(canvas, mLinkPathPoints, mPaint)
        }
    }

    override fun saveOperate(): EditBean? {
        // The size check only applies when the pen collects points; a pen with notCollectPoint()
        // always gets an edit.
        if ((!notCollectPoint() && mLinkPathPoints.size <= collectPointSlop())) {
            return null
        }

        val edit = EditBean.makeEdit()
        edit.paintBean = mPenProp
        edit.setPathRectF(this.pathRectF)
        edit.pointList = this.mLinkPathPoints
        mLinkPathPoints.clear()

        return edit
    }

    /**
     * Scans even indices. At the first unskipped one that lies in the box around (x, y), it marks
     * it and the following in-box points as skipped. re receives (start, one past last marked),
     * e.g. (4, 7) for points 4–6, and is left untouched if nothing is hit.
     */
    fun EditBean.deleteArea(x: Float, y: Float, re: Point) {

        mTmpRectF.expand(x, y, PIXEL_AREA_SLOP)
        run breaking@{
            for (i in 0..pointList.size - 1 step 2) {
                if (!pointList[i].skip) {
                    var maxLinked = i
                    while ((maxLinked >= 0) && maxLinked <= pointList.size - 1 && mTmpRectF.contains(
                            pointList[maxLinked].x, pointList[maxLinked].y
                        )
                    ) {
                        pointList[maxLinked++].skip = true
                    }
                    if (i != maxLinked) {
                        re.set(i, maxLinked)
                        return@breaking
                    }
                }

            }
        }
    }

    /**
     * Checks every third index. The first unskipped point in the box is skipped, and the skip then
     * spreads both ways to the nearest already skipped point or the list end. On no hit the result
     * is (0, 0).
     */
    fun EditBean.deleteSeg(x: Float, y: Float): Point {
        mTmpRectF.expand(x, y, PATH_AREA_SLOP)
        for (i in 0..pointList.size - 1 step 3) {
            if (!pointList[i].skip && mTmpRectF.contains(pointList[i].x, pointList[i].y)) {
                pointList[i].skip = true
                val rePoint = Point()
                // Blocks the caller until both directions have been searched.
                runBlocking {
                    findLastAndNextSkip(i, pointList, rePoint)
                }
                //expand point with skip point
                return rePoint
            }
        }
        return Point()
    }

    private suspend fun findLastAndNextSkip(
        begin: Int,
        pointList: LinkedList<PathPoint>,
        out: Point
    ) {
        coroutineScope {
            val findMin = async(Dispatchers.Default) { getMinIndex(begin, pointList) }
            val findMax = async(Dispatchers.Default) { getMaxIndex(begin, pointList) }
            out.set(findMin.await(), findMax.await())
        }
    }

    /**
     * Marks unskipped points going down from begin. It stops on the first skipped one and returns
     * its index, or 0 at the list start: with nothing skipped and begin 3, it marks 2, 1, 0 and
     * returns 0.
     */
    fun getMinIndex(begin: Int, pointList: LinkedList<PathPoint>): Int {
        var minIndex = begin
        while (minIndex > 0) {
            minIndex--
            if (!pointList[minIndex].skip) {
                pointList[minIndex].skip = true
            } else {
                break
            }
        }
        return minIndex
    }

    /**
     * Mirror of getMinIndex going up, returning the first skipped index found or size - 1.
     */
    fun getMaxIndex(begin: Int, pointList: LinkedList<PathPoint>): Int {
        var maxIndex = begin
        while (maxIndex < pointList.size - 1) {
            maxIndex++
            if (!pointList[maxIndex].skip) {
                pointList[maxIndex].skip = true
            } else {
                break
            }

        }
        return maxIndex
    }


    /**
     * Even-index points are tested, skipped ones included, each with a box of PATH_AREA_SLOP
     * around it.
     */
    fun EditBean.inArea(x: Float, y: Float): Boolean {
        for (i in 0..pointList.size - 1 step 2) {
            mTmpRectF.expand(pointList[i].x, pointList[i].y, PATH_AREA_SLOP)
            if (mTmpRectF.contains(x, y)) {
                return true
            }

        }
        return false
    }

    //以(x, y)为中心、radius为半径设置矩形
    private fun RectF.expand(x: Float, y: Float, radius: Float) {
        // A square of side 2 × radius: (10, 10) with radius 5 gives left/top 5 and right/bottom
        // 15.
        left = x - radius
        top = y - radius
        right = x + radius
        bottom = y + radius
    }


}
