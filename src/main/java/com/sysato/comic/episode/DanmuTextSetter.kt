/*
 * Stores typed danmu text in the fragment's danmuInput field.
 */
package com.sysato.comic.episode

class DanmuTextSetter(private val fragment: VideoEpisodeFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.danmuInput = text
    }
}
