/*
 * Lets an implementer expose create() through a property, with no caching.
 */
package com.transsion.tpen.utils

interface SingletonInterface<T> {
    // 1.创建实例的逻辑
    fun create(): T

    // 2.外部通过getInstance获取实例，每次都调用create()
    val instance get() = create()
}
