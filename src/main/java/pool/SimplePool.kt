/*
 * Fixed-capacity LIFO pool backed by an array. release pushes onto the top and acquire pops the
 * most recently released instance. size marks the filled prefix of items.
 */
package pool

import androidx.core.util.Pools.Pool

/**
 * Simple pool implementation that holds a limited number of instances and will
 * discard anything above that limit. Not thread safe.
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    /**
     * Occupied slots: items[0 until size] hold instances, and the rest are null.
     */
    private var size = 0
    private val items: Array<Any?>
    override fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = items[lastPooledIndex] as T
            // Clearing the slot keeps the pool from retaining a handed-out object.
            items[lastPooledIndex] = null
            size--
            return instance
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // Linear identity scan, so release costs O(size). A double release throws
        // IllegalStateException.
        check(!isInPool(instance)) { "Already in the pool!" }
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        // The pool is full, so the instance is dropped and false is returned.
        return false
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    init {
        // For example, maxPoolSize 0 throws IllegalArgumentException.
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls<Any>(maxPoolSize)
    }
}
