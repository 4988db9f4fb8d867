/*
 * Suspending wrapper that calls the fragment's static getNextEpisode with its selectedEpisode.
 */
package com.sysato.comic.episode

class InlinePlayStatusAction(private val fragment: VideoEpisodeFragment) {
    suspend fun run() {
        VideoEpisodeFragment.getNextEpisode(fragment, fragment.selectedEpisode)
    }
}
