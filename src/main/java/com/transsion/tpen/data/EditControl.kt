/*
 * Specializes the undo/redo history for edit beans and exposes one lazily created, synchronized
 * shared instance.
 */
package com.transsion.tpen.data

import com.transsion.tpen.data.bean.EditBean

class EditControl<D : EditBean> : DataControl<D>() {
    companion object {

        val instanceLazy: EditControl<EditBean> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EditControl<EditBean>()
        }
    }
}
