/*
 * Mutable stroke point with coordinates, a width and a skip flag, updated in place by set.
 */
package com.transsion.tpen.data.bean

import androidx.annotation.Keep

@Keep
public data class PathPoint(
    var x: Float = 0F,
    var y: Float = 0F,
    var width: Float = 0F,
    var skip:Boolean = false
) {
    public fun set(pathPoint: PathPoint) {
        this.apply {
            this.x = pathPoint.x
            this.y = pathPoint.y
            this.width = pathPoint.width
            this.skip = pathPoint.skip
        }
    }
    /**
     * Unlike set(PathPoint), this leaves skip unchanged, and any omitted argument resets its field
     * to 0.
     */
    public fun set(x: Float = 0F, y: Float = 0F, width: Float = 0F) {
        this.apply {
            this.x = x
            this.y = y
            this.width = width
        }
    }
}
