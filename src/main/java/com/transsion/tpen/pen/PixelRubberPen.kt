/*
 * Erases pixels along the pen's path and shows a round cursor at the pen position. initPaint gives
 * the stroke paint a CLEAR transfer mode, so the smoothed path that drawPathPoints builds from the
 * collected points wipes what lies under it. customAddPoint runs on each touch event: it feeds a
 * VelocityTracker, stamps each point with a width taken from the last sampled speed, and sets the
 * cursor radius to full size on ACTION_DOWN and to zero on ACTION_UP or ACTION_CANCEL. onDraw
 * calls the base onDraw first and then draws the cursor circle at mAssistPathPoint with mCusPaint.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.VelocityTracker
import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import kotlin.math.hypot

class PixelRubberPen : BasePen() {

    override val penType: Int get() {
        return PEN_TYPE_PIXEL_RUBBER
    }

    override fun drawBySeg(): Boolean {
        return false
    }

    override fun initPaint(paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }
    /**
     * Gathers movements across a stroke and is cleared on ACTION_UP and ACTION_CANCEL, so the next
     * stroke starts with no history.
     */
    private val mVelocityTracker: VelocityTracker = VelocityTracker.obtain()

    override fun needAddPoint(): Boolean {
        return true
    }

    override fun collectPointSlop(): Int {
        return 1
    }

    private val defaultWidth by lazy {
        fromDpToPx(20f).toFloat()
    }

    private val mPath: Path = Path()

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        // The stored width is set to twice defaultWidth whatever the incoming prop holds, and the
        // cursor takes the stroke's color.
        prop.width = defaultWidth * 2f
        paint.strokeWidth = prop.width
        mCusPaint.color = prop.color
    }

    private val mCusPaint: Paint = Paint()

    init {
        mCusPaint.style = Paint.Style.STROKE
        mCusPaint.isAntiAlias = true
        // The cursor outline is a twentieth of defaultWidth thick.
        mCusPaint.strokeWidth = defaultWidth * 0.05f
        mCusPaint.strokeJoin = Paint.Join.ROUND
        mCusPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Width stamped on each point; it starts at defaultWidth and keeps its last sampled value
     * across strokes until the next sample.
     */
    private var lastV = defaultWidth
    private var mCusRadius = defaultWidth * 1f
    /**
     * Counts points since the last speed sample; it is reset on up and cancel but not on down.
     */
    private var num = 0
    override fun customAddPoint(
        curTouchPathPoint: PathPoint,
        event: MotionEvent
    ): List<PathPoint>? {
        mVelocityTracker.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mCusRadius = defaultWidth * 1f
                mAssistPathPoint.set(curTouchPathPoint)
            }

            MotionEvent.ACTION_MOVE -> {
                // every 10 points the stroke width is taken from the pointer speed
                if (num >= 10) {
                    // Units of 1000 give pixels per second, and each axis is clamped to plus or
                    // minus twice defaultWidth, so with a defaultWidth of 60 and both axes clamped
                    // the width becomes hypot(120, 120), about 169.7.
                    mVelocityTracker.computeCurrentVelocity(1000, defaultWidth * 2)
                    val velocityX = mVelocityTracker.xVelocity
                    val velocityY = mVelocityTracker.yVelocity
                    lastV = hypot(velocityX, velocityY)
                    num = 0
                }
            }

            MotionEvent.ACTION_UP -> {
                num = 0
                mCusRadius = 0f
                mVelocityTracker.clear()
            }
            MotionEvent.ACTION_CANCEL -> {
                num = 0
                mCusRadius = 0f
                mVelocityTracker.clear()
                // Flags the cancelled point with skip, the same flag PixelSegRubberPen sets on
                // erased points.
                curTouchPathPoint.skip = true
            }
        }

        // Counting happens after the when block, so the first sample of a stroke falls on the move
        // event seen once num has reached 10.
        num++
        curTouchPathPoint.width = lastV
        return super.customAddPoint(curTouchPathPoint, event)
    }

    override fun drawPathByPoint(canvas: Canvas, last: PathPoint, curP: PathPoint, paint: Paint) {

    }

    override fun drawPathPoints(canvas: Canvas, pathPointList: LinkedList<PathPoint>, paint: Paint) {
        if (pathPointList.size < 2) {
            return
        }
        mPath.reset()
        // The first point starts the path; each later point ends a quadratic segment whose control
        // point is the midpoint between it and the previous point.
        mAssistPathPoint.set(pathPointList[0])

        mPath.moveTo(mAssistPathPoint.x, mAssistPathPoint.y)
        for (i in 1 until pathPointList.size) {
            val curP = pathPointList[i]
            mPath.quadTo((mAssistPathPoint.x + curP.x) / 2, (mAssistPathPoint.y + curP.y) / 2,
                    curP.x, curP.y)
            mAssistPathPoint.set(curP)
        }
        canvas.drawPath(mPath, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is full size from ACTION_DOWN on and zero after ACTION_UP or ACTION_CANCEL.
        canvas.drawCircle(mAssistPathPoint.x, mAssistPathPoint.y, mCusRadius, mCusPaint)

    }
}
