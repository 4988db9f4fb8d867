/*
 * Builds the TikTok share bundle on click and hands it to the callback, choosing either images or
 * videos from the entry.
 */
package com.sysato.comic.menu

import com.bravovio.thirdparty.ShareBundle

internal class ShareTiktokAction(
    private val onTiktok: ((bundle: ShareBundle?) -> Unit)?,
    private val tiktok: ShareTiktok
) : () -> Unit {
    override fun invoke() {
        // Without a callback, nothing is built.
        val callback = onTiktok ?: return
        // Pictures take precedence over videos
        val bundle = when {
            !tiktok.pics.isNullOrEmpty() -> {
                ShareBundle.ShareBundleBuilder().setImageUrls(ArrayList(tiktok.pics!!.asList())).build()
            }
            !tiktok.videos.isNullOrEmpty() -> {
                ShareBundle.ShareBundleBuilder().setVideoUrls(ArrayList(tiktok.videos!!.asList())).build()
            }
            else -> null
        }
        // The callback gets null when both arrays are empty at click time.
        callback.invoke(bundle)
    }
}
