/*
 * When invoked, marks the wrapped adapter's loading as finished and clears its loading-more and
 * loading-failed flags, each derived from the flag set before it.
 */
package com.sysato.comic.apps.loading

import androidx.viewpager2.adapter.FragmentStateAdapter

internal class PageWithLoadingAdapterLoadingFinish1(private val adapter: PageWithLoadingAdapter<FragmentStateAdapter>) : Function0<Unit> {

    private val enabled = true

    override fun invoke() {
        adapter.apply {
            this.isLoadingFinished = enabled
            this.isLoadingMore = !isLoadingFinished
            this.isLoadingFailed = isLoadingMore
        }
    }

}
