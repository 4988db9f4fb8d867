/*
 * Function object that passes each new content string to the fragment as its danmu text.
 */
package app.comic

class ContentChangeHandler(private val fragment: VideoDetailFragment) : (String) -> Unit {
    override fun invoke(content: String) = onContentChanged(content)

    fun onContentChanged(content: String) {
        fragment.setDanmuText(content)
    }
}
