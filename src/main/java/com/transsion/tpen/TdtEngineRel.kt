/*
 * An engine whose two create methods both read the same per-engine drawImpl holder and cast its
 * value to either the draw interface or the data processor. The casts depend on DrawImpl
 * implementing both interfaces. createDrawInterface also assigns the given config to that object.
 */
package com.transsion.tpen

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean
import com.transsion.tpen.ipen.IDrawDataProcessor
import com.transsion.tpen.ipen.IDrawInterface
import com.transsion.tpen.texture.AbsDrawConfig
import com.transsion.tpen.texture.DrawImpl
import com.transsion.tpen.utils.Singleton

class TdtEngineRel<D : EditBean, P : PaintBean> : TdtEngine<D, P> {

    private val drawImpl = object : Singleton<IDrawInterface<*, *>>() {
        override fun create(): IDrawInterface<*, *> {
            return DrawImpl<D, P>()
        }
    }

    override fun createDataInterface(): IDrawDataProcessor {
        return drawImpl.instanceLazy as IDrawDataProcessor
    }

    override fun createDrawInterface(dc: AbsDrawConfig<D>): IDrawInterface<D, P> {
        val impl = drawImpl.instanceLazy as IDrawInterface<D, P>
        impl.drawConfig = dc
        return impl
    }
}
