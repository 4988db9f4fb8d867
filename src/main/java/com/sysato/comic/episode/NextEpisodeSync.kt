/*
 * Resolves a given episode through the fragment's episodeResolver into a shared ref. It then sets
 * the resolved episode's start position from the comic's saved play record, or to 0 when there is
 * no record or the record belongs to another index. It works the same way as CurrentEpisodeSync,
 * but the episode is passed in.
 */
package com.sysato.comic.episode

import com.sysato.comic.models.ComicDetailEpisodesResult.ComicEpisode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import records.PlayRecords

class NextEpisodeSync(
    private val ref: Ref.ObjectRef<ComicEpisode?>,
    private val fragment: VideoEpisodeFragment,
    private val episode: ComicEpisode
) {
    suspend fun run(scope: CoroutineScope) {
        // Assigned before the null checks, so the ref holds the resolver's result, even null, when
        // later steps return early.
        ref.element = fragment.episodeResolver?.invoke(episode)
        val comic = fragment.videoInfo ?: return
        val target = ref.element ?: return
        val info = target.playerInfo ?: return
        val record = PlayRecords.findRecord(comic.id(), -1)
        // Resume only if the saved record belongs to this episode
        info.currentPos = if (record != null && target.index == record.episodeIndex + 1) record.position else 0
    }
}
