package api

import android.content.Context
import app.account2.UserSession
import app.model.CacheResponse
import app.model.DataResponse
import app.model.LoadImageResult
import com.bravovio.web.HttpRequest
import com.bravovio.web.ResponseCallback
import com.bravovio.web.ServiceError
import com.bravovio.web.WebTasks
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The community's posting calls: a picture of a post, the post itself and the forms a post may
 * be filed under.
 */
object ImageUploadApi {

    /** Uploads one picture, blocking; its URL on the server comes back in the result's data. */
    @JvmStatic
    fun uploadImage(file: File): LoadImageResult? {
        val request = HttpRequest.post(RequestCodes.getApiBaseUrl() + "forum/uploadImage")
            .setBody(file.readBytes())
        UserSession.getInstance().accessToken?.let { request.addHeader("access_token", it) }
        return WebTasks.fetchSync(request, LoadImageResult::class.java) as? LoadImageResult
    }

    /** Sends a post; the callback gets a DataResponse whose data is the new post's link. */
    @JvmStatic
    fun uploadPost(title: String, content: String, forms: String?, raffle: String?, token: String?, callback: ResponseCallback) {
        val request = HttpRequest.post(RequestCodes.getApiBaseUrl() + "forum/sendPost")
            .addQuery("title", title)
            .addQuery("content", content)
            .addQuery("forms", forms)
            .addQuery("raffle", raffle)
            .addQuery("access_token", token)
        WebTasks.fetchWithCallback(request, DataResponse::class.java, callback)
    }

    /** Fetches the forms; the result (a CacheResponse, or a ServiceError) is posted on the event bus. */
    @JvmStatic
    fun fetchTags(context: Context) {
        val request = HttpRequest.get(RequestCodes.getApiBaseUrl() + "forum/getForms")
        WebTasks.fetchWithCallback(request, CacheResponse::class.java) { response ->
            val result = response.data
            EventBus.getDefault().post(if (result is CacheResponse) result else ServiceError(response.requestCode))
        }
    }
}
