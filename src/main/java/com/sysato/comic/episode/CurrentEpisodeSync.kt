/*
 * Fetches the current episode from the fragment's playerProvider into a shared ref, then sets that
 * episode's start position from the comic's saved play record. The ref is written before any early
 * return, so the caller still sees the fetched episode when videoInfo or playerInfo is missing.
 */
package com.sysato.comic.episode

import com.sysato.comic.models.ComicDetailEpisodesResult.ComicEpisode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import records.PlayRecords

class CurrentEpisodeSync(
    private val ref: Ref.ObjectRef<ComicEpisode?>,
    private val fragment: VideoEpisodeFragment
) {
    suspend fun run(scope: CoroutineScope) {
        ref.element = fragment.playerProvider?.invoke()
        val comic = fragment.videoInfo ?: return
        val episode = ref.element ?: return
        val info = episode.playerInfo ?: return
        // The record's episodeIndex is compared plus one, so a record with episodeIndex 2 resumes
        // only episode index 3; any other episode starts at 0.
        val record = PlayRecords.findRecord(comic.id(), -1)
        // Resume only if the saved record belongs to this episode
        info.currentPos = if (record != null && episode.index == record.episodeIndex + 1) record.position else 0
    }
}
