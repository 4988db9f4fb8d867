/*
 * Screen for composing and sending a post: a SendPostFragment holds the form and the toolbar
 * action text sends it. The click handler validates the fragment's content, shows loading dialog 1
 * and posts the request through PostSender on a private EventBus. Results come back on the main
 * thread as SendPostResult or RequestError events, each filtered by request code 1001. A success
 * reports tracking and the result's action, then finishes the activity. Activity results and
 * back-press resets are passed on to the fragment.
 */
package com.bravovio.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.bravovio.action.ActionReporter;
import com.bravovio.community.CommunityManager;
import com.bravovio.community.R;
import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.utils.PostEventTracker;
import com.bravovio.community.utils.PostSender;
import com.bravovio.community.fragment.SendPostFragment;
import com.bravovio.community.models.SendPostResult;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendPostsActivity extends BaseCommunityActivity {

    private SendPostFragment sendPostFragment;
    private EventBus eventBus;
    /**
     * Read from the "user_id" extra; it is used only by the post-sent tracker.
     */
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerEventBus(eventBus);
        setToolbarTitle(R.string.community_send_posts_title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("user_id");
        }

        sendPostFragment = new SendPostFragment();
        // The fragment receives the activity's own arguments.
        addFragment(sendPostFragment, arguments);

        actionText.setVisibility(View.VISIBLE);
        actionText.setText(R.string.community_send_posts_action);
        actionText.setTextColor(getResources().getColor(R.color.home_item_intro));
        actionText.setOnClickListener(sendClickListener);
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until the fragment is attached, since the content is built from it.
            if (sendPostFragment != null && sendPostFragment.isAdded()) {
                SendPostFragment.PostContent content = sendPostFragment.buildPostContent();
                if (content == null) {
                    showToast(R.string.community_send_posts_error_empty);
                } else {
                    if (TextUtils.isEmpty(content.content)) {
                        showToast(R.string.community_send_posts_error_empty);
                        return;
                    }
                    // Bodies shorter than 5 characters get a hint instead: "abcd" (4) is refused
                    // and "abcde" (5) passes.
                    if (content.content.length() < 5) {
                        showToast(R.string.community_send_posts_hint);
                        return;
                    }
                    // Without a CommunityManager instance, the click shows no dialog, sends no
                    // request and shows no toast.
                    if (CommunityManager.getInstance() != null) {
                        showLoadingDialog(1);
                        PostSender.sendPost(eventBus, content.title, content.content, content.images, content.tagIds,
                                CommunityManager.getInstance().getToken());
                    }
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus != null) {
            unregisterEventBus(eventBus);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendPostResult(SendPostResult result) {
        // The loading dialog is dismissed for every result, including results for other request
        // codes.
        dismissLoadingDialog();
        if (result.requestCode == 1001) {
            if (result.isSuccess()) {
                showToast(R.string.community_send_posts_success);
                PostEventTracker.onPostSent(this, userId);
                ActionReporter.report(this, result.action);
                finish();
            } else {
                // A failed send shows the message carried by the result rather than a fixed
                // string.
                showMessage(result.message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError requestError) {
        // The dialog is dismissed for any error, but only code 1001 shows the failure toast.
        dismissLoadingDialog();
        if (requestError.requestCode == 1001) {
            showToast(R.string.community_send_posts_failed);
        }
    }

    @Override
    protected DialogFragment createDialogFragment(int id, Bundle args) {
        switch (id) {
            case 1:
                // Id 1 builds the progress dialog with the sending text that the click handler
                // opens.
                return createProgressDialog(id, R.string.community_send_posts_action_loading, false, null);
            default:
                return super.createDialogFragment(id, args);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sendPostFragment != null) {
            sendPostFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void resetFragment() {
        if (sendPostFragment != null) {
            sendPostFragment.handleBackPressed();
        }
    }
}
