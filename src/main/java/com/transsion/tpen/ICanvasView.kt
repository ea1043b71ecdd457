/*
 * The operations a drawing canvas view offers: pen properties, edit mode, page growth, visible
 * size, background bitmap, undo and redo, and an emptiness check. Path-based load, save and image
 * export report success to a Boolean callback.
 */
package com.transsion.tpen

import android.graphics.Bitmap
import android.graphics.Rect

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.PaintBean

@Keep
interface ICanvasView<T : PaintBean> {
    fun setPen(t : T)
    fun setMode(isEdit : Boolean)
    fun addNewCanvasPage()
    fun setVisibleSize(rect : Rect)
    fun getCanvasBounds() : Rect
    fun loadPathInfo(path : String,listener : (b : Boolean) -> Unit)
    fun savePathInfo(path: String, listener: (b : Boolean) -> Unit)
    fun savePicToPath(path: String,listener: (b : Boolean) -> Unit)
    fun setBitmap(bitmap: Bitmap?)
    fun undo() // 回退
    fun redo() // 撤销回退
    fun isEmptyCanvas() : Boolean
}
