/*
 * When invoked, sets the wrapped adapter to loading more and clears its finished and failed flags,
 * each derived from the flag set before it.
 */
package com.sysato.comic.apps.loading

import androidx.viewpager2.adapter.FragmentStateAdapter

internal class PageWithLoadingAdapterLoadingMore1(private val adapter: PageWithLoadingAdapter<FragmentStateAdapter>) : Function0<Unit> {

    private val enabled = true

    override fun invoke() {
        adapter.apply {
            this.isLoadingMore = enabled
            this.isLoadingFinished = !isLoadingMore
            this.isLoadingFailed = isLoadingFinished
        }
    }
}
