/*
 * Holds a canvas bean, a list of edit beans and a version number. The setters copy values into the
 * existing canvas bean and replace the list contents in place instead of swapping references.
 */
package com.transsion.tpen.data

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.CanvasBean
import com.transsion.tpen.data.bean.EditBean

@Keep
open class EditEntry(
    val canvasBean:CanvasBean = CanvasBean(), val editBeans: MutableList<EditBean> =
    mutableListOf(), var version:Int = 1
    ) {

    fun setCanvasBean(canvasBean: CanvasBean) {
        this.canvasBean.set(canvasBean)
    }

    fun setEditData(datas: List<EditBean>) {
        editBeans.clear()
        editBeans.addAll(datas)
    }
}
