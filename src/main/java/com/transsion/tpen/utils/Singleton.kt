/*
 * Subclasses supply create(); instanceLazy builds the object once under a lock and returns the
 * same object afterwards.
 */
package com.transsion.tpen.utils

abstract class Singleton<T> {
    // 供[lazyInstance]延迟初始化时调用
    protected abstract fun create(): T

    //双重校验锁
    private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        create()
    }

    val instanceLazy get() = lazyInstance.value
}
