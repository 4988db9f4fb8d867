/*
 * Suspending wrapper that runs the fragment's static getCurrentEpisode on the held fragment.
 */
package com.sysato.comic.episode

class BindEpisodeAction(private val fragment: VideoEpisodeFragment) {
    suspend fun run() {
        VideoEpisodeFragment.getCurrentEpisode(fragment)
    }
}
