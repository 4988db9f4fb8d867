/*
 * Shares images or videos to TikTok through the TikTok Open SDK, behind a common third-party share
 * service interface. Construction reads the client key from app metadata, initializes the SDK and
 * registers a broadcast receiver. Each share overload first checks its target and reports onStart
 * to a ShareListenerProxy. It then picks the image list if it is non-empty, otherwise the video
 * list, and passes it to innerPicShare or innerVideoShare. Those download every URL on a
 * background coroutine, report the files, then either hand a Share.Request to the SDK or cancel.
 * Success is reported later by the receiver through the listener kept in the companion's soft
 * reference, so a share call must come before that broadcast.
 */
package com.bravovio.thirdparty.vendors

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.context.AppContext
import app.storage.MetaDataReader
import download.FileDownloader
import callback.ResultCallback
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig
import com.bravovio.router.annotation.RouterService
import com.bravovio.social.tiktok.R
import com.bravovio.thirdparty.vendors.facebook.ShareFileUtils
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyServiceBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.SoftReference

/**
 * Registered with the router as a service and kept from shrinking. The constructor context
 * supplies strings, FileProvider URIs and permission grants, while downloads and receiver
 * registration use the application from AppContext.
 */
@RouterService
@Keep
class ThirdPartyTikTok(private val context: Context) : ThirdPartyServiceBase() {

    /**
     * Created lazily on its first use in init, which only happens after the SDK initialized, so no
     * receiver exists when the key is missing or init fails.
     */
    private val ttBroadcastReceiver by lazy {
        StayInDyReceiver()
    }

    companion object {
        /**
         * Shared across all instances and overwritten by every share call that gets past its early
         * return. Being a SoftReference, the proxy can be cleared by the garbage collector, in
         * which case shareListener yields null.
         */
        var shareListenerStore: SoftReference<ShareListenerProxy>? = null

        val shareListener: ShareListenerProxy?
            get() = shareListenerStore?.get()
    }

    /**
     * Stays false unless the SDK accepted the client key; both share overloads return without any
     * callback while it is false.
     */
    private var isInit = false


