package router

import com.sysato.comic.activity.AudioBookActivity

/** The audio book page, which the media notification opens. */
object AudioRouter {
    @JvmStatic
    fun getAudioActivityClass(): Class<*> = AudioBookActivity::class.java
}
