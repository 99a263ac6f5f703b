/*
 * Groups subscriptions by owner in a WeakHashMap, so an owner's entry can be dropped once nothing
 * else refers to the owner.
 */
package com.fennovo.radio.util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.WeakHashMap

/**
 * Keeps each owner's subscriptions together; an owner that is gone no longer holds them.
 */
object DisposableManager {
    private val disposables = WeakHashMap<Any, CompositeDisposable>()

    /**
     * Synchronized because WeakHashMap is not thread-safe and subscriptions may be added from
     * several threads.
     */
    @Synchronized
    fun add(owner: Any, disposable: Disposable) {
        disposables.getOrPut(owner) { CompositeDisposable() }.add(disposable)
    }
}
