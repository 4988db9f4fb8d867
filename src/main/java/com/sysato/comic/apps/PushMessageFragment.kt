/*
 * Base fragment that shows in-app push messages in a PushMessageFrameLayout from its view and
 * reacts to clicks and closes on them. onViewCreated runs initViews, which must happen before
 * onResume or onHiddenChanged touch the lateinit layout. Resuming or becoming unhidden loads
 * messages of getPushType(); hiding removes the current message from PushMessageManager's list.
 * The click and close handlers report an SPM event, dismiss the message, then either route to its
 * click URL or schedule the next push.
 */
package com.sysato.comic.apps

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import app.comic.util2.SpmReporter
import app.navigate.Navigator
import app.navigation2.RouteLauncher
import app.notice.ApiResponse
import app.push.PushClickListener
import app.push.PushCloseListener
import app.push.PushMessageManager
import com.sysato.comic.base.ui.R
import com.sysato.comic.push.layout.PushMessageFrameLayout

open class PushMessageFragment : Fragment() {
    private var visible = true
    /**
     * Both listeners capture this fragment and are handed to the layout in initViews.
     */
    private var clickListener : PushClickListener? = PushClickListener { item ->
        onPushClicked(this@PushMessageFragment, item)
    }
    private val closeListener : PushCloseListener? = PushCloseListener { item ->
        onPushClosed(this@PushMessageFragment, item)
    }
    private lateinit var pushLayout: PushMessageFrameLayout

    /**
     * 根据[PushMessageManager.getCurrentPushMessage]是否来判断是否消失
     */
    private fun dismissPush() {
        if (!visible) return
        // If the layout currently shows no message, nothing is removed.
        val item = PushMessageManager.getCurrentPushMessage(pushLayout)
        item?.let {
            PushMessageManager.removeFromMessageList(item.id)
        }
    }

    /**
     * 继续消失的Push
     */
    private fun showPush() {
        if (!visible) return
        PushMessageManager.loadPushMessages(requireContext(), getPushType(),
            pushLayout
        )
    }

    /**
     * 默认是 all，其他展示的地方都需要传值
     */
    protected open fun getPushType() : String = "all"

    /**
     * The root view must contain push_message_layout, otherwise the lateinit assignment fails.
     */
    protected fun initViews(rootView : View) {
        pushLayout = rootView.findViewById(R.id.push_message_layout)
        pushLayout.setClickListener(clickListener)
        pushLayout.setCloseListener(closeListener)
    }

    /**
     * Fragments switched by show/hide do not get onResume, so visibility changes load or remove
     * messages here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showPush()
        } else {
            dismissPush()
        }
    }

    /**
     * Loads on every resume, so returning to the screen fetches messages again.
     */
    override fun onResume() {
        super.onResume()
        showPush()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    companion object {
        /**
         *  Push 点击事件
         */
        private fun onPushClicked(fragment: PushMessageFragment, item: ApiResponse.MessageItem) {
            val spm = "inner_push.item.0"
            SpmReporter.reportClick(spm, null)

            // The message is dismissed before any navigation, using the same layout it was shown
            // in.
            PushMessageManager.dismissPushMessage(
                fragment.requireContext(),
                fragment.pushLayout,
                item.id
            )
            // Routing needs a non-empty URL, but Navigator is told about the click either way,
            // even with an empty one.
            if (!TextUtils.isEmpty(item.clickUrl)) {
                RouteLauncher.launchRoute(fragment.requireContext(), item.clickUrl, SpmReporter.buildMainSpm(spm))
            }
            Navigator.onInnerPushClick(fragment.requireContext(), item.clickUrl)
        }

        /**
         *  Push 展示后有关闭按钮，关闭后再次拉取
         */
        private fun onPushClosed(fragment: PushMessageFragment, item: ApiResponse.MessageItem) {
            SpmReporter.reportClick("inner_push.close.0", null)
            PushMessageManager.dismissPushMessage(
                fragment.requireContext(),
                fragment.pushLayout,
                item.id
            )
            /**
             * 关闭后再次拉取推送
             */
            fragment.getPushType().let {
                // The next push is scheduled for the same type and layout, so closing one message
                // lets another take its place.
                PushMessageManager.scheduleNextPush(
                    fragment.requireContext(),
                    it,
                    fragment.pushLayout
                )
            }
            Navigator.onInnerPushClose(fragment.requireContext())
        }
    }
}
