/*
 * Holds a shared float constant equal to one half.
 */
package com.transsion.tpen.constant

const val HALF = 0.5f
