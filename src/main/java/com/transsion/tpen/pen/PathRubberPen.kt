/*
 * Erases whole recorded edits and draws nothing itself. checkDeleteEditBean marks EditBeans hit by
 * a touch point as deleted and records each one's list index under a type key. saveOperate
 * packages those indices into an EditBean with no points, then clears the record. The companion
 * consume later sets isDelete to add on the beans at those indices, so true re-applies the erase
 * and false restores the edits.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import com.transsion.tpen.ipen.IPen

import java.util.HashMap
import java.util.LinkedList

class PathRubberPen(): BasePen() {
    companion object {
        fun canConsume(bean: PaintBean): Boolean {
            return bean.type == PEN_TYPE_PATH_RUBBER
        }
        // Applies the recorded deletions: key 0 indexes originalValue, key 1 indexes nowValue.
        fun consume(
            add: Boolean,
            data: EditBean,
            originalValue: LinkedList<EditBean>,
            nowValue: LinkedList<EditBean>
        ) {
            // Keys other than 0 and 1 are ignored; indices must come from the same lists in the
            // same order, and an index past the end throws IndexOutOfBoundsException.
            data.deleteIndexMap.forEach() {
                val page = it.key
                val deleteIndexList = it.value
                if (page == 0) {
                    deleteIndexList.forEach {
                        originalValue[it].isDelete = add
                    }
                }
                if (page == 1) {
                    deleteIndexList.forEach {
                        nowValue[it].isDelete = add
                    }
                }
            }
        }

        fun isConsumeTouch(pen: IPen<PaintBean, EditBean>) : Boolean {
            return pen is BasePen && pen.penType == PEN_TYPE_PATH_RUBBER
        }
    }
    override val penType: Int get() {
        return PEN_TYPE_PATH_RUBBER
    }
    override fun drawBySeg(): Boolean {
        return false
    }
    override fun notCollectPoint(): Boolean {
        return true
    }
    override fun initPaint(paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeWidth = 5f
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = 0xffff0000.toInt()
    }

    override fun needAddPoint(): Boolean {
        return true
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.strokeWidth = prop.width
    }

    /**
     * Empty: the rubber leaves no visible stroke.
     */
    override fun drawPathPoints(
        canvas: Canvas,
        pathPointList: LinkedList<PathPoint>,
        paint: Paint
    ) {

    }

    override fun drawPathByPoint(canvas: Canvas, last: PathPoint, curP: PathPoint, paint: Paint) {
    }

    override fun saveOperate(): EditBean? {
        // Returns null when nothing was erased, so a gesture that hit nothing yields no EditBean.
        if (mDeleteIndexMap.size  == 0) return null
        return super.saveOperate()?.apply {
            pointList?.clear()
            // putAll shares the index lists, so clearing this map below keeps the saved lists
            // intact; the clear runs even when super returns null.
            deleteIndexMap?.putAll(this@PathRubberPen.mDeleteIndexMap)
        }.also {
            this.mDeleteIndexMap.clear()
        }
    }

    override fun checkDeleteEditBean(x: Float, y: Float, editBeans: List<EditBean>, type: Int) : Boolean {
        super.checkDeleteEditBean(x, y, editBeans, type)
        var ret = false
        for (index in 0 until editBeans.size) {
            val bean = editBeans[index]
            // Skips beans already deleted, other path-rubber and pixel-rubber records, and beans
            // whose area misses (x, y); skipping deleted ones keeps an index from being recorded
            // twice.
            if (bean.isDelete || bean.paintBean.type == penType || bean.paintBean.type == PEN_TYPE_PIXEL_RUBBER || !bean.inArea(x, y)) {
                continue
            }

            bean.isDelete = true
            ret = true
            //记录操作
            mDeleteIndexMap.getOrPut(type, defaultValue = {
                LinkedList<Int>()
            })?.add(index)
        }
        return ret
    }
    private val mDeleteIndexMap = HashMap<Int, LinkedList<Int>>()
}
