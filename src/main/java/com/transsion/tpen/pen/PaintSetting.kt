/*
 * Holds top-level pen type codes, point and area slop thresholds and a few flags; @file:JvmName
 * makes Java see them as static members of class PaintSetting.
 */
@file:JvmName("PaintSetting")

package com.transsion.tpen.pen

import com.transsion.tpen.fromDpToPx

const val PEN_TYPE_STEEL = 0
const val PEN_TYPE_PENCIL = 1
const val PEN_TYPE_WATER = 2
const val PEN_TYPE_MARK = 3
const val PEN_TYPE_MARK2 = 32
const val PEN_TYPE_MARK3 = 33
const val PEN_TYPE_PIXEL_RUBBER = 4
const val PEN_TYPE_PATH_RUBBER = 5
const val PEN_TYPE_RUBBER = 6

const val SUPPORT_SET_RUBBER = false

const val CANVAS_PAGE_HEIGHT_FACTOR = 1f
const val PEN_POINT_SLOP = 10
const val NO_COL_PEN_POINT_SLOP = 3
const val  NO_COL_STEEL_PEN_POINT_SLOP = 1

val PATH_AREA_SLOP = fromDpToPx(12F).toFloat()
val PIXEL_AREA_SLOP = fromDpToPx(10F).toFloat()
