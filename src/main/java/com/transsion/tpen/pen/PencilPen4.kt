/*
 * Draws a pencil stroke by stamping small texture bitmaps along the touch path, one above and one
 * below the path line, instead of stroking the path. customAddPoint samples points on a Bezier
 * curve and stores a random texture index in each point's width field. drawPathPoints then walks
 * consecutive point pairs, and drawPathByPoint rotates the canvas along each segment and stamps a
 * top and a bottom texture at fixed steps. mAlphaDraw counts down over the segments after a stroke
 * start, so those are drawn with a changing, reduced alpha.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

import com.transsion.tpen.bound
import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.getTexture
import com.transsion.tpen.data.BezierAlgorithm2
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint

import java.util.LinkedList
import java.util.Random
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * 类描述：
 * 索引复用法，创建若干副纹理的上下两个部分对应关系 然后 对称 绘制
 */
class PencilPen4 : BasePen() {

    private val mTexture1 by lazy {
        getTexture("p1/P01.png")
    }
    private val mTexture2 by lazy {
        getTexture("p1/P02.png")
    }
    private val mTexture3 by lazy {
        getTexture("p1/P03.png")
    }
    private val mTexture4 by lazy {
        getTexture("p1/P04.png")
    }
    private val mTexture5 by lazy {
        getTexture("p1/P05.png")
    }
    private val mTexture6 by lazy {
        getTexture("p1/P06.png")
    }
    /**
     * Reading the lazy textures here loads all of them when the pen is constructed; this array's
     * size of six bounds the indices stored in point widths.
     */
    val mTexturesBottom = arrayOf(
        mTexture1,
        mTexture2,
        mTexture3,
        mTexture4,
        mTexture5,
        mTexture6
    )

    /**
     * Only three textures are used on top, so indices are reduced modulo 3; for example, index 4
     * selects mTexture3.
     */
    val mTexturesTop = arrayOf(
        mTexture1,
        mTexture3,
        mTexture4,
    )

    /**
     * mAlphaDrawTotal is the denominator of the fade ratio, and mAlphaDraw is decremented once per
     * drawn segment until it reaches zero.
     */
    var mAlphaDrawTotal = 50f
    private val beginAlphaDraw = 5f
    var mAlphaDraw =0

    private var rectW = 1
    override val penType: Int get() {
        return PEN_TYPE_PENCIL
    }

    override fun drawBySeg() = true

    override fun initPaint(paint: Paint) {
        paint.isAntiAlias = false
        paint.isDither = false

        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = 1f
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.color = prop.color
        paint.alpha = prop.alpha
        // Scales the stamps relative to a 20dp reference width, so a width of exactly 20dp gives a
        // ratio of 1 before bound is applied.
        mWidthScale = (prop.width / widthFactor).bound(0.6f)
        updatePaintColorFilter(paint)
    }

    private val mBitmapRect = Rect()

    /**
     * Kotlin runs initializers in textual order, so this block must stay below mBitmapRect and
     * rectW or it would touch uninitialized fields.
     */
    init {
        initPenTexture()
    }

    private fun initPenTexture() {
        mBitmapRect.set(0, 0, mTexture1.width, mTexture1.height)
        // The stamp spacing is 60% of the texture width and at least 1px; a 40px texture gives 24,
        // so neighbouring stamps overlap.
        rectW = mBitmapRect.width().toFloat().times(0.6f).coerceAtLeast(1f).toInt()
    }

    override fun notCollectOriginalPoint() = true

    override fun needAddPoint() = true

    private val mMatrix = Matrix()
    private val mRandom = Random()
    private var mWidthScale = 1f
    private val widthFactor = fromDpToPx(20f)
    private var slop = fromDpToPx(3f)
    private val mBezier = BezierAlgorithm2()
    private val mAddPoints = LinkedList<PathPoint>()
    var init = true
    override fun customAddPoint(curTouchPathPoint: PathPoint, event: MotionEvent): List<PathPoint> {

        // The same list is returned on every call, so its contents are replaced by the next event.
        mAddPoints.clear()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The width field carries a texture index here, 0 to 5.
                curTouchPathPoint.width = mRandom.nextInt(mTexturesBottom.size).toFloat()
                mBezier.init(curTouchPathPoint)
                mBezier.slop = slop
                mAlphaDrawTotal = beginAlphaDraw
                mAlphaDraw = mAlphaDrawTotal.toInt()
                init = true
            }

