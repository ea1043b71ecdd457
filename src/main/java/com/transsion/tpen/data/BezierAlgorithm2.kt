/*
 * Builds a smoothed quadratic curve. Each raw node becomes a control point, and the midpoint
 * between consecutive nodes becomes the end of a segment. addNode2 drives the curve: a node within
 * slop of the current destination on both axes only replaces the pending node and returns false.
 * Otherwise the segment moves forward, and true tells the caller a new segment is ready for
 * getPoint. Both end overloads compute a final point and pass it through addNode2 to close the
 * stroke.
 */
package com.transsion.tpen.data

import android.view.animation.PathInterpolator

import com.transsion.tpen.data.bean.PathPoint

import kotlin.math.abs
import kotlin.math.hypot

/**
 * 贝塞尔曲线
 * B(t) = (1 - t)2P0 + 2t(1 - t)P1 + t2P2, t∈[0,1]
 * P0: 起始点
 * P1: 控制点
 * P2: 终点
 * */
class BezierAlgorithm2 : AbstractPointAlgorithm() {
    val bezier: PathInterpolator = PathInterpolator(0.16f, 0.69f, 1.00f, 1.00f)

    private val mSource = PathPoint()
    private val mControl = PathPoint()
    private val mDestination = PathPoint()
    private val mNewNode = PathPoint()

    override fun init(initPoint: PathPoint) {
        mSource.set(initPoint)
        mControl.set(initPoint)
        mDestination.set(initPoint)
        mNewNode.set(initPoint)
    }

    /**
     * 不使用，节点通过 addNode2 添加
     * */
    override fun addNode(node: PathPoint) {
    }

    /**
     * Euclidean distance from the current destination to the latest node. It is recomputed on
     * every addNode2 call, including calls that return false.
     */
    var dis = 0.0
    /**
     * Slop is compared against the distance on each axis separately, in coordinate units. At 0,
     * only a node with exactly the destination's x and y is held back.
     */
    var slop: Int = 0
    fun addNode2(node: PathPoint):Boolean {
        val dx = abs(node.x - mDestination.x)
        val dy = abs(node.y - mDestination.y)
        dis = hypot(dx.toDouble(),dy.toDouble())
        if (dx <= slop && dy <= slop) {
            mNewNode.set(node)
            return false
        }
        mSource.set(mDestination)
        // The new destination is the midpoint of the pending node and the incoming node, and the
        // pending node becomes the control. For example, pending (4,0) and node (10,0) give
        // control (4,0) and destination (7,0).
        mDestination.set(getMid(node.x,mNewNode.x), getMid(node.y,mNewNode.y), getMid(node.width,mNewNode.width))
        mControl.set(mNewNode)
        mNewNode.set(node)
        return true
    }

    fun setNode(s: PathPoint, c: PathPoint, end: PathPoint) {
        mSource.set(s)
        mDestination.set(end)
        mControl.set(c)
    }

    fun end(node:PathPoint) {
        // A progress of 2 pushes past the node by the same distance again. For example,
        // destination x=5 and node x=8 give 5 + 3·2 = 11.
        val progress = 2f
        val x = interpolate(mDestination.x, node.x, progress)
        val y = interpolate(mDestination.y, node.y, progress)
        val width = interpolate(mDestination.width, node.width, progress)
        val end1 = PathPoint(x,y,width)
        addNode2(end1)
    }

    fun end(progress:Float) {
        val start = mSource

        // This extends the line from the source through the destination. Progress above 1 lands
        // beyond the destination, and progress below 1 falls short of it.
        val x = interpolate(start.x, mDestination.x, progress)
        val y = interpolate(start.y, mDestination.y, progress)
        val width = interpolate(start.width, mDestination.width, progress)

        val end = PathPoint(x, y, width)

        addNode2(end)
    }

    override fun getPoint(progress: Float): PathPoint {
        val x = getValue(mSource.x, mControl.x, mDestination.x, progress)
        val y = getValue(mSource.y, mControl.y, mDestination.y, progress)
        val width = getValue(mSource.width, mControl.width, mDestination.width, progress)
        return PathPoint(x, y, width)
    }

    private fun getValue(start: Float,control: Float, end: Float, t: Float): Float {
        return ((1 - t) * (1 - t) * start + 2 * t * (1 - t) * control + t * t * end)
    }

    private fun interpolate(w0: Float, w1: Float, t: Float): Float {
        return (w0 + (w1 - w0) * t)
    }

    private fun getMid(x1: Float, x2: Float): Float {
        return (x1 + x2) / 2.0f
    }
}
