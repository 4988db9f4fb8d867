package favorite

/**
 * Addresses of the works' cover pictures, built from a work's content type and id.
 */
object ComicUrls {

    private const val COVER_BASE_URL = "https://image.comicreader.example/pic/cover/"

    fun coverUrl(type: Int, id: Int): String {
        return COVER_BASE_URL + id + "_" + type + ".png"
    }
}
