/*
 * Draws a textured marker stroke by stamping rectangles that are filled with a tinted, repeating
 * bitmap. Each touch event goes through customAddPoint, which feeds a Bezier interpolator and
 * collects at least 51 sample points per segment into mAddPoints. The same method records touch
 * points in mModePoints. drawPathByPoint then picks a texture orientation from the first usable
 * step in mModePoints and draws one rectangle at the segment's start point, sized by mDrawMin and
 * mDrawMax. customizeDrawPaint scales those sizes to the stroke width and copies the stroke color
 * onto both texture paints, so it must run before drawing.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent

import com.transsion.tpen.bound
import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.tpp
import com.transsion.tpen.data.BezierAlgorithm
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint

import java.util.LinkedList

import kotlin.math.abs
import kotlin.math.hypot

@Deprecated("MarkPen4")
class MarkPen2 : BasePen() {
    /**
     * Holds the portrait texture's bounds; addPointAlg uses its width to work out the sampling
     * density.
     */
    private val mBitmapRectPt = Rect()

    private val mBitmapRectLs = Rect()
    /**
     * These are the side lengths of each stamped rectangle. They start at the portrait texture's
     * width and height, and customizeDrawPaint rescales them.
     */
    private var mDrawMin =  0f
    private var mDrawMax = 0f

    val mDrawRect = RectF()

    private val mBezier: BezierAlgorithm = BezierAlgorithm()
    private val mAddPoints: LinkedList<PathPoint> = LinkedList<PathPoint>()
    private val mModePoints: LinkedList<PathPoint> = LinkedList<PathPoint>()

    val mPaint1 = Paint()

    val mPaint2 = Paint()

    val color = "#DD4D42"
    val alpha = 25
    val scale = 0.8f
    /**
     * eraseColor overwrites every pixel with the solid color, so the image content of the asset is
     * replaced. createBitmap then keeps the top-left scale fraction of it; for example, a 100x60
     * bitmap becomes 80x48.
     */
    private val mTexturePortrait: Bitmap by lazy {
        val bitmap = tpp.assets
            .open("mark1.png").use { inputi ->
                val bitmap = BitmapFactory.decodeStream(inputi)
                    .copy(Bitmap.Config.ARGB_8888, true)
                replaceBitmapColor(bitmap, Color.parseColor(color))
        }
        val matrix = Matrix()
        Bitmap.createBitmap(
            bitmap, 0, 0, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), matrix, true
        )
    }

    /**
     * This builds the same crop as the portrait texture but rotated by -90 degrees about the
     * bitmap centre, so its width and height come out swapped.
     */
    private val mTextureLandscape: Bitmap by lazy {
        val bitmap = tpp.assets
            .open("mark1.png").use { inputi ->
                val bitmap = BitmapFactory.decodeStream(inputi)
                    .copy(Bitmap.Config.ARGB_8888, true)
                replaceBitmapColor(bitmap, Color.parseColor(color))
            }
        val matrix = Matrix()
        matrix.postRotate(-90f, bitmap.width / 2.0f, bitmap.height /2.0f)
        Bitmap.createBitmap(
            bitmap, 0, 0, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), matrix, true
        ).copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Both shaders use REPEAT, so the texture tiles in canvas coordinates across neighbouring
     * rectangles. The alpha of 25 set here is later replaced by setDrawPropByBean.
     */
    init {
        mPaint1.apply {
            isDither = true
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            alpha = this@MarkPen2.alpha
            shader = BitmapShader(this@MarkPen2.mTexturePortrait, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        mPaint2.apply {
            isDither = true
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            alpha = this@MarkPen2.alpha
            shader = BitmapShader(this@MarkPen2.mTextureLandscape, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    override val penType: Int get() {
        return PEN_TYPE_MARK2
    }

    private val widthFactor = fromDpToPx(15f)

    /**
     * This block runs after the first init block and after widthFactor is set. It gives the
     * unscaled defaults that apply until customizeDrawPaint is called.
     */
    init {
        mBitmapRectPt.set(0, 0, mTexturePortrait.width, mTexturePortrait.height)
        mBitmapRectLs.set(0, 0, mTextureLandscape.width, mTextureLandscape.height)
        mDrawMin = mTexturePortrait.width.toFloat()
        mDrawMax = mTexturePortrait.height.toFloat()
    }
    override fun drawBySeg(): Boolean {
        return true
    }

    override fun initPaint(paint: Paint) {
        paint.apply {
            isDither = true
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            alpha = 127
        }
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        setDrawPropByBean(paint, prop)
        setDrawPropByBean(mPaint1, prop)
        setDrawPropByBean(mPaint2, prop)

        // This is the stroke width relative to 15 dp. The local scale below shadows the scale
        // property and passes through bound before it multiplies the texture sides.
        val drawWidth = prop.width / widthFactor
        val scale = drawWidth.bound(0.6f)
        mDrawMin = mTexturePortrait.width * scale
        mDrawMax = mTexturePortrait.height * scale
    }

    /**
     * Alpha is assigned after color because setting color also replaces the paint's alpha. This
     * pins every paint to alpha 10.
     */
    private fun setDrawPropByBean(paint: Paint, prop: PaintBean) {
        val alphaRel = ((prop.alpha / 255.0f).bound(0.01f, 0.5f) * 255).toInt()

        paint.apply {
            color = prop.color
            updatePaintColorFilter(this)
            alpha = 10
        }
    }


    override fun needAddPoint(): Boolean {
        return true
    }

    /**
     * Raw event coordinates, copied into mLastPointF at the end of each customAddPoint call.
     */
    protected val mCurrentPoint = PointF()

    protected val mLastPointF = PointF()

    /**
     * customAddPoint returns the shared mAddPoints list, so a caller holding it sees it cleared on
     * the next call.
     */
    override fun customAddPoint(curTouchPathPoint: PathPoint, event: MotionEvent): MutableList<PathPoint> {
        mAddPoints.clear()
        mCurrentPoint.set(event.x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                curTouchPathPoint.width = curTouchPathPoint.width
                mBezier.init(curTouchPathPoint)
                // The first MOVE curves from the anchor, so it starts at this stroke's own point.
                mAssistPathPoint.set(curTouchPathPoint)
                mModePoints.clear()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = hypot(dx.toDouble(), dy.toDouble())
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
                mModePoints.add(curTouchPathPoint)
            }

            // This step moves curTouchPathPoint in place to the midpoint of the new and previous
            // raw positions, then curves from mAssistPathPoint with the previous raw point as
            // control. For example, previous (0,0) and current (10,4) give the end point (5,2).
            MotionEvent.ACTION_MOVE -> {
                mBezier.addNode(curTouchPathPoint)
                curTouchPathPoint.x = (curTouchPathPoint.x + mLastPointF.x) / 2
                curTouchPathPoint.y = (curTouchPathPoint.y + mLastPointF.y) / 2
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = hypot(dx.toDouble(), dy.toDouble())
                controlPoint.x = mLastPointF.x
                controlPoint.y = mLastPointF.y
                mBezier.setNode(mAssistPathPoint, controlPoint, curTouchPathPoint)
                addPointAlg(curDis)
                mModePoints.add(curTouchPathPoint)
            }
        }
        mLastPointF.set(mCurrentPoint)
        return mAddPoints
    }
    /**
     * Reused buffer for the Bezier control point, overwritten on each MOVE.
     */
    val controlPoint = PathPoint()

    /**
     * Reset to -1 at the start of every drawPathByPoint call, so the orientation is recomputed for
     * each segment.
     */
    private var mode: Int = -1

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        mode = -1
        if (last.x == curP.x && last.y == curP.y) {
            return
        }
        // 0: mostly horizontal stroke (portrait texture), 1: mostly vertical stroke (landscape texture)
        if (mode == -1 && mModePoints.size > 2) {
            for (i in 0 until mModePoints.size - 1) {
                val dx = abs(mModePoints[i + 1].x - mModePoints[i].x)
                val dy = abs(mModePoints[i + 1].y - mModePoints[i].y)
                if (dx == 0f || dy == 0f) {
                    continue
                }
                val curDis = hypot(dx.toDouble(), dy.toDouble())
                if (curDis < 2) continue
                mode = if (dx > dy) 0 else 1
                break
            }
        }
        if(mode == -1) return

        if(mode == 0) {
            // Mode 0 uses width mDrawMin and height mDrawMax; mode 1 swaps them to match the
            // rotated texture.
            mDrawRect.set(last.x, last.y, last.x + mDrawMin, last.y + mDrawMax)
            canvas.drawRect(mDrawRect, mPaint1)
        } else {
            mDrawRect.set(last.x, last.y, last.x + mDrawMax, last.y + mDrawMin)
            canvas.drawRect(mDrawRect, mPaint2)
        }
    }

    /**
     * The count is the floor of distance over texture width, raised to at least 50, plus one. For
     * example, 300 px over width 40 gives 7, which becomes 51 samples at t = 0, 1/51 … 50/51, so t
     * = 1 is never sampled.
     */
    private fun addPointAlg(curDis: Double) {
        val showBmpW: Int = mBitmapRectPt.width()
        var segNum = (curDis / showBmpW).toInt()
        segNum = 1 + if (segNum < 50) 50 else segNum
        for (i in 0 until segNum) {
            val tmp: PathPoint = mBezier.getPoint(1.0f * i / segNum)
            mAddPoints.add(tmp)
        }
    }

    /**
     * eraseColor only works on a mutable bitmap, which is why both callers copy with the mutable
     * flag set. The same instance is returned.
     */
    private fun replaceBitmapColor(
        oldBitmap: Bitmap,
        newColor: Int
    ): Bitmap {
        oldBitmap.eraseColor(newColor)
        return oldBitmap
    }
}
