/*
 * Produces points on a straight line between the previous node and the newest node, interpolating
 * x, y and width linearly. addNode shifts the destination into the source. end(progress) instead
 * takes the point at progress on the current segment as the new destination, so a progress above 1
 * extends the line and a progress below 1 shortens it.
 */
package com.transsion.tpen.data

import com.transsion.tpen.data.bean.PathPoint

/**
 * 起点与终点之间线性插值
 * end时按照比例推算下一个点，作为下一段的起始点
 * */
class BezierK : AbstractPointAlgorithm() {

    val mSource = PathPoint()
    val mDestination = PathPoint()

    override fun init(initPoint: PathPoint) {
        mSource.set(initPoint)
        mDestination.set(initPoint)
    }

    override fun addNode(node: PathPoint) {
        mSource.set(mDestination)
        mDestination.set(node)
    }

    fun end(progress:Float) {
        val end = getPoint(progress)
        mSource.set(mDestination)
        mDestination.set(end)
    }

    override fun getPoint(progress: Float): PathPoint {
        val x = interpolate(mSource.x, mDestination.x, progress)
        val y = interpolate(mSource.y, mDestination.y, progress)
        val width = interpolate(mSource.width, mDestination.width, progress)
        return PathPoint(x, y, width)
    }

    private fun interpolate(w0: Float, w1: Float, t: Float): Float {
        return (w0 + (w1 - w0) * t)
    }
}
