/*
 * Base for configs that turn an EditBean into type D and give a page height.
 */
package com.transsion.tpen.texture

import androidx.annotation.Keep
import com.transsion.tpen.data.bean.EditBean

@Keep
abstract class AbsDrawConfig<D : EditBean> {
    abstract fun transformData(editBean: EditBean): D

    /**
     * 单页高度
     */
    abstract fun onePageSlopHeight(): Int
}
