/*
 * Holds a canvas's bounds, id, type and paint directory. The set method copies another bean's
 * values into this instance in place.
 */
package com.transsion.tpen.data.bean

import android.graphics.Rect
import androidx.annotation.Keep
import java.util.UUID

@Keep
public data class CanvasBean(
    val canvasBound:Rect = Rect(0,0,720,1640),
    var uuid:UUID = UUID.randomUUID(),
    var type:Int = CANVAS_TYPE_PICTURE,
    var paintDir:String = "/sdcard/"){
    fun setCanvasRect(canvasRect: Rect){
        // Copies the coordinates into the existing Rect, so canvasBound stays the same object
        // while its values change.
        canvasBound.set(canvasRect)
    }

    fun set(canvasBean: CanvasBean){
        setCanvasRect(canvasBean.canvasBound)
        this.uuid = canvasBean.uuid
        this.type = canvasBean.type
        this.paintDir = canvasBean.paintDir
    }

    @Keep
    companion object{
        public const val CANVAS_TYPE_CANVAS = 0
        public const val CANVAS_TYPE_PICTURE = 1
        @Deprecated("")
        public const val CANVAS_TYPE_CAMERA = 2
    }
}
