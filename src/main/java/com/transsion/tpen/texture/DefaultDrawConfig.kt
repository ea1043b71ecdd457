/*
 * Keeps each EditBean unchanged and gives 400 as the height of one page.
 */
package com.transsion.tpen.texture

import com.transsion.tpen.data.bean.EditBean

class DefaultDrawConfig : AbsDrawConfig<EditBean>() {
    override fun transformData(editBean: EditBean): EditBean {
        return editBean
    }

    override fun onePageSlopHeight(): Int = 400
}
