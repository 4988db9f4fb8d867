/*
 * Receives the TikTok SDK's callback intents and reports share results. It sends them to the
 * listener held in ThirdPartyTikTok.shareListener, with each report tagged SERVICE_ROUTER_TIKTOK.
 * onCreate obtains the API lazily and hands the intent to it, and the SDK then answers through
 * this class's handler methods. Failures use code -3 and a localized message.
 */
package com.bravovio.thirdparty.vendors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.storage.MetaDataReader
import callback.ResultCallback
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig
import com.bytedance.sdk.open.tiktok.api.TiktokOpenApi
import com.bravovio.social.tiktok.R
import com.bravovio.thirdparty.vendors.facebook.ShareFileUtils

class TikTokEntryActivity : Activity(), IApiEventHandler {

    /**
     * The first attempt calls create directly. If that throws, TIKTOK_CLIENT_KEY is read from
     * meta-data, and init is tried with it before create runs again. A missing key or a false
     * result from init yields null.
     */
    private val apiLazy: Lazy<TiktokOpenApi?> = lazy {
        try {
            TikTokOpenApiFactory.create(this)
        } catch (e: Exception) {
            val clientKey = MetaDataReader.getMetaData(applicationContext, "TIKTOK_CLIENT_KEY")
            if (!clientKey.isNullOrEmpty()) {
                if (TikTokOpenApiFactory.init(TikTokOpenConfig(clientKey))) {
                    TikTokOpenApiFactory.create(this)
                } else {
                    null
                }
            } else {
                // A toast appears only when the key is missing. A failed init returns null without
                // one.
                ToastUtils.showShort("TIKTOK CLIENT KEY ERROR")
                null
            }
        }
    }

    private fun getShareListener(): ResultCallback? {
        // The listener is read afresh on each call, so whatever ThirdPartyTikTok holds at that
        // moment receives the result.
        return ThirdPartyTikTok.shareListener
    }

    private fun getApi(): TiktokOpenApi? {
        return apiLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no API the intent cannot be handled, so it is reported as an error intent.
        val api = getApi()
        if (api == null) {
            onErrorIntent(intent)
            return
        }
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        /*nothing*/
    }

    override fun onErrorIntent(intent: Intent?) {
        // The error goes to the listener before the activity finishes.
        getShareListener()?.onError(
            -3,
            getString(R.string.tiktok_share_failed),
            bundleOf("SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK")
        )
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // Shared files are cleared for every response, even responses that are not share results.
        ShareFileUtils.clearShare()
        // 4: 分享结果
        if (resp.type == 4) {
            val shareResp = resp as Share.Response
            // Zero means success. Otherwise the SDK's error code and message are added to the
            // error bundle.
            if (shareResp.errorCode == 0) {
                getShareListener()?.onSuccess(
                    getString(R.string.tiktok_share_success),
                    bundleOf("SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK")
                )
            } else {
                getShareListener()?.onError(
                    -3,
                    getString(R.string.tiktok_share_failed),
                    bundleOf(
                        "SHARE_RESULT_TYPE" to "SERVICE_ROUTER_TIKTOK",
                        "SHARE_RESULT_CODE" to shareResp.errorCode,
                        "SHARE_RESULT_MSG" to shareResp.errorMsg,
                    )
                )
            }

            // Finishing happens only for share responses, so a response of any other type leaves
            // the activity open.
            finish()
        }
    }
}
