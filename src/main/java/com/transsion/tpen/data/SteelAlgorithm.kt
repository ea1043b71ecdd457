/*
 * Generates a smoothed stroke in which each node acts as a control point and segments join at the
 * midpoints of consecutive nodes. addNode moves the previous midpoint into the source, turns the
 * previously held node into the control, and holds the new node as the next control. x and y
 * follow the quadratic curve, while width is interpolated linearly between the segment ends.
 */
package com.transsion.tpen.data

import com.transsion.tpen.data.bean.PathPoint

/**
 * Steel曲线
 * 以节点为控制点，相邻两节点的中点为终点
 * */
class SteelAlgorithm : AbstractPointAlgorithm() {

    private val mSource = PathPoint()
    private val mControl = PathPoint()
    private val mNextControl = PathPoint()
    private val mDestination = PathPoint()

    override fun init(initPoint: PathPoint) {
        mSource.set(initPoint)
        mControl.set(initPoint)
        mDestination.set(initPoint)
        mNextControl.set(initPoint)
    }

    override fun addNode(node: PathPoint) {
        mSource.set(mDestination)
        mControl.set(mNextControl)
        mNextControl.set(node)
        // The segment end is the midpoint of the two controls. For example, controls (0,0) and
        // (10,4) give the destination (5,2).
        mDestination.set(
            getMid(mControl.x, mNextControl.x),
            getMid(mControl.y, mNextControl.y),
            getMid(mControl.width, mNextControl.width)
        )
    }

    override fun getPoint(progress: Float): PathPoint {
        val x = getValue(mSource.x, mControl.x, mDestination.x, progress)
        val y = getValue(mSource.y, mControl.y, mDestination.y, progress)
        val width = interpolate(mSource.width, mDestination.width, progress)
        return PathPoint(x, y, width)
    }

    /**
     * 二次贝塞尔曲线的多项式形式
     * x = A t^2 + B t + m
     * A = d - 2 * m1 + m, B = 2 * (m1 - m)
     * */
    private fun getValue(m: Float, m1: Float, d: Float, t: Float): Float {
        // This polynomial equals the Bernstein form. At t=1 it returns d, and at t=0.5 it returns
        // 0.25·m + 0.5·m1 + 0.25·d.
        val A = d - (2 * m1) + m
        val B = 2 * (m1 - m)
        return (A * t * t + B * t + m)
    }

    private fun interpolate(w0: Float, w1: Float, t: Float): Float {
        return (w0 + (w1 - w0) * t)
    }

    private fun getMid(x1: Float, x2: Float): Float {
        return ((x1 + x2) / 2.0).toFloat()
    }
}
