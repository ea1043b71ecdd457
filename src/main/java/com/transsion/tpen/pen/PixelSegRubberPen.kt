/*
 * Erases parts of existing strokes by flagging their points as skipped instead of painting.
 * checkDeleteEditBean asks each non-rubber bean for the point range under a touch position, stores
 * the range by type and bean index, merges it with earlier ranges of that bean and marks those
 * points. saveOperate then hands the gathered ranges out as the saved bean's deleteMap and resets
 * the state. The companion consume replays such a map, setting the skip flag when add is true and
 * clearing it when add is false.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.SparseArray
import androidx.core.util.putAll
import androidx.core.util.set
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList

class PixelSegRubberPen : BasePen() {

    override val penType: Int get() {
        return PEN_TYPE_PIXEL_RUBBER
    }

    override fun drawBySeg(): Boolean {
        return false
    }

    override fun notCollectPoint(): Boolean {
        return true
    }

    override fun initPaint(paint: Paint) {

    }

    override fun needAddPoint(): Boolean {
        return true
    }

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.strokeWidth = prop.width
    }

    override fun checkDeleteEditBean(
        x: Float,
        y: Float,
        editBeans: List<EditBean>,
        type:Int
    ): Boolean {
        for (i in editBeans.indices) {
            val edit = editBeans[i]
            // Type 4 is this pen's own type from penType. Rubber beans and type 5 beans are
            // never cut.
            if (edit.isDelete || edit.paintBean.type == PEN_TYPE_PATH_RUBBER || edit.paintBean.type == PEN_TYPE_PIXEL_RUBBER) {
                continue
            }
            val re = Point()
            // deleteArea fills re with a start index and an end index that deleteRange treats as
            // exclusive; equal values mean nothing lies under the point.
            edit.deleteArea(x, y, re)
            if (re.x == re.y) {
                continue
            }
            // The outer key is the type argument and the inner key is the bean's position in
            // editBeans, which consume later uses to find the bean in its own list.
            var rangesByIndex = mDeleteIndexArrayMap[type]
            if (rangesByIndex == null) {
                rangesByIndex=HashMap()
                mDeleteIndexArrayMap[type]=rangesByIndex
            }
            var points = rangesByIndex[i]
            if (points == null) {
                points = LinkedList()
                rangesByIndex[i] = points
            }
            points.add(re)
            if (points.size>1){
                // Sorting by start lets one pass merge: [5,8) added after [1,3) and [7,10) gives
                // [1,3),[5,8),[7,10), which merges into [1,3),[5,10).
                points.sortBy {
                    it.x
                }
            }
            // merge overlapping or adjacent ranges
            mMergedRanges.clear()
            // The merged list holds the same Point objects as points, so setting
            // mMergedRanges.last also rewrites that entry in points before points is refilled.
            mMergedRanges.add(points[0])
            mLastRange.set(points[0].x,points[0].y)
            for (j in 1 until points.size) {
                // Ranges that overlap or touch are joined. For example, [2,5) and [6,9) become
                // [2,9) because 5 >= 6 - 1; a range inside the last one leaves its end.
                if (mLastRange.y >= points[j].x - 1){
                    mLastRange.set(mLastRange.x,maxOf(mLastRange.y,points[j].y))
                    mMergedRanges.last.set(mLastRange.x,mLastRange.y)
                }else{
                    mMergedRanges.add(points[j])
                    mLastRange.set(points[j].x,points[j].y)
                }

            }
            points.clear()
            points.addAll(mMergedRanges)
            // Every merged range is marked again, so points that were already skipped are set a
            // second time with no change.
            points.forEach {
                deleteRange(edit,it.x,it.y,true)
            }
            // The flag stays true until saveOperate, so the return value reports erasures since
            // the last save, not only those from this call.
            deleteSome = true
        }
        return deleteSome
    }

    override fun drawPathByPoint(canvas: Canvas, last: PathPoint, curP: PathPoint, paint: Paint) {
    }

    override fun drawPathPoints(canvas: Canvas, pathPointList: LinkedList<PathPoint>, paint: Paint) {

    }

    companion object{
        fun canConsume(bean: PaintBean):Boolean{
            return false
        }

        fun consume(add: Boolean, datas: LinkedList<EditBean>, value: HashMap<Int, LinkedList<Point>>) {
            value.forEach {
                val query = datas[it.key]
                it.value.forEach {point->
                    deleteRange(query,point.x,point.y,add)
                }
            }

        }

        fun deleteRange(edit:EditBean,begin:Int,end:Int,delete:Boolean){
            // The end is exclusive: begin 2 and end 5 touch points 2, 3 and 4.
            for (j in begin until end) {
                edit.pointList[j].skip = delete
            }
        }
    }

    private val mDeleteIndexArrayMap: SparseArray<HashMap<Int,LinkedList<Point>>> = SparseArray()
    private var deleteSome = false
    override fun saveOperate(): EditBean? {
        // There is nothing to save when no range has been stored since the last save.
        if (mDeleteIndexArrayMap.size()==0 || !deleteSome){
            return null
        }
        val bean = super.saveOperate()
        // The saved bean keeps no points of its own; its effect is carried only by deleteMap.
        bean?.pointList?.clear()
        bean?.deleteMap?.putAll(mDeleteIndexArrayMap)
        deleteSome = false
        mDeleteIndexArrayMap.clear()
        return bean
    }

    private val mMergedRanges: LinkedList<Point> = LinkedList()
    private val mLastRange = Point()


}
