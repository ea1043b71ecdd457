/*
 * Singleton front end for picking and drawing pens. It stores only the current pen type and
 * resolves pens through the cache in PenFactory, so every caller gets the same pen object for a
 * given type.
 */
package com.transsion.tpen.pen

import android.graphics.Canvas
import androidx.annotation.Keep
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IPen

@Keep
class PenManager private constructor() {

    private var mCurrentPenType = 0

    fun setCurrentPen(type: Int) {
        mCurrentPenType = type
    }

    fun registerCustomPen(cus: (Int) -> IPen<PaintBean, EditBean>) {
        // Sets the process-wide creator, which only affects types that have no built-in pen and
        // are not cached yet.
        creator = cus
    }

    fun setCurrentPen(paintBean: PaintBean) {
        setCurrentPen(paintBean.type)
    }

    fun getCurrentPen(): IPen<PaintBean, EditBean> {
        return getEditOperate(mCurrentPenType)
    }

    companion object {

        val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PenManager()
        }

        fun drawEdits(canvas: Canvas?, list: List<EditBean>) {
            list.forEach {
                drawEdit(canvas, it)
            }
        }

        fun drawEdit(canvas: Canvas?, editBean: EditBean) {
            //break when it is deleted
            if (editBean.isDelete) return
            // The pen comes from the bean's own type, not the current pen, and it is created and
            // cached even when canvas is null.
            val operate = getEditOperate(editBean.paintBean.type)
            if (canvas != null) operate.drawOperatedEdit(canvas, editBean)
        }
    }
}
