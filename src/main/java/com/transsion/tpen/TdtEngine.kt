/*
 * A generic factory for draw interfaces and data processors, parameterised by edit-data and paint
 * types. createEngine always returns a TdtEngineRel. The default config is an unchecked cast, so
 * type arguments are not checked at runtime.
 */
package com.transsion.tpen

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IDrawDataProcessor
import com.transsion.tpen.ipen.IDrawInterface
import com.transsion.tpen.texture.AbsDrawConfig
import com.transsion.tpen.texture.DefaultDrawConfig

@Keep
interface TdtEngine<D : EditBean, P : PaintBean> {
    companion object {
        fun <D : EditBean, P : PaintBean> createEngine(): TdtEngine<D, P> {
            return TdtEngineRel()
        }
    }

    fun createDrawInterface(dc : AbsDrawConfig<D>): IDrawInterface<D, P>
    fun createDataInterface(): IDrawDataProcessor

    fun getDefaultDrawConfig() : AbsDrawConfig<D>{
         // Erasure lets this cast succeed for any D. A mismatch would surface only where D-typed
         // data is used.
         return DefaultDrawConfig() as AbsDrawConfig<D>
    }
}
