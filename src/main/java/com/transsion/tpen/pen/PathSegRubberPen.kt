/*
 * Records which parts of existing strokes an eraser gesture hits, and draws nothing itself. Each
 * touch point goes to checkDeleteEditBean, which asks every live non-rubber EditBean for a hit
 * range and files it by type and list index. saveOperate turns the collected ranges into one
 * EditBean's deleteMap and resets the state for the next gesture.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.SparseArray
import androidx.core.util.putAll
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.data.bean.PathPoint
import java.util.LinkedList

internal class PathSegRubberPen : BasePen() {
    override val penType = PEN_TYPE_PATH_RUBBER

    override fun drawBySeg() = false

    override fun notCollectPoint() = true

    override fun initPaint(paint: Paint) {

    }

    override fun needAddPoint() = true

    override fun customizeDrawPaint(paint: Paint, prop: PaintBean) {
        paint.strokeWidth = prop.width
    }

    /**
     * Outer key is the type argument of checkDeleteEditBean; inner key is the bean's position in
     * editBeans, so an entry only makes sense against that same list order; each list holds the
     * deleteSeg results for that bean in call order.
     */
    private val mDeleteIndexArrayMap = SparseArray<HashMap<Int, LinkedList<Point>>>()

    override fun checkDeleteEditBean(
        x: Float, y: Float, editBeans: List<EditBean>, type: Int
    ): Boolean {
        for (i in 0..editBeans.size - 1) {
            val bean = editBeans[i]
            if (bean.isDelete) continue
            // rubber strokes (types 5 and 4) are never erased themselves
            if (bean.paintBean.type == PEN_TYPE_PATH_RUBBER || bean.paintBean.type == PEN_TYPE_PIXEL_RUBBER) continue

            val re = bean.deleteSeg(x, y)
            // A result whose x equals its y counts as no hit and is stored nowhere.
            if (re.x != re.y) {
                var indexArrayMap = mDeleteIndexArrayMap.get(type)
                if (indexArrayMap == null) {
                    indexArrayMap = HashMap();
                    mDeleteIndexArrayMap.put(type, indexArrayMap)
                }

                var points = indexArrayMap.get(i)
                if (points == null) {
                    points = LinkedList()
                    indexArrayMap[i] = points
                }

                points.add(re)
                deleteSome = true
            }
        }
        // Returns the flag kept since the last saveOperate, so it stays true after one hit even
        // when this call found nothing.
        return deleteSome
    }

    private var deleteSome = false

    override fun drawPathByPoint(canvas: Canvas, last: PathPoint, curP: PathPoint, paint: Paint) {
    }

    override fun saveOperate(): EditBean? {
        if (mDeleteIndexArrayMap.size() == 0 || !deleteSome) return null
        val editBean = super.saveOperate()
        editBean?.let { bean ->
            bean.pointList?.clear()
            // Only the outer entries are copied and the inner maps are shared, so the clear()
            // below empties this pen's array without emptying the saved bean's maps.
            bean.deleteMap?.putAll(mDeleteIndexArrayMap);
        }
        // State is reset even when super.saveOperate() returns null, and the hits are then
        // dropped.
        deleteSome = false
        mDeleteIndexArrayMap.clear();
        return editBean
    }

    companion object {
        fun canConsume(bean: PaintBean): Boolean {
            return false;
        }

        fun consume(delete: Boolean, datas: LinkedList<EditBean>, value: HashMap<Int, LinkedList<Point>>) {
            PixelSegRubberPen.consume(delete, datas, value);
        }
    }

    override fun drawPathPoints(
        canvas: Canvas, pathPointList: LinkedList<PathPoint>, paint: Paint
    ) {

    }
}
