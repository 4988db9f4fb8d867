/*
 * Turns a Facebook-story entry into a click action that shares its sticker and background images.
 */
package com.sysato.comic.menu

import com.bravovio.thirdparty.ShareBundle

internal class ShareFbStoryAction(
    private val onFbStory: ((bundle: ShareBundle) -> Unit)?,
    private val fbStory: ShareFb
) : () -> Unit {
    override fun invoke() {
        // Both URLs are asserted non-null.
        onFbStory?.invoke(
            ShareBundle
                .ShareBundleBuilder()
                .setImages(fbStory.stickerUrl!!, fbStory.backgroundUrl!!)
                .build()
        )
    }
}
