/*
 * Holds share data grouped by target. Fb carries link, video, picture and story content, and
 * TikTok carries video and picture path lists. Each part is created lazily on first access.
 * Builder sets the Fb link URL on its own lazily created ShareContent.
 */
package com.bravovio.thirdparty

class ShareContent {

    val fb: Fb by lazy { Fb() }
    val tiktok: TikTok by lazy { TikTok() }

    class Builder {
        private val content: ShareContent by lazy { ShareContent() }

        fun setUrl(url: String?): Builder {
            content.fb.link.url = url
            return this
        }
    }


    /**
     * Inner classes, so each instance keeps a reference to the ShareContent that created it.
     */
    inner class Fb {
        val link: LinkContent by lazy { LinkContent() }
        val videos: VideoContent by lazy { VideoContent() }
        val pics: PicContent by lazy { PicContent() }
        val story: StoryContent by lazy { StoryContent() }

        inner class LinkContent {
            var url: String? = null
        }

        inner class VideoContent

        inner class PicContent

        inner class StoryContent {
            var caption: String? = null
            var content: String? = null
        }
    }

    inner class TikTok {
        val videos: VideoContent by lazy { VideoContent() }
        val pics: PicContent by lazy { PicContent() }

        inner class VideoContent {
            var videoPaths: ArrayList<String>? = null
        }

        inner class PicContent {
            var picPaths: ArrayList<String>? = null
        }
    }
}
