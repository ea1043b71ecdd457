/*
 * Turns touch events into points sampled along a Bezier curve and leaves the sampling rule to
 * subclasses through addPointAlg. customAddPoint first clears a shared buffer. It then seeds or
 * extends the curve with the touch point and passes the straight-line distance from the previous
 * touch point to addPointAlg. The same list instance is returned on every call, so a caller must
 * use it before the next event clears it.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import com.transsion.tpen.data.AbstractPointAlgorithm
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.hypot

/**
 * 由点算法决定当前绘制点集
 * 由绘制算法决定当前点集如何绘制
 */
abstract class BaseSchemePen : BasePen() {

    /**
     * Reused output buffer. It is cleared at the start of each customAddPoint call, which also
     * empties any list returned earlier.
     */
    private val mAddPoints = LinkedList<PathPoint>()

    //贝塞尔
    private val mBezier: AbstractPointAlgorithm = BezierK()

    override fun needAddPoint(): Boolean {
        return true
    }

    override fun customAddPoint(
        curTouchPathPoint: PathPoint,
        event: MotionEvent
    ): MutableList<PathPoint> {
        mAddPoints.clear()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Widens the down point before it seeds the curve, for example width 2 becomes 8.
                // This changes the caller's PathPoint object.
                curTouchPathPoint.width = curTouchPathPoint.width * 4
                mBezier.init(curTouchPathPoint)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // curDis is the straight-line distance from mLastTouchPathPoint. For example, dx 3
                // and dy 4 give 5.
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = hypot(dx.toDouble(), dy.toDouble())
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = hypot(dx.toDouble(), dy.toDouble())
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
            }
        }
        return mAddPoints
    }

    /**
     * Receives the distance just moved after the curve has gained the new node. Implementations
     * decide how many curve points to emit for it.
     */
    abstract fun addPointAlg(curDis: Double)

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        TODO("Not yet implemented")
    }

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        TODO("Not yet implemented")
    }
}
