/*
 * A no-op result listener, usable as a default callback.
 */
@file:JvmName("IDrawDataProcessorKt")

package com.transsion.tpen.ipen

val empty: (result: Boolean) -> Unit = {}
