/*
 * Defines a pen that receives property updates, a target canvas and touch events, and draws
 * itself. saveOperate returns the finished stroke as an edit bean, or null.
 */
package com.transsion.tpen.ipen

import android.graphics.Canvas
import android.view.MotionEvent

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean

/**
 * 定义画笔通用能力，是对基础画笔能力的抽象
 * @param P 常用画笔bean
 * @param D 底层数据bean
 */

@Keep
interface IPen<P :  PaintBean, D : EditBean> {

    val penType: Int

    /**
     * update pen data
     */

    fun onPenPropChange(p:P)

    fun setDrawCanvas(canvas: Canvas)

    fun onTouch(event: MotionEvent): Boolean

    /**
     * Both hit-test overloads return false by default, so a pen that deletes nothing need not
     * override them.
     */
    fun checkDeleteEditBean(event: MotionEvent, editBeans: List<D>, type: Int):Boolean = false
    fun checkDeleteEditBean(x: Float, y: Float, editBeans: List<D>, type: Int):Boolean = false
    /**
    draw the operated edit bean
     */
    fun drawOperatedEdit(canvas: Canvas,editBean: D)

    fun onDraw(canvas: Canvas)

    /**
     * 保存笔迹
     */
    fun saveOperate():D?

}
