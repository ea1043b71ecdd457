/*
 * Draws a textured pencil stroke by stamping bitmap tiles along each segment between touch points.
 * customAddPoint feeds touch events into mBezier and returns interpolated points whose width field
 * carries a random texture index. drawPathPoints then walks those points and calls drawPathByPoint
 * for each pair, which rotates the canvas onto the segment and stamps one tile above and one below
 * the line. A width of -1 marks where the ACTION_UP tail starts, and from there mAlphaDraw counts
 * down to lower paint alpha on each remaining segment. The init flag lets a zero-length segment
 * stamp a single tile only once per drawing pass.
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
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import java.util.Random
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

class PencilPen3: BasePen() {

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
     * Both arrays read the lazy textures, so all six load during construction. Width indices 0..5
     * pick from the bottom array, and width % 3 picks from the top array.
     */
    val mTexturesBottom = arrayOf(mTexture1, mTexture2, mTexture3, mTexture4, mTexture5, mTexture6)
    val mTexturesTop = arrayOf(mTexture1, mTexture3, mTexture4)

    var mAlphaDraw = 0
    var mAlphaDrawTotal = 50f

    /**
     * Spacing between stamps along a segment, and the divisor for interpolation step counts.
     */
    private var rectW = 1
    private val mBitmapRect = Rect()

    init {
        initPenTexture()
    }

    private fun initPenTexture() {
        mBitmapRect.set(
            0, 0,
            mTexture1.width, mTexture1.height
        )

        val baseScale = 0.4f
        // Example: a 50 px wide texture gives rectW 20. The floor of 1 keeps the divisions in
        // addPointAlg and drawPathByPoint nonzero.
        rectW = (mBitmapRect.width() * baseScale).coerceAtLeast(1f).toInt()
    }

    override val penType: Int get() {
        return PEN_TYPE_PENCIL
    }

    override fun drawBySeg() = true
    var init = true

    override fun initPaint(paint: Paint) {
        paint.isAntiAlias = false
        paint.isDither = false
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = 1f
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.color = prop.color
        paint.alpha = prop.alpha
        // mWidthScale scales every stamp. A width equal to widthFactor (20 dp in px) gives a ratio
        // of 1 before bound.
        mWidthScale = (prop.width / widthFactor).bound(0.6f)
        updatePaintColorFilter(paint)
    }

    override fun needAddPoint(): Boolean {
        return true
    }

    private val mAddPoints = LinkedList<PathPoint>()
    private fun addPointAlg(curDis: Double) {
        //注意：若需要加点，每相邻两点的距离不应超过画笔的宽度
        var stepCount = curDis.toFloat() / rectW + 1
        // Example: distance 100 with rectW 20 gives 6 steps, while distance 10 gives 1.5, which is
        // raised to 5. So every call adds at least five points.
        stepCount = stepCount.coerceAtLeast(5f).coerceAtMost(50f)
        val steps = stepCount.toInt()

        for (i in 0 until steps) {
            // percent runs from 0 up to (steps-1)/steps and never reaches 1, e.g. 0, 1/6 … 5/6.
            val percent = i * 1f / steps
            val next = mBezier.getPoint(percent)
            // Here width holds a texture index, not a stroke width: 0..5 for six bottom textures.
            next.width = mRandom.nextInt(mTexturesBottom.size).toFloat()
            mAddPoints.add(next)
        }
    }

    override fun collectPointSlop(): Int {
        return 1
    }

    /**
     * 根据触摸事件补充贝塞尔插值点
     */
    override fun customAddPoint(curTouchPathPoint: PathPoint, event: MotionEvent): List<PathPoint> {
        // The same list object is returned on every call and cleared on the next one, so callers
        // must consume it before the next event. ACTION_DOWN returns it empty.
        mAddPoints.clear()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                curTouchPathPoint.width = mRandom.nextInt(mTexturesBottom.size).toFloat()
                mBezier.init(curTouchPathPoint)
                // An mAlphaDraw of 0 disables fading for the new stroke until a tail marker is
                // drawn.
                mAlphaDraw = 0
                init = true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                init = false
                mBezier.end(2f)

                // The tail distance below is measured from mDestination rather than from the raw
                // touch position.
                curTouchPathPoint.set(mBezier.mDestination)

                val disX =
                    abs((curTouchPathPoint.x - mLastTouchPathPoint.x).toDouble())
                val disY =
                    abs((curTouchPathPoint.y - mLastTouchPathPoint.y).toDouble())

                val curDis = hypot(disX, disY)
                addPointAlg(curDis)

                // 宽度 -1 标记收尾段的起点，绘制时从这里开始渐隐
                mAddPoints[0].width = -1f

                // Indexing [0] above is safe because addPointAlg always adds at least five points.
                // Example: five tail points give mAlphaDrawTotal 6 and mAlphaDraw 6.
                mAlphaDrawTotal = mAddPoints.size + 1f
                mAlphaDraw = mAlphaDrawTotal.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                curTouchPathPoint.width = mRandom.nextInt(mTexturesBottom.size).toFloat()
                mBezier.addNode(curTouchPathPoint)

                val disX =
                    abs((curTouchPathPoint.x - mLastTouchPathPoint.x).toDouble())
                val disY =
                    abs((curTouchPathPoint.y - mLastTouchPathPoint.y).toDouble())

                val curDis = hypot(disX, disY)
                addPointAlg(curDis)
            }

        }
        return mAddPoints
    }

    private fun checkValid(point: PathPoint): Boolean {
        // Rejects the -1 tail marker. Such points pick a random texture for each stamp instead.
        return point.width >= 0 && point.width < mTexturesBottom.size
    }

    private val mMatrix = Matrix()
    fun drawPointSelf(last: PathPoint, canvas: Canvas, paint: Paint) {
        super.drawPoint(last)
        // Only the first zero-length segment after init is re-armed draws; later ones in the same
        // pass only reach super.drawPoint.
        if (!init) return
        init = false
        val top = if (checkValid(last)) {
            last.width.toInt() % mTexturesTop.size
        } else {
            mRandom.nextInt(mTexturesTop.size)
        }
        // Full-size rectangle centred on the point, which the canvas then scales by mWidthScale
        // around that same point.
        mDrawRect.set(
            last.x - mBitmapRect.width() / 2f,
            last.y - mBitmapRect.height() / 2f,
            last.x + mBitmapRect.width() / 2f,
            last.y + mBitmapRect.height() / 2f
        )
        canvas.save()
        canvas.scale(mWidthScale, mWidthScale, last.x, last.y)
        canvas.drawBitmap(mTexturesTop[top], mBitmapRect, mDrawRect, paint)
        canvas.restore()
    }

    private val mRandom = Random()
    private var mWidthScale = 1f

    private val widthFactor = fromDpToPx(20f)

    override fun drawPathPoints(
        canvas: Canvas,
        pathPointList: LinkedList<PathPoint>,
        paint: Paint
    ) {
        // Re-arms single-point stamping for this pass.
        init = true
        if (pathPointList.size < 2) return
        mAssistPathPoint.set(pathPointList[0])
        for (index in 1 until pathPointList.size) {
            val curP = pathPointList[index]
            if (!curP.skip) {
                // Example: with 20 points and the marker on the point before index 15, the total
                // is 6, so the fade spans the remaining segments.
                if (mAssistPathPoint.width == -1f) {
                    mAlphaDrawTotal = pathPointList.size - index + 1f
                    mAlphaDraw = mAlphaDrawTotal.toInt()
                }
                drawPathByPoint(canvas, mAssistPathPoint, curP, paint)
                mAssistPathPoint.set(curP)
            } else {
                // Skipped points still become the start of the next segment, so the gap leading to
                // them is not drawn.
                mAssistPathPoint.set(curP)
            }
        }
    }


    val mDrawRect = RectF()

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        if (last.x == curP.x && last.y == curP.y) {
            this.drawPointSelf(last, canvas, paint)
            return
        }

        val disX = (curP.x - last.x)
        val disY = (curP.y - last.y)
        val distance: Float = hypot(disX.toDouble(), disY.toDouble()).toFloat()
        // Example: distance 45 with rectW 20 gives 3.25, truncated to 3 stamps at local x 0, 20
        // and 40.
        val loopCount = (distance / rectW) + 1

        val strokeStep = 0.3f
        val heightRate = 3f
        val direction = 1

        canvas.save()
        mMatrix.reset()

        val degree =
            direction * Math.toDegrees(atan2(disY.toDouble(), disX.toDouble()))
        // After translate and rotate, the segment lies along +x from the origin, so stamps only
        // need x offsets. The scale then multiplies both spacing and tile size by mWidthScale.
        canvas.translate(last.x, last.y)
        canvas.rotate(degree.toFloat())

        canvas.scale(mWidthScale, mWidthScale)


        val paintAlpha = paint.alpha
        if (0 < mAlphaDraw) {
            // Decrements before computing. With a total of 6, the first faded segment uses 5/6,
            // the next 4/6, and so on down to 0, each ratio passed through bound(0.2f, 0.8f).
            mAlphaDraw--
            paint.alpha = (paintAlpha * (mAlphaDraw / mAlphaDrawTotal).bound(0.2f, 0.8f)).toInt()
        }


        for (i in 0 until loopCount.toInt()) {
            val top = if (checkValid(last)) {
                last.width.toInt() % mTexturesTop.size
            } else {
                mRandom.nextInt(mTexturesTop.size)
            }
            val left = i * rectW * 1f
            // Top tiles sit above the line. With height 40 and strokeStep 0.3, top 0 gives -6 and
            // top 2 gives about -19.3.
            val offsetTop = -mBitmapRect.height() / 2f * (top / heightRate) - mBitmapRect.height() / 2f * strokeStep
            val right = left + mBitmapRect.width()
            val bottom = offsetTop + mBitmapRect.height()

            mDrawRect.set(left, offsetTop, right, bottom)
            canvas.drawBitmap(mTexturesTop[top], mBitmapRect, mDrawRect, paint)


            val bottomValue = if (checkValid(last)) {
                last.width.toInt()
            } else {
                mRandom.nextInt(mTexturesBottom.size)
            }
            // Bottom tiles start on or below the line. With height 40, index 0 gives 0 and index 5
            // gives about 33.3.
            val offsetBottom = mBitmapRect.height() / 2f * (bottomValue / heightRate)
            mDrawRect.set(
                left,
                offsetBottom,
                left + mBitmapRect.width(),
                offsetBottom + mBitmapRect.height()
            )
            canvas.drawBitmap(mTexturesBottom[bottomValue], mBitmapRect, mDrawRect, paint)
        }
        // Restores alpha on the shared paint so each segment's fade starts from the original value
        // instead of compounding.
        paint.alpha = paintAlpha
        canvas.restore()
    }

    private val mBezier = BezierK()

}
