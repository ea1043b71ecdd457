/*
 * Stamps a recolored texture bitmap along a stroke. Touch events feed a BezierK curve, and
 * addPointAlg samples that curve into the points that customAddPoint returns. Raw MOVE and UP
 * positions are kept in mModePoints. drawPathByPoint scans them for the stroke's dominant
 * direction, picks one of two textures and draws it at each segment start. Both textures are
 * loaded lazily from assets, but init reads them, so they load at construction.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import com.transsion.tpen.tpp
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import java.util.Random
import kotlin.math.abs
import kotlin.math.hypot

@Deprecated("MarkPen")
class MarkPen : BasePen() {
    /**
     * Set in init to the central square spanning 1/4 to 3/4 of the texture width. For a 100-wide
     * texture that is 25..75, width 50. Its width is the sampling step in addPointAlg.
     */
    private val mBitmapRectPt = Rect()
    private val mBitmapRectLs = Rect()
    /**
     * Decodes mark.png and paints every pixel one fixed color. It then keeps the top-left region
     * of width/6 by height/2 through an identity matrix. For example, 600x200 becomes 100x100.
     */
    private val mTexturePortrait: Bitmap by lazy {
        val bitmap: Bitmap = tpp.assets.open("mark.png").use { ins ->
            replaceBitmapColor(BitmapFactory.decodeStream(ins), Color.parseColor("#66ff0000"))
        }
        val matrix = Matrix()
        Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width / BITMAP_SCALE_WIDTH,
            bitmap.height / BITMAP_SCALE_HEIGHT,
            matrix,
            true
        )
    }
    /**
     * Built like the portrait texture from mark_su.png, but the crop keeps width/2 by height/6.
     */
    private val mTextureLandscape: Bitmap by lazy {
        val bitmap: Bitmap = tpp.assets.open("mark_su.png").use { ins ->
            replaceBitmapColor(BitmapFactory.decodeStream(ins), Color.parseColor("#66ff0000"))
        }
        val matrix = Matrix()
        Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width / 2,
            bitmap.height / 6,
            matrix,
            true
        )
    }

    /**
     * Reading the lazy textures here forces both asset loads during construction, so tpp.assets
     * must be usable then. Both rects use the width for both axes, so they are square even when
     * the texture is not.
     */
    init {
        //default x,y in center
        mBitmapRectPt.set(
            mTexturePortrait.width / 4,
            mTexturePortrait.width / 4,
            mTexturePortrait.width * 3 / 4, mTexturePortrait.width * 3 / 4
        )

        //default x,y in center
        mBitmapRectLs.set(
            mTextureLandscape.width / 4,
            mTextureLandscape.width / 4,
            mTextureLandscape.width * 3 / 4, mTextureLandscape.width * 3 / 4
        )
    }

    companion object {
        private const val WIDTH_SCALE_SIZE = 4
        private const val BITMAP_SCALE_WIDTH = 6
        private const val BITMAP_SCALE_HEIGHT = 2

        private const val RATIO_FACTOR = 2f

        //默认步长
        private const val HYPOT_LENGTH = 2

        private const val RANDOM_SIZE = 1000
    }

    override val penType: Int get() = PEN_TYPE_MARK

    override fun drawBySeg() = true

    override fun initPaint(paint: Paint) {
        paint.apply {
            isDither = true
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    /**
     * Color comes from the properties, but alpha is forced to fully opaque before
     * updatePaintColorFilter runs.
     */
    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.run {
            this.color = prop.color
            this.alpha = 255
            updatePaintColorFilter(this)
        }
    }

    private val mBezier = BezierK()
    private val mRandom = Random()
    private val mAddPoints = LinkedList<PathPoint>()
    private val mModePoints = LinkedList<PathPoint>()
    /**
     * True means the next MOVE starts a new curve instead of extending the current one.
     */
    private var initBezier = true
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
                //down event, MarkPen must change the path MutablePathPoint.width for some times
                curTouchPathPoint.width = curTouchPathPoint.width * WIDTH_SCALE_SIZE
                // A stroke with no MOVE ends on a curve from its own down point.
                mBezier.init(curTouchPathPoint)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Re-arms the reseed so the next stroke's first MOVE starts a fresh curve.
                initBezier = true
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = hypot(dx.toDouble(), dy.toDouble())
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
                // Mode points survive the UP and are cleared only by the next stroke's first MOVE.
                // A stroke with no MOVE therefore adds to the previous stroke's list.
                mModePoints.add(curTouchPathPoint)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(curTouchPathPoint.x - mLastTouchPathPoint.x)
                val dy = abs(curTouchPathPoint.y - mLastTouchPathPoint.y)
                val curDis = hypot(dx.toDouble(), dy.toDouble())

                // The first MOVE of a stroke seeds the curve afresh instead of adding a node.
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
        }
        return mAddPoints
    }

    /**
     * pointCount is 1 + floor(curDis / rect width), and t advances by 1/pointCount/1.5 while below
     * 1. With width 50 and curDis 120, pointCount is 3 and delta is about 0.222. That yields t =
     * 0, 0.222, 0.444, 0.667 and 0.889, which is 5 points. Zero distance still yields t = 0 and
     * 0.667.
     */
    private fun addPointAlg(curDis: Double) {
        val dis = mBitmapRectPt.width()
        val pointCount = 1 + (curDis / dis).toInt()
        val delta = 1.0 / pointCount / 1.5f
        var t = 0.0
        while (t < 1.0) {
            val tmp = mBezier.getPoint(t.toFloat())
            mAddPoints.add(tmp)
            t += delta
        }
    }

    /**
     * -1 means no direction has been found. 0 selects the portrait texture and 1 selects the
     * landscape texture.
     */
    private var mode = -1
    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        // Reset on each call so a direction found for an earlier segment never carries over.
        mode = -1
        if (last.x == curP.x && last.y == curP.y) {
            return
        }
        // pick the texture from the first segment that is long enough: 0 = horizontal, 1 = vertical
        run found@{
            // Needs at least three mode points. Pairs that are purely horizontal or vertical, or
            // shorter than HYPOT_LENGTH, are skipped. For example, (0,0) to (3,1) has length about
            // 3.16 and dx > dy, so the mode is 0.
            if (mModePoints.size > 2) {
                for (i in mModePoints.indices) {
                    if (i >= mModePoints.size - 1) {
                        break
                    }
                    val dx = abs(mModePoints[i + 1].x - mModePoints[i].x)
                    val dy = abs(mModePoints[i + 1].y - mModePoints[i].y)
                    if (dx == 0f || dy == 0f) {
                        continue
                    }
                    val cur = hypot(dx.toDouble(), dy.toDouble())
                    if (cur < HYPOT_LENGTH) {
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
        }

        // When no pair qualifies, such as a stroke made only of axis-aligned moves, nothing is
        // drawn.
        if (mode == -1) {
            return
        }
        val matrix =
            if (mode == 0) mTexturePortrait else mTextureLandscape
        canvas.save()
        // The bitmap's top-left corner sits at the last point, so the texture extends right and
        // down from it.
        canvas.drawBitmap(
            matrix, last.x,
            last.y, paint
        )
        canvas.restore()
    }

    /**
     * Copies the image into a mutable ARGB_8888 bitmap and sets every pixel to newColor. Only the
     * asset's dimensions survive, since its shape and alpha are overwritten. This takes width
     * times height setPixel calls.
     */
    private fun replaceBitmapColor(oldBitmap: Bitmap, newColor: Int): Bitmap {
        val mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val mBitmapWidth = mBitmap.width
        val mBitmapHeight = mBitmap.height

        for (i in 0 until mBitmapHeight) {
            for (j in 0 until mBitmapWidth) {
                mBitmap.setPixel(j, i, newColor)
            }
        }
        return mBitmap
    }
}
