/*
 * Draws a marker stroke as one filled shape, textured by a tiling bitmap. During touch input,
 * customAddPoint feeds points into a BezierK curve. For moves of at least one texture width, it
 * also samples extra curve points into a reused list. drawPathByPoint and drawPoint only append
 * closed polygons to the shared mPath, and drawPathPoints resets that path, runs the base pass,
 * then fills it once with mPaint1. customizeDrawPaint sets mPaint1's color and alpha and the nib
 * scale from the PaintBean.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log
import android.view.MotionEvent

import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.getTexture
import com.transsion.tpen.bound
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint

import java.util.LinkedList

class MarkPen4 : BasePen() {
    override val penType: Int get() {
        return PEN_TYPE_MARK
    }
    override fun drawBySeg(): Boolean {
        return false
    }
    override fun collectPointSlop(): Int {
        return 1
    }

    override fun notCollectOriginalPoint():Boolean{
        return true
    }

    private val mBitmapRectPt = Rect()
    private val mBezier = BezierK()
    /**
     * Returned by customAddPoint and cleared at the start of each call, so callers see only the
     * latest event's points.
     */
    private val mAddPoints = LinkedList<PathPoint>()
    /**
     * mPaint1's initializer reads this, so the texture loads during construction even though it is
     * lazy.
     */
    private val mTexture: Bitmap by lazy { getTexture("mark1.png") }
    private val mPaint1 = Paint().apply {
        this.isDither = true
        this.isAntiAlias = true
        this.style = Paint.Style.FILL
        this.strokeCap = Paint.Cap.ROUND
        this.strokeJoin = Paint.Join.ROUND
        this.strokeWidth = 1f
        // With no local matrix, the texture tiles from the canvas origin across whatever mPath
        // covers.
        this.shader = BitmapShader(mTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }
    var scale = 0.8F
    private val widthFactor = fromDpToPx(20f)
    init {
        mBitmapRectPt.set(0, 0, mTexture.width, mTexture.height)
        Log.d("MarkPen", " : $mBitmapRectPt")
    }

    override fun initPaint(paint: Paint) {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        mPaint1.color = prop.color
        // For alpha 255 the ratio 255/320 is about 0.797; if bound keeps it, the applied alpha is
        // about 203.
        mPaint1.alpha = ((prop.alpha / 320f).bound(0.01f, 0.8f) * prop.alpha).toInt()
        // Since h = widthFactor * scale, a ratio that bound leaves unchanged makes the nib height
        // equal prop.width and its width half of that.
        scale = (prop.width/widthFactor).bound(0.3f)
        updatePaintColorFilter(mPaint1)
    }

    override fun customAddPoint(curTouchPathPoint: PathPoint, event: MotionEvent): List<PathPoint> {
        mAddPoints.clear()
        mCurrentPoint.set(event.x,event.y)
        // DOWN zeroes the width and restarts the curve; DOWN and any action other than MOVE return
        // an empty list.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                curTouchPathPoint.width =0f
                mBezier.init(curTouchPathPoint)
            }
            MotionEvent.ACTION_MOVE -> {
                mBezier.addNode(curTouchPathPoint)
                val dx: Double = Math.abs(curTouchPathPoint.x - mLastTouchPathPoint.x).toDouble()
                val dy: Double = Math.abs(curTouchPathPoint.y - mLastTouchPathPoint.y).toDouble()

                val curDis: Double = Math.hypot(dx, dy)
                addPointAlg(curDis.toFloat())
            }
        }
        mLastPointF.set(mCurrentPoint)
        return mAddPoints
    }

    private val mCurrentPoint = PointF()
    private val mLastPointF = PointF()

    // Adds interpolated Bezier points, roughly one per texture width, at most 41 per move.
    private fun addPointAlg(curDis: Float) {
        // Moves shorter than one texture width add no points.
        if (curDis < mBitmapRectPt.width()) return
        val frequency = (curDis / mBitmapRectPt.width()).coerceAtMost(40f)
        val steps: Float = frequency + 1
        // For example, with texture width 32 and distance 100, frequency is 3.125 and steps is
        // 4.125, giving 4 samples at t = 0, 0.24, 0.48 and 0.73; t never reaches 1.
        for (i in 0 until steps.toInt()) {
            val pathPoint = mBezier.getPoint(i * 1f / steps)
            mAddPoints.add(pathPoint)
        }
    }

    val mMatrix = Matrix()
    private val mInMatrix = Matrix()
    val mPath = Path()
    override fun drawPathPoints(
        canvas: Canvas,
        pathPointList: LinkedList<PathPoint>,
        paint: Paint
    ) {
        mPath.reset()
        mPath.moveTo(mAssistPathPoint.x, mAssistPathPoint.y)
        super.drawPathPoints(canvas, pathPointList, paint)
        // Painted once with mPaint1, not the passed paint, so overlapping segment polygons blend a
        // single time.
        canvas.drawPath(mPath, mPaint1)
    }

    override fun drawPoint(last:PathPoint) {
        super.drawPoint(last)
        mPathAssist.reset()
        // The dot is w/2 by h/2 with its top-left corner at the point, half the nib size used for
        // segments.
        val h = widthFactor * scale
        val w = widthFactor * scale * 0.5F
        mDrawRect.set(last.x, last.y, last.x + w/2, last.y + h/2)
        mPathAssist.addRect(mDrawRect, Path.Direction.CW)
        mPath.addPath(mPathAssist)
    }

    val mPathAssist = Path()
    val tmp = PathPoint()
    val ct = PointF()
    val lt = PointF()
    val pointBuffer = FloatArray(2)
    val mDrawRect = RectF()

    // Sweeps the w x h nib rectangle from last to cur; vertex order depends on the direction's quadrant.
    override fun drawPathByPoint(canvas: Canvas,last: PathPoint, cur: PathPoint, paint: Paint) {
        // Equal points would give atan2(0, 0) and a zero-length sweep, so they become a dot.
        if (last.x == cur.x && last.y == cur.y) {
            drawPoint(last)
            return
        }
        val deltaX = (cur.x - last.x)
        val deltaY = (cur.y - last.y)

        canvas.save()

        val radians = Math.atan2(deltaY.toDouble(), deltaX.toDouble())
        val angle = Math.toDegrees(radians).toFloat()
        val h = widthFactor * scale
        val w = widthFactor * scale * 0.5F
        // With delta 0 both rotations are identity, so mMatrix only translates by last and ct =
        // cur - last; last (100,100) and cur (130,140) give ct (30,40) and an angle of about 53
        // degrees.
        val delta = 0f
        mMatrix.reset()
        mMatrix.postTranslate(last.x, last.y)
        mMatrix.postRotate(-delta, last.x, last.y)
        canvas.setMatrix(mMatrix)
        mPathAssist.reset()
        pointBuffer[0] = cur.x
        pointBuffer[1] = cur.y
        mInMatrix.reset()
        mInMatrix.postRotate(delta, last.x, last.y)
        mInMatrix.postTranslate(-last.x, -last.y)
        mInMatrix.mapPoints(pointBuffer)
        lt.set(0f, 0f)
        ct.set(pointBuffer[0], pointBuffer[1])
        mPathAssist.moveTo(lt.x, lt.y)
        // Down-right, since y grows downward: with w 20, h 40 and ct (30,40) the vertices are
        // (0,0), (20,0), (50,40), (50,80), (30,80), (0,40).
        if (angle <= 90f + delta && 0f + delta <= angle) {
            mPathAssist.lineTo(lt.x + w, lt.y)
            mPathAssist.lineTo(ct.x + w, ct.y)
            mPathAssist.lineTo(ct.x + w, ct.y + h)
            mPathAssist.lineTo(ct.x, ct.y + h)
            mPathAssist.lineTo(lt.x, lt.y + h)
        } else if ((90f + delta <= angle && angle <= 180f) || (-180f <= angle && angle <= -180f + delta)) {
            mPathAssist.lineTo(lt.x + w, lt.y)
            mPathAssist.lineTo(lt.x + w, lt.y + h)
            mPathAssist.lineTo(ct.x + w, ct.y + h)
            mPathAssist.lineTo(ct.x, ct.y + h)
            mPathAssist.lineTo(ct.x, ct.y)
        } else if (angle <= 0f + delta && -90f + delta <= angle) {
            mPathAssist.lineTo(ct.x, ct.y)
            mPathAssist.lineTo(ct.x + w, ct.y)
            mPathAssist.lineTo(ct.x + w, ct.y + h)
            mPathAssist.lineTo(lt.x + w, lt.y + h)
            mPathAssist.lineTo(lt.x, lt.y + h)
        } else if (angle <= -90f + delta && -180f + delta <= angle) {
            mPathAssist.moveTo(ct.x, ct.y)
            mPathAssist.lineTo(ct.x + w, ct.y)
            mPathAssist.lineTo(lt.x + w, lt.y)
            mPathAssist.lineTo(lt.x + w, lt.y + h)
            mPathAssist.lineTo(lt.x, lt.y + h)
            mPathAssist.lineTo(ct.x, ct.y + h)
        }
        mPathAssist.close()
        canvas.restore()
        // mMatrix maps the local polygon, whose origin is at last, back to view coordinates.
        mPath.addPath(mPathAssist,mMatrix)
    }
}
