package app.common.core.fetch

import android.net.Uri
import app.common.core.video.fetch.param.EpisodeParams
import app.common.core.video.fetch.param.VideoListParams
import media.ake.showfun.common.provider.ProviderFactory
import media.ake.showfun.video.list.provider.ListVideoProvider
import media.ake.showfun.video.list.provider.SingleVideoProvider

/**
 * Hands loaded videos to the player's list: keeps a provider of them under a key and gives the
 * link with that key (`provider_hash_key`), which the list's fragment opens.
 */
object VideoFetchFactory {
    fun buildUrl(url: String, params: VideoListParams): String =
        withKey(url, ProviderFactory.register(ListVideoProvider(params.videos)))

    fun buildUrl(url: String, params: EpisodeParams): String =
        withKey(url, ProviderFactory.register(SingleVideoProvider(params.video.first, params.video.second)))

    private fun withKey(url: String, key: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter("provider_hash_key", key).build().toString()
}
