package app.common.core.video.uri

import android.net.Uri

/**
 * The videos a player link names, each with the episode to start from (-1: where the user left
 * it): `video_id=…&episode=…` (the app's screens), `videos=1,2,3` (a list), `video=…&episode=…`
 * (a web share link).
 */
object VideoUriParser {
    fun parse(uri: Uri?): List<Pair<String, Int>> {
        if (uri == null || uri.isOpaque) return emptyList()
        val episode = uri.getQueryParameter("episode")?.toIntOrNull() ?: -1
        val single = uri.getQueryParameter("video_id") ?: uri.getQueryParameter("video")
        if (!single.isNullOrEmpty()) return listOf(single to episode)
        return uri.getQueryParameter("videos")?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?.map { it to -1 } ?: emptyList()
    }
}
