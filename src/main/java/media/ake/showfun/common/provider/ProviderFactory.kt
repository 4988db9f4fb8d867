package media.ake.showfun.common.provider

import media.ake.showfun.provider.VideoProvider

/**
 * The providers handed to the player's list by link: each kept under its key until the list
 * takes it.
 */
object ProviderFactory {
    private val providers = mutableMapOf<String, VideoProvider>()

    fun register(provider: VideoProvider): String {
        val key = System.identityHashCode(provider).toString()
        providers[key] = provider
        return key
    }

    fun create(key: String?): VideoProvider? = key?.let { providers.remove(it) }
}
