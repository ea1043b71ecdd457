/*
 * Keeps one shared pen object per pen type for the whole process, built on first request. Types
 * with no built-in pen go to the optional creator, with SteelPen as the last fallback. Color
 * filters are cached the same way, one per opaque color.
 */
package com.transsion.tpen.pen

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.SparseArray
import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IPen

private val mEditOperateHashMap = SparseArray<IPen<PaintBean, EditBean>>()
var creator: ((Int) -> IPen<PaintBean, EditBean>)? = null

internal fun clearPenMemoryCache(index: Int) {
    // Storing null makes the next getEditOperate build and cache a fresh instance.
    mEditOperateHashMap.append(index, null)
}

internal fun getEditOperate(index: Int): IPen<PaintBean, EditBean> {
    var operate = mEditOperateHashMap.get(index)
    if (operate == null) {
        operate = newInstance(index)
        mEditOperateHashMap.append(index, operate)
    }
    return operate
}

private fun newInstance(index: Int): IPen<PaintBean, EditBean> {
    return when (index) {
        PEN_TYPE_STEEL -> SteelPen()
        PEN_TYPE_PENCIL -> PencilPen4()
        PEN_TYPE_WATER -> WaterPen()
        PEN_TYPE_MARK -> MarkPen4()
        PEN_TYPE_PIXEL_RUBBER -> PixelRubberPen()
        PEN_TYPE_PATH_RUBBER -> PathRubberPen()
        PEN_TYPE_MARK2 -> MarkPen2()
        PEN_TYPE_MARK3 -> MarkPen3()
        else -> {
            // Only types without a built-in pen reach this line, and its result is cached like any
            // other.
            creator?.let { return it.invoke(index) }
            SteelPen()
        }
    }
}


var colorFilters = HashMap<Int, PorterDuffColorFilter>(16)

internal fun updatePaintColorFilter(mPaint: Paint) {
    // ORing in a full alpha byte makes 0x80FF0000 and 0xFFFF0000 share one filter keyed
    // 0xFFFF0000, while transparency stays with the paint's own alpha.
    val key = (-0x1000000 or mPaint.color)
    var colorFilter: PorterDuffColorFilter? = colorFilters.get(key)
    if (colorFilter == null) {
        colorFilter = PorterDuffColorFilter(key, PorterDuff.Mode.SRC_ATOP)
        colorFilters.put(key, colorFilter)
    }
    mPaint.colorFilter = colorFilter
}
