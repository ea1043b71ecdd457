/*
 * Defines the contract for stroke point generators: start with init, feed each new node through
 * addNode, then sample the current segment with getPoint using progress from 0 to 1.
 */
package com.transsion.tpen.data

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.PathPoint

@Keep
abstract class AbstractPointAlgorithm {

    /**
     * 设置第一个点，开始
     * */
    abstract fun init(initPoint: PathPoint)

    /**
     * 设置路径的新节点
     * */
    abstract fun addNode(node: PathPoint)

    /**
     * @param progress 从0～1
     * */
    abstract fun getPoint(progress: Float): PathPoint

}
