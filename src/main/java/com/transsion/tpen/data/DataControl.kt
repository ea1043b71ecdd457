/*
 * Keeps a bounded undo/redo history of data beans and notifies listeners on every change. saveData
 * appends to the done list and leaves the redo list untouched. undo moves the newest done item
 * onto the redo list. redo moves an item back through saveData, so listeners see it as an add
 * marked as coming from redo or undo. Each list holds at most 120 entries; when a list is full,
 * its oldest entry is reset and dropped. resetData resets and clears one or both lists, chosen by
 * bit flags.
 */
package com.transsion.tpen.data

import android.util.Log

import com.transsion.tpen.runDebugLog
import com.transsion.tpen.data.bean.BaseDataBean

import java.util.LinkedList

open class DataControl<T : BaseDataBean> {
    companion object {
        const val TAG = "DataControl"
        /**
         * Count of leading entries in the done list that undo will not remove; saveData trims the
         * list starting at this index. At 0, every entry can be undone, and trimming starts at
         * index 0.
         */
        const val ORIGINAL_CAPACITY = 0 //撤销列表里保存的原始数据
        const val MAXIMUM_CAPACITY = 120 //恢复和撤销最大长度

        const val RESET_REDO_FLAG = 1 //重做列表的数据
        const val RESET_ALL_FLAG = 2 //撤销列表的数据
        /**
         * Equals 3, which selects both the redo list and the done list.
         */
        const val ALL_FLAG = RESET_REDO_FLAG or RESET_ALL_FLAG

    }

    val DEBUG = true
    private val listeners = mutableListOf<DataChangerListener<T>>()

    /**
     * 撤销和恢复的数据列表
     * */
    private val mDoneList = LinkedList<T>()

    /**
     * 重做列表
     * */
    private val mUndoList = LinkedList<T>()

    /**
     * 接下来需要保存的数据
     * 之前保存的数据
     * */
    protected var mCurrentData: T? = null

    fun maxSize() = MAXIMUM_CAPACITY

    fun originalSize() = ORIGINAL_CAPACITY

    val undoSize: Int get() = mDoneList.size

    val redoSize: Int get() = mUndoList.size

    fun addListener(listener: DataChangerListener<T>) {
        listeners.add(listener)
    }

    fun removeListener(listener: DataChangerListener<T>) {
        listeners.remove(listener)
    }

    private fun notifyChange(bean: T, isAdd: Boolean, fromRedoOrUndo: Boolean) {
        listeners.forEach { it.onDataChange(bean, isAdd, fromRedoOrUndo) }
    }

    /**
     * 撤销
     * */
    open fun undo(): T? {
        val actionsSize = mDoneList.size
        if (actionsSize <= originalSize()) {
            return null
        }
        DEBUG.runDebugLog {
            Log.i(TAG, "undoPath: mDoneList size = $actionsSize")
        }
        val last = mDoneList[actionsSize - 1]
        // A full redo list sheds its oldest entry, resetting it first, before the undone item is
        // appended.
        if (mUndoList.size >= maxSize()) {
            mUndoList[0].reset()
            mUndoList.removeAt(0)
        }

        mUndoList.add(last)
        mDoneList.removeAt(actionsSize - 1)
        notifyChange(last, false, true)
        return last
    }

    /**
     * 重做
     * */
    open fun redo(): T? {
        val item: T
        val actionsSize = mUndoList.size
        if (actionsSize <= 0) {
            return null
        } else {
            DEBUG.runDebugLog {
                Log.i(TAG, "reDoPath: mUndoList size = $actionsSize")
            }

            item = mUndoList[actionsSize - 1]
            // The item goes back through saveData with fromRedo=true. That may trim the done list
            // and notifies listeners with add=true and fromRedoOrUndo=true.
            saveData(item, true)
            mUndoList.removeAt(actionsSize - 1)
        }
        return item
    }

    fun canUndo() = undoSize > 0

    fun canRedo() = redoSize > 0

    open fun saveData(node: T, fromRedo:Boolean = false) {
        if (mDoneList.size >= maxSize()) {
            mDoneList[originalSize()].reset()
            mDoneList.removeAt(originalSize())
        }
        mDoneList.add(node)
        DEBUG.runDebugLog {
            Log.i(TAG, "saveData: size = ${mDoneList.size}   undo size = ${mUndoList.size}")
        }
        notifyChange(node, true, fromRedo)
    }

    /**
     * @param flag [ALL_FLAG] 撤销和恢复的都回收
     * */
    fun resetData(flag: Int) {
        // Flag 1 clears the redo list, flag 2 clears the done list, and flag 3 clears both. Each
        // entry is reset before its list is cleared.
        if ((RESET_REDO_FLAG and flag) != 0) {
            //重做列表回收
            resetDataInternal(mUndoList)
        }
        if ((RESET_ALL_FLAG and flag) != 0) {
            //撤销列表回收
            resetDataInternal(mDoneList)
        }
    }

    private fun resetDataInternal(list: MutableList<T>) {
        list.forEach { it.reset() }
        list.clear()
    }

    interface DataChangerListener<T> {
        fun onDataChange(data: T, add: Boolean, fromRedoOrUndo: Boolean)
    }
}
