/*
 * Fits a saved EditEntry to the current canvas in place. If the canvas is narrower, the recorded
 * bounds and every point shrink by the width ratio. If it is wider, the points move right to
 * centre the drawing. If the record is taller, canvasBound's bottom is moved down and the method
 * returns true.
 */
package com.transsion.tpen.utils

import android.graphics.Rect
import com.transsion.tpen.data.EditEntry

object CoordinateSystem {
    //画板宽高与文件记录不一致时，调整坐标
    fun coordinate(
        canvasBound: Rect,
        editEntry: EditEntry
    ): Boolean {
        //不一致情况1：画板宽度<文件记录宽度
        if (canvasBound.width() < editEntry.canvasBean.canvasBound.width()) {
            //按宽度比例缩放记录的画布和所有点坐标
            val ratio =
                canvasBound.width() * 1.0f / editEntry.canvasBean.canvasBound.width()
            editEntry.canvasBean.canvasBound.right = canvasBound.width()
            editEntry.canvasBean.canvasBound.bottom =
                (editEntry.canvasBean.canvasBound.bottom * ratio).toInt()
            // For example, with a canvas 800 wide and a record 1000 wide, the ratio is 0.8 and
            // point (500, 1000) becomes (400, 800).
            for (editBean in editEntry.editBeans) {
                for (point in editBean.pointList) {
                    point.x *= ratio
                    point.y *= ratio
                }
            }
        } else if (canvasBound.width() > editEntry.canvasBean.canvasBound.width()) {
            //水平方向居中：所有点的x坐标加上一半的宽度差
            val offsetX =
                (canvasBound.width() - editEntry.canvasBean.canvasBound.width()) / 2f
            // For example, with a canvas 1200 wide and a record 1000 wide, every x gains 100.
            for (editBean in editEntry.editBeans) {
                for (point in editBean.pointList) {
                    point.x += offsetX
                }
            }
        }
        //不一致情况2：画板高度<文件记录高度
        if (canvasBound.height() < editEntry.canvasBean.canvasBound.height()) {
            //采用文件记录的画布底边
            canvasBound.bottom = editEntry.canvasBean.canvasBound.bottom
            // The record's height is compared after any width scaling has been applied.
            return true
        }
        return false
    }
}
