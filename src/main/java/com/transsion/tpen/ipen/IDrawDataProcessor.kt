package com.transsion.tpen.ipen

import androidx.annotation.Keep

/**
 * 数据管理类，支持undo和redo操作
 */

@Keep
interface IDrawDataProcessor {

    /**
     * 撤销
     */
    fun undo()

    /**
     * redo
     */
    fun redo()

    /**
     * 清空所有数据
     */
    fun clearAll(clearData:Boolean =true)

    /**
     * 读取笔迹数据
     */
    fun loadDataInfo(path: String,listener: (result: Boolean) -> Unit)

    /**
     * 保存笔迹数据
     */
    fun saveDataInfo(path: String,listener: (result: Boolean) -> Unit)

    /**
     * save pic to path
     */

    fun savePicToPath(path: String,listener: (result: Boolean) -> Unit)

    /**
     * can undo
     */
    val canUndo: Boolean

    /**
     * can redo
     */
    val canRedo: Boolean

    /**
     * 是否有数据
     */
    val hasEdit: Boolean

    /**
     * 是否曾有数据
     */
    val hadEdit: Boolean



}