            MotionEvent.ACTION_UP -> {
                init = false
                mBezier.end(curTouchPathPoint)
                // addPointAlg always adds at least five points, so index 0 below exists.
                addPointAlg(mBezier.dis)
                // The value -1 marks a stroke start: checkValid rejects it, and drawPathPoints
                // uses it to restart the fade.
                mAddPoints[0].width = -1f
                mAlphaDrawTotal = 1f + mAddPoints.size
                mAlphaDraw = mAlphaDrawTotal.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                curTouchPathPoint.width = mRandom.nextInt(mTexturesBottom.size).toFloat()
                //曲线计算
                if (!mBezier.addNode2(curTouchPathPoint)) return mAddPoints
                addPointAlg(mBezier.dis)
            }
            MotionEvent.ACTION_CANCEL -> {
                init = false
            }
        }

        return mAddPoints
    }

    /**
     * 按距离在贝塞尔曲线上取点
     * @param curDis Double
     */
    private fun addPointAlg(curDis: Double) {
        // For example, a distance of 240 with rectW 24 gives 11 steps, clamped to the range 5 to
        // 50; t runs from 0 to 10/11 and never reaches 1.
        val steps =
            (curDis.toFloat() / rectW+1).coerceAtLeast(5f).coerceAtMost(50f).toInt()
        var i = 0
        while (i < steps) {
            val point = mBezier.getPoint(i++ * 1f / steps)
            point.width = mRandom.nextInt(mTexturesBottom.size).toFloat()
            mAddPoints.add(point)
        }
    }

    /**
     * This is valid only for a real texture index in [0, 6); the -1 marker or any other value
     * falls back to a random texture.
     */
    private fun checkValid(point: PathPoint) = 0f <= point.width && point.width < mTexturesBottom.size

    override fun collectPointSlop() = 1

    val mDrawRect = RectF()
    override fun drawOperatedEdit(canvas: Canvas, editBean: EditBean) {
        // Redrawn edit content restarts the fade from its short starting value.
        mAlphaDrawTotal = beginAlphaDraw//edit 绘制涂鸦内容重置透明度
        mAlphaDraw = mAlphaDrawTotal.toInt()
        super.drawOperatedEdit(canvas, editBean)
    }

    override fun drawPathPoints(canvas: Canvas, pathPointList: LinkedList<PathPoint>, paint: Paint) {
        init = true
        if (pathPointList.size < 2) {
            return
        }
        mAssistPathPoint.set(pathPointList[0])
        var i = 1
        val size = pathPointList.size
        while (i < size) {
            val point = pathPointList[i++]
            // Skip points move the anchor without drawing, which leaves a gap in the line.
            if (point.skip) {
                mAssistPathPoint.set(point)
                continue
            }
            if (mAssistPathPoint.width==-1f) {  //每次笔的起点都加深
                // After the marker, the fade spans the remaining points; for example, with 20
                // points and the current point at index 1, the total is 20.
                mAlphaDrawTotal = pathPointList.size - (i - 1) + 1f
                mAlphaDraw = mAlphaDrawTotal.toInt()
            }
            drawPathByPoint(canvas, mAssistPathPoint, point, paint)
            mAssistPathPoint.set(point)
        }
    }

    override fun drawPathByPoint(canvas: Canvas, last: PathPoint, curP: PathPoint, paint: Paint) {
        // A segment of zero length cannot be rotated along, so a single centered dot is drawn
        // instead.
        if (last.x == curP.x && last.y == curP.y) {
            drawPointSelf(last, canvas, paint)
            return
        }

        //两点距离
        val dx = curP.x - last.x
        val dy = curP.y - last.y
        val w = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        // For example, w 50 and rectW 24 give 3 stamps.
        val stepsAll = (w / rectW).toInt()+1

        canvas.save()
        mMatrix.reset()

        //角度
        val degrees = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble()))
        // After the rotation the x axis lies along the segment, so each stamp is placed at i *
        // rectW.
        canvas.translate(last.x, last.y)
        canvas.rotate(degrees.toFloat())
        canvas.scale(mWidthScale, mWidthScale)

        var originAlpha = paint.alpha
        // With a total of 5, the first segment uses the ratio 4/5, the next 3/5, and so on, each
        // passed through bound before scaling the original alpha.
        if (0 < mAlphaDraw) {
            mAlphaDraw--
            paint.alpha =
                ((mAlphaDraw / mAlphaDrawTotal).bound(0.2f,  0.8f) * originAlpha).toInt()
        }

        var step = 0
        while (step < stepsAll) {
            val i = step++

            val indexTopShare = if (checkValid(last)) last.width.toInt() else mRandom.nextInt(mTexturesTop.size)
            val indexBottomShare = if (checkValid(last)) last.width.toInt() else mRandom.nextInt(mTexturesBottom.size)
            val indexTop = indexTopShare%mTexturesTop.size
            val indexBottom = indexBottomShare%mTexturesBottom.size
            val left = i * rectW - 0f * mBitmapRect.width()
            // The top stamp is raised by index/3 of half its height plus 0.3 of half its height;
            // with a height of 30 and indexTop 2, top is -14.5.
            val top = -mBitmapRect.height() / 2f * (indexTop / 3f )-mBitmapRect.height() / 2f* (0.3f)//上偏移
            val right = left + mBitmapRect.width()
            val bottom = top + mBitmapRect.height()
            mDrawRect.set(left, top, right, bottom)
            canvas.drawBitmap(mTexturesTop[indexTop], mBitmapRect, mDrawRect, paint)

            // The bottom stamp starts at or below the path line, lowered by index/3 of half its
            // height.
            val top2 = mBitmapRect.height() / 2f * (indexBottom / 3f)
            val bottom2 = top2 + mBitmapRect.height()
            mDrawRect.set(left, top2, right, bottom2)
            canvas.drawBitmap(mTexturesBottom[indexBottom], mBitmapRect, mDrawRect, paint)
        }
        // The alpha is restored because the paint is shared with later segments.
        paint.alpha = originAlpha
        canvas.restore()
    }

    fun drawPointSelf(last: PathPoint, canvas: Canvas, paint: Paint) {
        super.drawPoint(last)
        // Only one dot is drawn until init is set again by ACTION_DOWN or drawPathPoints.
        if (!init){
            return
        }
        init = false
        val index = if (checkValid(last)) last.width.toInt()%mTexturesTop.size else mRandom.nextInt(mTexturesTop.size)
        mDrawRect.set(
            last.x - mBitmapRect.width() / 2f, last.y - mBitmapRect.height() / 2f,
            last.x + mBitmapRect.width() / 2f, last.y + mBitmapRect.height() / 2f
        )
        canvas.save()
        // Scaling about the point keeps the dot centered on it.
        canvas.scale(mWidthScale, mWidthScale, last.x, last.y)//以该点为中心缩放
        canvas.drawBitmap(mTexturesTop[index], mBitmapRect, mDrawRect, paint)
        canvas.restore()
    }
}
