/*
 * Paints a stroke by stamping a scaled texture image along a smoothed curve. customAddPoint feeds
 * touch points into a BezierK curve and samples it about once per texture width, giving each
 * sample a random width value. drawPathByPoint then draws the texture from one sample toward the
 * next, rotated to the segment's direction. Segments shorter than the texture are flagged skip and
 * not drawn. The texture is decoded lazily but forced at construction, so mBitmapRect holds its
 * size before any point is handled.
 */
package com.transsion.tpen.pen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.transsion.tpen.fromDpToPx
import com.transsion.tpen.tpp
import com.transsion.tpen.data.BezierK
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList
import java.util.Random
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max

class WaterPen : BasePen() {

    // 直接从资源中获取纹理并缩放
    private val mTexture: Bitmap by lazy {
        // The asset is redrawn at 35% size into a new ARGB_8888 bitmap. For example, a 200×100
        // image becomes 70×35.
        val bitmap = tpp.assets.open("water_pen3.png")
            .use { BitmapFactory.decodeStream(it) }

        val scale = 0.35f
        val mBitmap = Bitmap.createBitmap(
            (bitmap.width * scale).toInt(),
            (bitmap.height * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val c = Canvas(mBitmap)
        c.drawBitmap(bitmap, matrix, Paint())
        mBitmap
    }

    private val mBitmapRect = Rect()

    private val mDrawRect = RectF()

    private val mMatrix = Matrix()

    private val mBezier = BezierK()

    private val mRandom = Random()

    override val penType: Int get() {
        return PEN_TYPE_WATER
    }

    init {
        initPenTexture()
    }

    private fun initPenTexture() {
        // Reading the size here loads the texture at construction.
        mBitmapRect.set(0, 0, mTexture.width, mTexture.height)
    }

    override fun drawBySeg(): Boolean {
        return true
    }

    override fun initPaint(paint: Paint) {
        // initialize the paint
        paint.isAntiAlias = false
        paint.isDither = false
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = fromDpToPx(2f).toFloat()
        // Alpha 25 out of 255 keeps each stamp faint. customizeDrawPaint does nothing with prop,
        // so the brush colour and alpha are not applied.
        paint.setAlpha(25)
    }


    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
    }

    override fun needAddPoint(): Boolean {
        return true
    }

    /**
     * The same list instance is returned from every call and cleared at the start of the next one.
     */
    private val mAddPoints = LinkedList<PathPoint>()

    override fun customAddPoint(
        curTouchPathPoint: PathPoint,
        event: MotionEvent
    ): List<PathPoint> {
        mAddPoints.clear()
        // The distance is truncated to an integer before addPointAlg divides it by the texture
        // width.
        val curDis =
            hypot(
                abs((curTouchPathPoint.x - mLastTouchPathPoint.x)).toDouble(),
                abs((curTouchPathPoint.y - mLastTouchPathPoint.y)).toDouble()
            ).toInt()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                curTouchPathPoint.width *= 4
                // A stroke with no MOVE ends on a curve from its own down point.
                mBezier.init(curTouchPathPoint)
            }

            MotionEvent.ACTION_MOVE -> {
                // On the first MOVE of a stroke, init is called with the move point instead of
                // addNode.
                if (initBezier) {
                    initBezier = false
                    mBezier.init(curTouchPathPoint)
                } else {
                    mBezier.addNode(curTouchPathPoint)
                }
                addPointAlg(curDis)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Setting this to true again makes the next stroke's first MOVE call init.
                initBezier = true
                mBezier.addNode(curTouchPathPoint)
                addPointAlg(curDis)
            }
        }
        return mAddPoints
    }

    private var initBezier = true

    private fun addPointAlg(curDis: Int) {
        // Uses integer division. For example, with a 40 px wide texture, a 100 px move gives
        // 100/40 = 2, a step of 0.5 and samples at 0 and 0.5. Any move shorter than the texture
        // width gives a single sample at 0.
        val step = 1.0 / max(curDis / mBitmapRect.width(), 1)
        var f = 0.0
        while (f < 1.0) {
            val tmp = mBezier.getPoint(f.toFloat() )
            // The width field receives a random value from 0 to 999 rather than a stroke size.
            // drawPathByPoint does not read it.
            tmp.width = mRandom.nextInt(1000).toFloat()
            mAddPoints.add(tmp)
            f += step
        }
    }

    override fun drawPathByPoint(
        canvas: Canvas,
        last: PathPoint,
        curP: PathPoint,
        paint: Paint
    ) {
        if (last.x == curP.x && last.y == curP.y){
            return
        }
        canvas.save()
        val deltaX = curP.x - last.x
        val deltaY = curP.y - last.y
        val w = hypot(deltaX.toDouble(), deltaY.toDouble()).toFloat()

        // For example, with a 40 px wide texture, a 30 px segment sets skip on curP and draws
        // nothing.
        if (w < mBitmapRect.width()){
            curP.skip = true
            canvas.restore()
            return
        }

        val angle = Math.toDegrees(atan2(deltaY.toDouble(), deltaX.toDouble()))

        // Moves the texture's top-left corner to last and rotates it toward curP. It also doubles
        // its height in the rotated frame, so the texture runs along the segment direction.
        canvas.translate(last.x, last.y)
        canvas.rotate(angle.toFloat())
        canvas.scale(1f,2f)
        mDrawRect.set(0f, mBitmapRect.height() / 2f, w, -mBitmapRect.height() / 2f)

        canvas.drawBitmap(mTexture, 0f, 0f, paint)
        canvas.restore()
    }


}
