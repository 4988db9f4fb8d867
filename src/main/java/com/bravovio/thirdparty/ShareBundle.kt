package com.bravovio.thirdparty

/**
 * Built only through ShareBundleBuilder. The private constructor keeps other code from making one.
 */
class ShareBundle private constructor() {
  /**
   * Each section is created on first access and then reused.
   */
  private val content: Lazy<ShareContent> = lazy { ShareContent() }

  private val urls: Lazy<ShareUrls> = lazy { ShareUrls() }

  inner class ShareContent {
    private val text: Lazy<ShareText> = lazy { ShareText() }

    private val file: Lazy<ShareFile> = lazy { ShareFile() }

    private val media: Lazy<ShareMedia> = lazy { ShareMedia() }

    private val images: Lazy<ShareImages> = lazy { ShareImages() }

    fun getText() = text.value

    fun getImages() = images.value

    inner class ShareText {
      private var text: String? = null

      fun getText() = text

      fun setText(text: String?) {
        this.text = text
      }
    }

    inner class ShareFile

    inner class ShareMedia

    inner class ShareImages {
      private var backgroundUrl: String? = null

      private var stickerUrl: String? = null

      fun getBackgroundUrl() = backgroundUrl

      fun getStickerUrl() = stickerUrl

      fun setBackgroundUrl(backgroundUrl: String?) {
        this.backgroundUrl = backgroundUrl
      }

      fun setStickerUrl(stickerUrl: String?) {
        this.stickerUrl = stickerUrl
      }
    }
  }

  inner class ShareUrls {
    private val videoUrls: Lazy<VideoUrlList> = lazy { VideoUrlList() }

    private val imageUrls: Lazy<ImageUrlList> = lazy { ImageUrlList() }

    fun getImageUrlList() = imageUrls.value

    fun getVideoUrlList() = videoUrls.value

    inner class ImageUrlList {
      private var urls: ArrayList<String>? = null

      fun getUrls() = urls

      fun setUrls(urls: ArrayList<String>?) {
        this.urls = urls
      }
    }

    inner class VideoUrlList {
      private var urls: ArrayList<String>? = null

      fun getUrls() = urls

      fun setUrls(urls: ArrayList<String>?) {
        this.urls = urls
      }
    }
  }

  fun getContent() = content.value

  fun getUrls() = urls.value

  class ShareBundleBuilder {
    /**
     * One bundle per builder: build() returns the same instance each time. Setters called after
     * build() change bundles already handed out.
     */
    private val bundle: Lazy<ShareBundle> = lazy { ShareBundle() }

    private fun getBundle() = bundle.value

    fun build() = getBundle()

    fun setText(text: String?): ShareBundleBuilder {
      getBundle().getContent().getText().setText(text)
      return this
    }

    /**
     * Sets both image URLs together. Neither parameter accepts null, unlike setText.
     */
    fun setImages(stickerUrl: String, backgroundUrl: String): ShareBundleBuilder {
      getBundle().getContent().getImages().setStickerUrl(stickerUrl)
      getBundle().getContent().getImages().setBackgroundUrl(backgroundUrl)
      return this
    }

    /**
     * Video and image URL lists are exclusive: setting one clears the other, so the last call
     * wins.
     */
    fun setVideoUrls(urls: ArrayList<String>): ShareBundleBuilder {
      getBundle().getUrls().getVideoUrlList().setUrls(urls)
      getBundle().getUrls().getImageUrlList().setUrls(null)
      return this
    }

    fun setImageUrls(urls: ArrayList<String>): ShareBundleBuilder {
      getBundle().getUrls().getImageUrlList().setUrls(urls)
      getBundle().getUrls().getVideoUrlList().setUrls(null)
      return this
    }
  }
}
