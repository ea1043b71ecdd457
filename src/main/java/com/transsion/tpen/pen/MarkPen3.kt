/*
 * Draws a marker stroke as a chain of solid bands, one per pair of consecutive points.
 * customAddPoint feeds touch points into a BezierK curve and samples it densely into mAddPoints,
 * while also logging raw move points in mModePoints. drawPathByPoint reads that log to fix the
 * stroke's orientation once (mode), then draws each segment as a filled quad whose thickness is
 * the portrait texture's height. mode is reset on ACTION_DOWN, and the curve restarts on the first
 * MOVE after an UP or CANCEL, so points for a stroke must pass through customAddPoint before its
 * segments are drawn.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent

import com.transsion.tpen.tpp
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint

import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.hypot

@Deprecated("MarkPen4")
class MarkPen3: BasePen() {
    private val mBitmapRectPt = Rect()
    private val mBitmapRectLs = Rect()
    val mDrawRect = RectF()

    private val mBezier = BezierK()
    /**
     * Reused buffer returned by customAddPoint; it is cleared at the start of every call, so
     * callers must consume the list before passing the next event.
     */
    private val mAddPoints = LinkedList<PathPoint>()
    /**
     * Raw touch points of the current stroke, used only to detect whether it runs mostly
     * horizontally or vertically; cleared when the curve is restarted on a MOVE.
     */
    private val mModePoints = LinkedList<PathPoint>()
    /**
     * True until the first MOVE of a stroke, which then restarts the curve from that point instead
     * of appending a node.
     */
    private var initBezier = true
    private var pf: PaintFlagsDrawFilter
    val mPaint1 = Paint()
    val mPaint2 = Paint()

    val color = "#DD4D42"

    val alpha = 255

    val scale = 0.8f

    private val mTexturePortrait by lazy {
        // The decoded asset is copied as a mutable ARGB_8888 bitmap because eraseColor needs a
        // mutable bitmap; after it, every pixel holds the marker colour.
        tpp.assets.open("mark1.png").use {
            val bm1 = BitmapFactory.decodeStream(it).copy(Bitmap.Config.ARGB_8888, true)
            replaceBitmapColor(bm1, Color.parseColor(color))
        }.let {
            val matrix = Matrix()
            // With an identity matrix this takes the top-left region sized scale times the source
            // width and height.
            Bitmap.createBitmap(
                it,
                0,
                0,
                (it.width*scale).toInt(),
                (it.height*scale).toInt(),
                matrix,
                true
            )
        }
    }

    private val mTextureLandscape by lazy {
        tpp.assets.open("mark1.png").use {
            val bm1 = BitmapFactory.decodeStream(it).copy(Bitmap.Config.ARGB_8888, true)
            replaceBitmapColor(bm1, Color.parseColor(color))
        }.let {
            val matrix = Matrix().apply {
                // Rotates the texture by -90° about its centre before cropping the same scaled
                // region, giving the sideways version.
                postRotate(-90f, it.width/2f, it.height/2f)
            }
            Bitmap.createBitmap(
                it,
                0,
                0,
                (it.width*scale).toInt(),
                (it.height*scale).toInt(),
                matrix,
                true
            ).copy(Bitmap.Config.ARGB_8888, true)
        }
    }

    //-1：未确定  0：水平  1：垂直
    private var mode = -1

    override val penType: Int get() {
        return PEN_TYPE_MARK3
    }
    override fun drawBySeg(): Boolean {
        return false
    }
    init {
        mPaint1.apply {
            isDither = true  //防抖动
            isAntiAlias = true  //抗锯齿
            style = Paint.Style.FILL //线绘制类型
            strokeCap = Paint.Cap.SQUARE  //形状
            strokeJoin = Paint.Join.MITER //形状交汇处
            alpha = this@MarkPen3.alpha
            color = Color.parseColor(this@MarkPen3.color)
        }
        mPaint2.apply {
            isDither = true  //防抖动
            isAntiAlias = true  //抗锯齿
            style = Paint.Style.FILL //线绘制类型
            strokeCap = Paint.Cap.ROUND  //形状
            strokeJoin = Paint.Join.ROUND //形状交汇处
            alpha = this@MarkPen3.alpha
            shader = BitmapShader(mTextureLandscape, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        pf = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG);
        // The portrait height is read later as the stroke thickness, and touching both lazy
        // textures here decodes them at construction.
        mBitmapRectPt.set(0,0, mTexturePortrait.width, mTexturePortrait.height)
        mBitmapRectLs.set(0,0, mTextureLandscape.width, mTextureLandscape.height)
    }

    override fun initPaint(paint: Paint) {
        paint.isDither = true  //防抖动
        paint.isAntiAlias = true  //抗锯齿
        paint.style = Paint.Style.FILL //线绘制类型
        paint.strokeCap = Paint.Cap.ROUND  //形状
        paint.strokeJoin = Paint.Join.ROUND //形状交汇处
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.color = prop.color
        // Alpha is forced to fully opaque whatever prop carries.
        paint.alpha = 255
        updatePaintColorFilter(paint)
    }

    override fun needAddPoint(): Boolean {
        return true
    }

    override fun customAddPoint(
        curTouchPathPoint: PathPoint,
        event: MotionEvent
    ): List<PathPoint> {
        mAddPoints.clear()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mode = -1
                curTouchPathPoint.apply {
                    width = curTouchPathPoint.width
                }
                // A stroke with no MOVE ends on a curve from its own down point.
                mBezier.init(curTouchPathPoint)
            }

            MotionEvent.ACTION_MOVE -> {
                // Straight-line distance from the previous touch point; it sets how many curve
                // samples addPointAlg produces.
                val curDis = hypot((abs(curTouchPathPoint.x - mLastTouchPathPoint.x)).toDouble(), (abs(curTouchPathPoint.y - mLastTouchPathPoint.y)).toDouble())
                if (initBezier) {
                    initBezier = false
                    mBezier.init(curTouchPathPoint)
                    mModePoints.clear()
                } else {
                    mBezier.addNode(curTouchPathPoint)
                }
                addPointAlg(curDis)
                mModePoints.add(curTouchPathPoint)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                initBezier = true
                val curDis = hypot((abs(curTouchPathPoint.x - mLastTouchPathPoint.x)).toDouble(), (abs(curTouchPathPoint.y - mLastTouchPathPoint.y)).toDouble())
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
                mModePoints.add(curTouchPathPoint)
            }
        }
        return mAddPoints
    }

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        if (last.x == curP.x && last.y == curP.y) {
            return
        }
        // The orientation is decided once per stroke, from the first logged segment that moves on
        // both axes and is at least 2 long. Example: a step of dx 5, dy 2 gives mode 0; a step of
        // 1 by 1 (length about 1.41) is skipped.
        if (mode == -1 && mModePoints.size>2) {
            for (i in 0 until mModePoints.size - 1) {
                var dx = abs(mModePoints[i+1].x - mModePoints[i].x)
                var dy = abs(mModePoints[i+1].y - mModePoints[i].y)
                if (dx == 0f || dy == 0f) {
                    continue
                }
                if (hypot(dx.toDouble(), dy.toDouble()) < 2) {
                    continue
                }
                mode = if (dx > dy) {
                    0
                } else {
                    1
                }
                break
            }
        }
        // Until a clear direction shows up, segments are not drawn at all.
        if (mode == -1) {
            return
        }

        canvas.save()
        // Coordinates below are relative to the segment's start point, so the quad starts at the
        // origin.
        canvas.translate(last.x, last.y)
        if (mode == 1) {
            canvas.rotate(90f)
        }
        var left = 0f
        var top = 0f
        val right = curP.x - last.x
        val bottom = curP.y - last.y
        val half = mBitmapRectPt.height()/2f
        val xMultiply = if (curP.x>last.x) 1 else -1
        val yMultiply = if (curP.y>last.y) 1 else -1
        // Both deltas are kept at least 1, so a purely horizontal move still gets a far edge
        // offset by one pixel. Example: (0,0) to (5,0) gives deltaY 1 and yMultiply -1, so
        // newBottom is -1.
        val deltaX = abs(right).coerceAtLeast(1f)
        val deltaY = abs(bottom).coerceAtLeast(1f)
        var newRight = if (deltaY > 3*deltaX) {
            deltaY/2f*xMultiply
        } else {
            deltaX*xMultiply
        }
        var newBottom = if (deltaY > 3*deltaX) {
            3f*deltaY*yMultiply
        } else {
            deltaY*yMultiply
        }
        // In vertical mode the canvas is rotated 90°, so the deltas are swapped and x changes sign.
        if (mode == 1) {
            // Example: (0,0) to (2,8) in vertical mode gives newRight 8 and newBottom -2; the 90°
            // canvas rotation maps (8,-2) back to (2,8).
            newRight = deltaY*yMultiply
            newBottom = -deltaX*xMultiply
        } else {
            newRight = deltaX*xMultiply
            newBottom = deltaY*yMultiply
        }
        mPath.reset()
        if (mode != -1) {
            // The quad has its near edge at the origin and its far edge at (newRight, newBottom),
            // each edge spanning half above and below. The branch orders the corners by which side
            // the far edge lies on, so the outline runs the same way round in both cases.
            mPath.moveTo(left, top - half)
            if (newRight > 0) {
                mPath.lineTo(newRight, newBottom - half)
                mPath.lineTo(newRight, newBottom + half)
                mPath.lineTo(left, top + half)
                mPath.close()
            } else {
                mPath.lineTo(left, top + half)
                mPath.lineTo(newRight, newBottom + half)
                mPath.lineTo(newRight, newBottom - half)
                mPath.close()
            }
            canvas.drawPath(mPath, mPaint1)
        } else {
            canvas.rotate(90f)
            mDrawRect.set(last.x, last.y, last.x + mBitmapRectLs.width(), last.y + mBitmapRectLs.height())
            canvas.drawRect(mDrawRect, mPaint2)
        }
        canvas.restore()
    }

    val mPath = Path()
    val mMatrix = Matrix()
    private fun addPointAlg(curDis: Double) {
        val width = 1
        // Samples the curve at t = 0, step, 2·step, … while t stays below 1. Example: curDis 5.3
        // gives numSample 1 + 5 = 6 and a step of 1/6; a zero distance still yields one sample, at
        // t = 0.
        var numSample = width + (curDis / width).toInt()
        val step: Double = 1.0 / numSample
        var f = 0.0
        while (f < 1.0) {
            val tmp = mBezier.getPoint(f.toFloat())
            mAddPoints.add(tmp)
            f += step
        }
    }

    private fun replaceBitmapColor(oldBitmap: Bitmap, newColor: Int): Bitmap {
        // Fills the whole bitmap with newColor, replacing every pixel including its alpha, and
        // returns the same instance rather than a copy.
        oldBitmap.eraseColor(newColor)
        return oldBitmap
    }
}
