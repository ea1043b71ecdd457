/*
 * Turns touch points into a speed-dependent, variable-width stroke and paints it as a chain of
 * filled ovals. customizeDrawPaint sets the base width from the brush size, so it must run before
 * points arrive. customAddPoint feeds each DOWN, MOVE and UP point into a SteelAlgorithm curve,
 * giving each point a width that shrinks as the finger moves faster. It then samples the curve
 * about once per dp. In drawing, drawPoint and drawPathByPoint build ovals in mPath2 and append
 * them to mPath. drawPathPoints resets mPath before the base pass and fills it with one drawPath
 * call.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import com.transsion.tpen.bound
import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.data.SteelAlgorithm
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max

class SteelPen : BasePen() {

    companion object {
        // 由移动距离换算速度的系数
        private const val DIS_VEL_CAL_FACTOR = 0.02f

        // 根据速度计算粗细的辅助系数
        private const val CAL_WIDTH_ASSIST = 3.0

        // 画笔粗细的参考单位
        private val WIDTH_REFERENCE = fromDpToPx(15f).toFloat()

        // 画笔宽度的压缩系数，宽度除以该值后再限定范围
        private val WIDTH_FACTOR = fromDpToPx(30f)

        // 贝塞尔曲线每次取点间隔
        private val STEP_FACTOR = fromDpToPx(1f).toFloat()

        // 最小笔宽
        private val MIN_WIDTH = fromDpToPx(3f).toDouble()
    }

    override val penType: Int get() {
       return PEN_TYPE_STEEL
    }

    /**
     * False until the first MOVE of a stroke. DOWN and UP clear it, so the next MOVE starts the
     * curve again from the previous touch point.
     */
    private var initFlag = false

    private val mBezier = SteelAlgorithm()

    private val mDrawRect = RectF()

    override fun initPaint(paint: Paint) {
        // initialize the paint
        paint.strokeWidth = STEP_FACTOR * 5
        paint.isAntiAlias = true
        paint.isDither = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        // FILL is used because every mark is an oval added to mPath. For a filled path, the stroke
        // width, caps and joins set here have no effect.
        paint.style = Paint.Style.FILL
        paint.strokeMiter = 1f
    }

    override fun drawBySeg() = false

    /**
     * Base width for the current stroke, starting at 30 until customizeDrawPaint replaces it.
     * Speed-based widths are scaled down from this value.
     */
    private var mStrokeWidth = 30f

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        // prop.width is divided by 30dp, passed through bound, and scaled by the 15dp
        // reference.
        mStrokeWidth = (prop.width / WIDTH_FACTOR).bound() * WIDTH_REFERENCE
        paint.color = prop.color
        paint.setAlpha(prop.alpha)
    }

    override fun notCollectOriginalPoint() = true

    override fun collectPointSlop() = 1

    /**
     * The same list instance is returned from every call and cleared at the start of the next one,
     * so callers must use it before the next event.
     */
    private val mAddPoints = LinkedList<PathPoint>()

    override fun customAddPoint(
        curTouchPathPoint: PathPoint,
        event: MotionEvent
    ): List<PathPoint> {
        mAddPoints.clear()
        val curDis = hypot(
            abs(curTouchPathPoint.x - mLastTouchPathPoint.x).toDouble(),
            abs(curTouchPathPoint.y - mLastTouchPathPoint.y).toDouble()
        )
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                initFlag = false
                // DOWN and UP points get a fixed 80% of the base width, whatever the speed.
                curTouchPathPoint.width = mStrokeWidth * 0.8f
                // A stroke with no MOVE ends on a curve from its own down point.
                mBezier.init(curTouchPathPoint)
            }

            MotionEvent.ACTION_MOVE -> {
                //当前点的速度
                val curVel = curDis * DIS_VEL_CAL_FACTOR
                //当前手速下点的粗细
                val curWidth = calcNewWidth(curVel)
                curTouchPathPoint.width = curWidth.toFloat()
                // On the first MOVE, the curve starts at the previous touch point, and the current
                // point becomes its first added node.
                if (!initFlag) {
                    initFlag = true
                    mBezier.init(mLastTouchPathPoint)
                    mBezier.addNode(curTouchPathPoint)
                } else {
                    mBezier.addNode(curTouchPathPoint)
                }
                addPointAlg(curDis)
            }

            MotionEvent.ACTION_UP -> {
                initFlag = false
                curTouchPathPoint.width = mStrokeWidth * 0.8f
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
            }

            else -> {

            }
        }
        return mAddPoints
    }

    /**
     * The width is mStrokeWidth * 3^(-velocity). For example, a 50 px move gives a velocity of 1
     * and therefore a third of the base width, but never less than the 3 dp minimum.
     */
    private fun calcNewWidth(curVel: Double): Double {
        val vfac = ln(CAL_WIDTH_ASSIST) * -curVel
        return max(mStrokeWidth * exp(vfac), MIN_WIDTH)
    }

    private fun addPointAlg(curDis: Double) {
        // There is one sample per dp of travel plus one. For example, with 1 dp = 2 px, a 10 px
        // move gives 6 steps at progress 0, 1/6 … 5/6, so progress never reaches 1.
        val steps = (curDis.toFloat() / STEP_FACTOR + 1).toInt()
        for (step in 0 until steps) {
            val progress = step * 1f / steps
            val tmp = mBezier.getPoint(progress)
            mAddPoints.add(tmp)
        }
    }

    /**
     * Holds every oval produced during one drawPathPoints pass. The getter returns the live
     * object, not a copy.
     */
    private val mPath = Path()

    fun getMPath(): Path {
        return mPath
    }

    /**
     * Holds the ovals of a single segment or dot before they are appended to mPath.
     */
    private val mPath2 = Path()

    fun getMPath2(): Path {
        return mPath2
    }

    override fun drawPathPoints(
        canvas: Canvas,
        pathPointList: LinkedList<PathPoint>,
        paint: Paint
    ) {
        mPath.reset()
        super.drawPathPoints(canvas, pathPointList, paint)
        canvas.drawPath(mPath,paint)
    }

    override fun drawPoint(last: PathPoint) {
        super.drawPoint(last)
        val f = last.width
        // Draws an axis-aligned oval a quarter of the width wide and half the width tall, centred
        // on the point.
        mDrawRect.set(last.x - f /8f, last.y - f /4f, last.x + f /8f, last.y + f /4f)
        mPath2.addOval(mDrawRect, Path.Direction.CW)
        mPath.addPath(mPath2)
    }

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        mPath2.reset()
        // Coincident points are drawn as a single small dot oval instead of a run.
        if (last.x == curP.x && last.y == curP.y) {
            drawPoint(last)
            return
        }
        val curDis = hypot(
            (last.x - curP.x).toDouble(),
            (last.y - curP.y).toDouble()
        )
        // Places one oval about every 3 px, starting at last and stepping toward curP. For
        // example, a 10 px segment gives 4 ovals 2.5 px apart, and curP itself gets no oval.
        val steps = 1 + (curDis / 3).toInt()
        val deltaX = (curP.x - last.x) / steps
        val deltaY = (curP.y - last.y) / steps
        val deltaW = (curP.width - last.width) / steps
        var x = last.x
        var y = last.y
        var w = last.width
        for (i in 0 until steps) {
            // Width and height interpolate linearly between the two points. Each oval is half as
            // wide as it is tall and is not rotated to follow the stroke direction.
            mDrawRect.set(x - w / 4f, y - w/2f, x + w / 4f, y + w/2f)
            mPath2.addOval(mDrawRect, Path.Direction.CW)
            x += deltaX
            y += deltaY
            w += deltaW
        }
        mPath.addPath(mPath2)
    }

}
