/*
 * Draws pencil strokes by stamping a texture bitmap along the stroke. customAddPoint samples
 * points from a Bezier curve, spaced by the stamp size, and stores a random value in each point's
 * width. drawPathByPoint then draws the texture at each point, rotated by that value and scaled by
 * the factor set in customizeDrawPaint.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import com.transsion.tpen.bound
import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.tpp
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import java.util.Random
import kotlin.math.abs

@Deprecated("PencilPen3")
internal class PencilPen internal constructor() : BasePen() {
    /**
     * Decodes pencil.png from assets and keeps its top-left part, half the width and half the
     * height.
     */
    private val mTexture by lazy {
        val bitmap: Bitmap
        tpp.assets.open("pencil.png").use {
            bitmap = BitmapFactory.decodeStream(it)
        }
        val matrix = Matrix()
        return@lazy Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width / 2, bitmap.height / 2, matrix, true
        )
    }
    private val mBitmapRect = Rect()

    init {
        initPenTexture()
    }

    private fun initPenTexture() {
        // Only this square's side, half the texture width, is used, both as the sample spacing and
        // as the offset that centers each stamp.
        mBitmapRect.set(
            mTexture.width / 4,
            mTexture.width / 4,
            mTexture.width * 3 / 4,
            mTexture.width * 3 / 4
        )
    }

    override val penType = PEN_TYPE_PENCIL

    override fun drawBySeg() = true

    override fun initPaint(paint: Paint) {
        paint.isAntiAlias = false
        paint.isDither = false
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = fromDpToPx(1f).toFloat()
    }

    private var mWidthScale = 0.8f
    private val widthFactor = fromDpToPx(20f)
    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.color = prop.color
        paint.alpha = prop.alpha
        // The ratio of the requested width to 20dp in pixels, passed through bound(0.6f, 2f), so a
        // width of exactly 20dp gives a scale of 1.
        mWidthScale = (prop.width / widthFactor).bound(0.6f, 2f)
        updatePaintColorFilter(paint)
    }

    override fun needAddPoint() = true

    private val mMatrix = Matrix()
    private val mBezier = BezierK()
    private val mRandom = Random()
    private val mAddPoints = LinkedList<PathPoint>()

    private var initBezier = true
    override fun customAddPoint(curTouchPathPoint: PathPoint, event: MotionEvent): List<PathPoint> {
        // The same list is cleared and returned on every call, so callers must use it before the
        // next event.
        mAddPoints.clear()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                curTouchPathPoint.width = curTouchPathPoint.width * 4
                // A stroke with no MOVE ends on a curve from its own down point.
                mBezier.init(curTouchPathPoint)
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Makes the first MOVE of the next stroke start a new curve.
                initBezier = true
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = Math.hypot(dx.toDouble(), dy.toDouble())

                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = Math.hypot(dx.toDouble(), dy.toDouble())
                // initBezier is also true before the first stroke, so the first MOVE restarts the
                // curve at the move point instead of continuing from the down point.
                if (initBezier) {
                    initBezier = false
                    mBezier.init(curTouchPathPoint)
                } else {
                    mBezier.addNode(curTouchPathPoint)
                }
                addPointAlg(curDis)
            }
        }
        return mAddPoints
    }

    private fun addPointAlg(curDis: Double) {
        // With a 50 px side and 120 px travelled, steps = 1 + 2 = 3, which samples t = 0, 1/3 and
        // 2/3; t = 1 itself is not sampled.
        val steps = 1 + (curDis / mBitmapRect.width()).toInt()
        val step = 1.0 / steps
        var i = 0.0
        while (i < 1) {
            val tmp = mBezier.getPoint(i.toFloat())
            // The width field is overwritten with a random 0 to 999, which drawPathByPoint uses as
            // a rotation in degrees.
            tmp.width = mRandom.nextInt(1000).toFloat()
            mAddPoints.add(tmp)
            i += step
        }
    }

    override fun drawPathByPoint(canvas: Canvas, last: PathPoint, curP: PathPoint, paint: Paint) {
        if (last.x != curP.x || last.y != curP.y) {
            canvas.save()
            mMatrix.reset()
            val scale = last.width
            mMatrix.postRotate(scale, last.x, last.y)
            mMatrix.postScale(mWidthScale, mWidthScale, last.x, last.y)
            // setMatrix replaces the canvas transform instead of combining with it, and restore()
            // brings the previous one back.
            canvas.setMatrix(mMatrix)
            canvas.drawBitmap(
                mTexture,
                last.x - mBitmapRect.width(),
                last.y - mBitmapRect.width(),
                paint
            )
            canvas.restore()
        }
    }
}
