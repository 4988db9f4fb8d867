/*
 * Shows a full-screen splash ad and closes itself after a remote-configured timeout, or sooner
 * when the ad reports a state change or a click. One main-thread runnable, timeoutTask, is the
 * only exit path. onCreate schedules it with a delay, and onAdShown cancels it. A state change or
 * a valid click reposts it to run at once. When it runs, it opens any stored click URL with its
 * tag and then finishes with a custom transition. onDestroy detaches the listener and cancels the
 * task.
 */
package com.sysato.comic.ad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import api.RequestCodes
import app.account2.UserSession
import app.analytics.ShareTrackerHub
import app.comic.util2.SpmReporter
import app.navigation.AppRouter
import app.session.RemoteConfigManager
import com.sysato.comic.R
import com.sysato.comic.apps.FadeInHelper
import com.bravovio.ad.AdListener
import com.bravovio.ad.AdLog
import com.bravovio.ad.AdManager
import com.bravovio.ad.AdSplashView
import extras.PageSource

class SplashAdActivity : AppCompatActivity(), PageSource {

    override fun enable(): Boolean {
        return PageSource.Defaults.enableByDefault(this)
    }

    private val handler = Handler(Looper.getMainLooper())

    private var adUrl: String? = null

    private var adTag = ""

    /**
     * Read once when the activity is constructed and passed to postDelayed, so it is taken as
     * milliseconds.
     */
    private var splashTimeout = RemoteConfigManager.getSplashAdTimeout()

    private lateinit var adSplashView: AdSplashView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdLog.logDebug("SplashAdActivity", "splashMiniTimer: $splashTimeout")
        adSplashView = AdSplashView(this)
        setContentView(adSplashView)
        adSplashView.setPosition("splash-ad")
        adSplashView.setAdKey(RequestCodes.getAdKey())
        adSplashView.setVip(UserSession.isVip() || UserSession.isAudioVip())
        // Stays hidden until onAdShown reveals it with a 500 fade, so nothing shows while the ad
        // loads.
        adSplashView.visibility = View.GONE

        adSplashView.setListener(object : AdListener {
            override fun onAdShown(adIndex: Int) {
                ShareTrackerHub.trackGenericAd(this@SplashAdActivity, "splash", AdManager.getVendorKey(adIndex), "show")
                // Once the ad is visible, the delayed timeout no longer ends the screen; only a
                // state change or a click does.
                handler.removeCallbacks(timeoutTask)
                adSplashView.visibility = View.VISIBLE
                FadeInHelper().fadeIn(adSplashView, 500)
                SpmReporter.reportExposure("splash.ad.0", Bundle())
            }

            override fun onAdStateChanged(adIndex: Int, isShow: Boolean) {
                // Removing before posting keeps a single pending copy, which runs on the next
                // main-loop pass.
                handler.removeCallbacks(timeoutTask)
                handler.post(timeoutTask)
            }

            override fun onAdReceived(adIndex: Int) {
                adSplashView.skipAd()
            }

            override fun onAdFailed(adIndex: Int, errorCode: Int) {
            }

            override fun onAdClosed(adIndex: Int) {

            }

            override fun onAdClicked(adUrl: String?) {
                // A null or empty URL is ignored, so the screen stays open and nothing is stored.
                if (!adUrl.isNullOrEmpty()) {
                    this@SplashAdActivity.adUrl = adUrl
                    adTag = SpmReporter.buildMainSpm("splash.ad.image")
                    handler.removeCallbacks(timeoutTask)
                    handler.post(timeoutTask)
                    SpmReporter.reportClick("splash.ad.image")
                }
            }
        })
        // Fallback exit: if no ad is shown within splashTimeout, the task finishes the activity.
        handler.postDelayed(timeoutTask, splashTimeout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listener stops late ad callbacks from reposting the task on a destroyed
        // activity.
        adSplashView.setListener(null)
        handler.removeCallbacks(timeoutTask)
    }

    // Opens the clicked ad, if any, and closes the splash screen.
    private val timeoutTask = object : Runnable {
        override fun run() {
            // Drops any other queued copy, such as the delayed timeout after a click, so finish
            // runs once.
            handler.removeCallbacks(this)
            if (!adUrl.isNullOrEmpty()) {
                AppRouter.openUrlWithSpmId(applicationContext, adUrl!!, if (adTag.isNotEmpty()) adTag else "")
            }
            overridePendingTransition(R.anim.b, R.anim.a)
            finish()
        }
    }

    /**
     * Empty on purpose, so back cannot close the splash before the task finishes it.
     */
    override fun onBackPressed() {
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SplashAdActivity::class.java))
        }
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("splash.0.0")
    }

    override fun getExtras(): Bundle {
        val bundle = Bundle()
        bundle.putString("type", "ad")
        return bundle
    }
}
