/*
 * Mutable brush settings: stroke type, alpha, color, width and a segPath flag. The copy
 * constructor and set copy those five fields but not version, which stays at its default of 1. The
 * no-argument constructor gives opaque black at width 10.
 */
package com.transsion.tpen.data.bean

import android.graphics.Color
import androidx.annotation.Keep
import com.transsion.tpen.ipen.IPaintBean

@Keep
public open class PaintBean(
    var type: Int,
    var alpha: Int,
    var color: Int,
    var width: Float,
    var segPath: Boolean,
    var version:Int = 1
) :
    IPaintBean() {

    constructor(paintBean: PaintBean)  : this(
        paintBean.type,
        paintBean.alpha,
        paintBean.color,
        paintBean.width,
        paintBean.segPath
    )
    constructor() : this(0,255,Color.BLACK,10F,false)

    open fun set(paintBean: PaintBean){
        this.type = paintBean.type
        this.alpha = paintBean.alpha
        this.color = paintBean.color
        this.width = paintBean.width
        this.segPath = paintBean.segPath
    }

    @JvmOverloads
    open fun copy(type: Int = 0,
                  alpha: Int = 255,
                  color: Int = Color.RED,
                  width: Float = 10F,
                  segPath: Boolean = false,
                  rubberType:Int = 0
    ): PaintBean {
        // Builds a new bean from the arguments alone, ignoring this instance's values and
        // rubberType; with no arguments the result is opaque red at width 10.
        return PaintBean(type,alpha,color,width,segPath)
    }
}
