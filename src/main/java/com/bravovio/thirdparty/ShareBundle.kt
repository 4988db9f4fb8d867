/*
 * Holds share data as nested, lazily created parts: text, sticker and background image URLs, and a
 * video or image URL list. Callers can only obtain one through ShareBundleBuilder, which creates a
 * single bundle on first use and writes every setter into it. build() returns that same object, so
 * setters called after build() still change it. setVideoUrls and setImageUrls each null the other
 * list, so only the list set last survives.
 */
package com.bravovio.thirdparty

/**
 * The private constructor leaves the nested builder as the only way to create an instance.
 */
class ShareBundle private constructor() {
  val content: ShareContent by lazy { ShareContent() }

  val urls: ShareUrls by lazy { ShareUrls() }

  inner class ShareContent {
    val text: ShareText by lazy { ShareText() }

    private val file: Lazy<ShareFile> = lazy { ShareFile() }

    private val media: Lazy<ShareMedia> = lazy { ShareMedia() }

    val images: ShareImages by lazy { ShareImages() }

    inner class ShareText {
      var text: String? = null
    }

    inner class ShareFile

    inner class ShareMedia

    inner class ShareImages {
      var backgroundUrl: String? = null

      var stickerUrl: String? = null
    }
  }

  inner class ShareUrls {
    val videoUrlList: VideoUrlList by lazy { VideoUrlList() }

    val imageUrlList: ImageUrlList by lazy { ImageUrlList() }

    inner class ImageUrlList {
      var urls: ArrayList<String>? = null
    }

    inner class VideoUrlList {
      var urls: ArrayList<String>? = null
    }
  }

  class ShareBundleBuilder {
    private val bundle: Lazy<ShareBundle> = lazy { ShareBundle() }

    private fun getBundle() = bundle.value

    /**
     * Calling build() again returns the same instance, not a copy.
     */
    fun build() = getBundle()

    fun setText(text: String?): ShareBundleBuilder {
      getBundle().content.text.text = text
      return this
    }

    fun setImages(stickerUrl: String, backgroundUrl: String): ShareBundleBuilder {
      getBundle().content.images.stickerUrl = stickerUrl
      getBundle().content.images.backgroundUrl = backgroundUrl
      return this
    }

    /**
     * Clearing the image list keeps video and image URLs exclusive. For example, setImageUrls(a)
     * followed by setVideoUrls(b) leaves images null and videos equal to b.
     */
    fun setVideoUrls(urls: ArrayList<String>): ShareBundleBuilder {
      getBundle().urls.videoUrlList.urls = urls
      getBundle().urls.imageUrlList.urls = null
      return this
    }

    fun setImageUrls(urls: ArrayList<String>): ShareBundleBuilder {
      getBundle().urls.imageUrlList.urls = urls
      getBundle().urls.videoUrlList.urls = null
      return this
    }
  }
}