    init {
        val tiktokApiKey = MetaDataReader.getMetaData(context, "TIKTOK_CLIENT_KEY")
        // A missing or empty key leaves the SDK uninitialized and only shows a toast.
        if (tiktokApiKey == null || tiktokApiKey.isEmpty()) {
            isInit = false
            ToastUtils.showShort("TIKTOK CLIENT KEY ERROR")
        } else {
            isInit = TikTokOpenApiFactory.init(TikTokOpenConfig(tiktokApiKey))

            if (isInit) {
                // From API 33 (TIRAMISU), registering a receiver for a non-system broadcast
                // requires an explicit exported flag. RECEIVER_EXPORTED lets broadcasts from other
                // apps reach StayInDyReceiver, and older releases use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    AppContext.getApplication().registerReceiver(
                        ttBroadcastReceiver,
                        IntentFilter().apply {
                            addAction("com.aweme.opensdk.action.stay.in.dy")
                        },
                        Context.RECEIVER_EXPORTED
                    )
                } else {
                    AppContext.getApplication().registerReceiver(
                        ttBroadcastReceiver,
                        IntentFilter().apply {
                            addAction("com.aweme.opensdk.action.stay.in.dy")
                        }
                    )
                }
            }
        }
    }

    /**
     * Builds a content URI through FileProvider with the authority "<packageName>.share", grants
     * read permission on it to the two listed packages, and returns it as a string. getUriForFile
     * throws IllegalArgumentException if the file lies outside the provider's configured paths.
     */
    private fun getFileUri(file: File): String {
        val shareAuthority = "${context.packageName}.share"
        val uri = FileProvider.getUriForFile(context, shareAuthority, file)
        context.grantUriPermission("com.zhiliaoapp.musically", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.grantUriPermission("com.ss.android.ugc.trill", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri.toString()
    }


    /**
     * Downloads each image URL and builds an image share request. It runs on Dispatchers.Default,
     * so all three callbacks are invoked on a background thread, after every download has finished
     * or failed.
     */
    private fun innerPicShare(
        urls: List<String>,
        onListReady: (List<File>) -> Unit,
        onRequest: (Share.Request) -> Unit,
        onCancel: () -> Unit
    ) {
        val files = mutableListOf<Pair<String, File>>()

        GlobalScope.launch(Dispatchers.Default) {
            urls.forEach {
                //下载文件
                val file = try {
                    // sync(true) makes download block this coroutine, so URLs are fetched one at a
                    // time in list order; overwrite replaces any earlier file at the same path.
                    FileDownloader.with(AppContext.getApplication())
                        .url(it)
                        .target(File(ShareFileUtils.getImageDownloadPath(it)))
                        .overwrite(true)
                        .sync(true)
                        .download()
                } catch (e: Exception) {
                    // A failed download only drops that URL; the remaining URLs are still tried.
                    null
                }
                if (file != null && file.exists()) {
                    files.add(it to file)
                    // Marks the image for deletion when the VM exits normally.
                    file.deleteOnExit()
                }
            }

            // Receives every fetched file, even when the share is cancelled right after.
            onListReady(files.map { it.second })

            // At least two images are required. With three URLs of which one fails, two paths go
            // into the ImageObject; with only one success, onCancel is called.
            if (files.isEmpty() || files.size < 2) {
                onCancel()
            } else {
                onRequest(Share.Request().apply {
                    mMediaContent = MediaContent().apply {
                        mMediaObject = ImageObject().apply {
                            mImagePaths = ArrayList(files.map { it.second.path })
                        }
                    }
                    // Names the activity class the SDK should return the share result to.
                    callerLocalEntry = "${TikTokEntryActivity::class.java.name}"
                })
            }
        }
    }

    /**
     * Same flow as innerPicShare but for videos: files go to the video download path, are not
     * marked for deletion, and a single downloaded video is enough to proceed.
     */
    private fun innerVideoShare(
        urls: List<String>,
        onListReady: (List<File>) -> Unit,
        onRequest: (Share.Request) -> Unit,
        onCancel: () -> Unit
    ) {
        val files = mutableListOf<Pair<String, File>>()

        GlobalScope.launch(Dispatchers.Default) {
            urls.forEach {
                //下载文件
                val file = try {
                    FileDownloader.with(AppContext.getApplication())
                        .url(it)
                        .target(File(ShareFileUtils.getVideoDownloadPath(it)))
                        .overwrite(true)
                        .sync(true)
                        .download()
                } catch (e: Exception) {
                    null
                }
                if (file != null && file.exists()) {
                    files.add(it to file)
                }
            }

            onListReady(files.map { it.second })

            // Only an empty result cancels; if one of two URLs fails, the remaining video is still
            // shared.
            if (files.isEmpty()) {
                onCancel()
            } else {
                onRequest(Share.Request().apply {
                    mMediaContent = MediaContent().apply {
                        mMediaObject = VideoObject().apply {
                            mVideoPaths = ArrayList(files.map { it.second.path })
                        }
                    }
                    callerLocalEntry = "${TikTokEntryActivity::class.java.name}"
                })
            }
        }
    }


    override fun getName(context: Context?): String? {
        return context?.getString(R.string.tiktok_name)
    }

    override fun getIcon(context: Context?): Int {
        return 0
    }

    /**
     * Shares from a fragment. It returns silently when the fragment is null or detached or the SDK
     * is not initialized; otherwise it reports onStart before choosing the media.
     */
    override fun share(fragment: Fragment?, bundle: ShareBundle?, callback: ResultCallback?) {

        if (fragment == null || !fragment.isAdded || !isInit) {
            return
        }

        // Stored for StayInDyReceiver; this is a separate ShareListenerProxy from the local one
        // that receives onStart, onComplete and onError below.
        shareListenerStore = SoftReference(ShareListenerProxy(callback))

        val shareListener = ShareListenerProxy(callback)

        val ttOpenApi = TikTokOpenApiFactory.create(AppContext.getApplication())

        shareListener.onStart()

        // Images win over videos: a bundle with three image URLs and two video URLs shares only
        // the images, because this block returns after handling them.
        bundle?.urls?.takeIf {
            !it.imageUrlList?.urls.isNullOrEmpty()
        }?.imageUrlList?.urls?.toList()?.let { urls ->
            if (!isInit || !ttOpenApi.isAppInstalled || !ttOpenApi.isAppSupportShare) {
                // Error code -1 is sent when TikTok is not installed or does not support sharing;
                // nothing is downloaded in that case.
                shareListener.onError(-1, context.getString(R.string.tiktok_share_unavailable))
            } else {
                // onComplete is reported just before the request goes to the SDK, so it marks the
                // hand-off rather than TikTok's confirmation, which arrives later through
                // StayInDyReceiver.
                innerPicShare(
                    urls = urls,
                    onListReady = {
                        shareListener.setPendingFiles(it)
                    },
                    onRequest = {
                        shareListener.onComplete()
                        ttOpenApi.share(it)
                    },
                    onCancel = {
                        shareListener.onError(
                            -2,
                            context.getString(R.string.tiktok_share_no_files)
                        )
                    }
                )
            }
            return
        }

        // Reached only when the image list is null or empty; if the video list is empty too, the
        // method ends after onStart with no further callback.
        bundle?.urls?.takeIf {
            !it.videoUrlList?.urls.isNullOrEmpty()
        }?.videoUrlList?.urls?.toList()?.let { urls ->
            innerVideoShare(
                urls = urls,
                onListReady = {
                    shareListener.setPendingFiles(it)
                },
                onRequest = {
                    shareListener.onComplete()
                    ttOpenApi.share(it)
                },
                onCancel = {
                    shareListener.onError(
                        -2,
                        context.getString(R.string.tiktok_share_no_files)
                    )
                }
            )
        }

        return
    }

    /**
     * Same flow as the fragment overload, but the SDK API is created from the activity's
     * application context. Every error callback also carries a bundle with SHARE_RESULT_TYPE set
     * to SERVICE_ROUTER_TIKTOK.
     */
    override fun share(activity: Activity?, bundle: ShareBundle?, callback: ResultCallback?) {
        if (activity == null || !isInit) {
            return
        }

        shareListenerStore = SoftReference(ShareListenerProxy(callback))

        val shareListener = ShareListenerProxy(callback)

        val ttOpenApi = TikTokOpenApiFactory.create(activity.applicationContext)

        shareListener.onStart()

        bundle?.urls?.takeIf {
            !it.imageUrlList?.urls.isNullOrEmpty()
        }?.imageUrlList?.urls?.toList()?.let { urls ->
            if (!isInit || !ttOpenApi.isAppInstalled || !ttOpenApi.isAppSupportShare) {
                shareListener.onError(
                    -1,
                    context.getString(R.string.tiktok_share_unavailable),
                    bundleOf("SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK")
                )
            } else {
                innerPicShare(
                    urls = urls,
                    onListReady = {
                        shareListener.setPendingFiles(it)
                    },
                    onRequest = {
                        shareListener.onComplete()
                        ttOpenApi.share(it)
                    },
                    onCancel = {
                        shareListener.onError(
                            -2,
                            context.getString(R.string.tiktok_share_no_files),
                            bundleOf("SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK")
                        )
                    }
                )
            }
            return
        }

        bundle?.urls?.takeIf {
            !it.videoUrlList?.urls.isNullOrEmpty()
        }?.videoUrlList?.urls?.toList()?.let { urls ->
            innerVideoShare(
                urls = urls,
                onListReady = {
                    shareListener.setPendingFiles(it)
                },
                onRequest = {
                    shareListener.onComplete()
                    ttOpenApi.share(it)
                },
                onCancel = {
                    shareListener.onError(
                        -2,
                        context.getString(R.string.tiktok_share_no_files),
                        bundleOf("SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK")
                    )
                }
            )
        }

        return
    }

    /**
     * Declared as an inner class so the instance's lazy property can create it; it reads the
     * listener only through the companion.
     */
    inner class StayInDyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Checks the action again, since onReceive gets whatever intent is delivered to it.
            if ("com.aweme.opensdk.action.stay.in.dy" == intent?.action) {
                context?.let {
                    // The success message is loaded from the broadcast's context. notifySuccess is
                    // skipped when no share has stored a listener yet or the soft reference was
                    // cleared.
                    shareListener?.notifySuccess(
                        it.getString(R.string.tiktok_share_success),
                        bundleOf("SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK")
                    )
                }
            }
        }
    }
}
