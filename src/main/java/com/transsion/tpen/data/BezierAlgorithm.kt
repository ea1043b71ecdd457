/*
 * Generates points on a quadratic curve between the previous node and the newest node, evaluating
 * x, y and width with the same Bernstein formula. init places all three anchors on one point, so
 * getPoint returns that point until addNode moves the segment forward. setNode replaces all three
 * anchors directly.
 */
package com.transsion.tpen.data

import com.transsion.tpen.data.bean.PathPoint

/**
 * 贝塞尔曲线
 * B(t) = (1 - t)2P0 + 2t(1 - t)P1 + t2P2, t∈[0,1]
 * P0: 起始点
 * P1: 控制点
 * P2: 终点
 * */
class BezierAlgorithm :AbstractPointAlgorithm(){

    private val mSource = PathPoint()
    private val mControl = PathPoint()
    private val mDestination = PathPoint()

    override fun init(initPoint: PathPoint) {
        mSource.set(initPoint)
        mControl.set(initPoint)
        mDestination.set(initPoint)
    }

    override fun addNode(node: PathPoint) {
        mSource.set(mDestination)
        mDestination.set(node)
        // The control point takes the source x and the destination y, and the average of the two
        // widths. For example, source (0,0,w2) and destination (10,10,w4) give the control point
        // (0,10,w3).
        mControl.set(mSource.x, mDestination.y, getMid(mSource.width, mDestination.width))
    }

    fun setNode(s: PathPoint, c: PathPoint, end: PathPoint) {
        mSource.set(s)
        mDestination.set(end)
        mControl.set(c)
    }

    override fun getPoint(progress: Float): PathPoint {
        val x = getValue(mSource.x, mControl.x, mDestination.x, progress)
        val y = getValue(mSource.y, mControl.y, mDestination.y, progress)
        val width = getValue(mSource.width, mControl.width, mDestination.width, progress)
        return PathPoint(x, y, width)
    }

    private fun getValue(start: Float,control: Float, end: Float, t: Float): Float {
        // At t=0 this gives start, and at t=1 it gives end. At t=0.5 it gives 0.25·start +
        // 0.5·control + 0.25·end.
        return ((1 - t) * (1 - t) * start + 2 * t * (1 - t) * control + t * t * end)
    }

    private fun interpolate(w0: Float, w1: Float, t: Float): Float {
        return (w0 + (w1 - w0) * t)
    }

    private fun getMid(x1: Float, x2: Float): Float {
        return ((x1 + x2) / 2.0).toFloat()
    }
}
