/*
 * Read-aloud event kinds: playback commands, progress, and delayed next-chapter playback.
 */
package com.sysato.comic.apps.book.event

enum class ReadAloudType {
    START, STOP, NEXT, PREV, PROGRESS, PLAY_NEXT_CHAPTER_DELAY
}
