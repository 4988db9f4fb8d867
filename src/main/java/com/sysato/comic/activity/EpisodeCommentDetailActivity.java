/*
 * Shows one comment and its replies as a paged list, with a bottom editor for posting replies.
 * Pages come from CommentApi.listComments into requestCallback, which appends rows to
 * CommentAdapter and advances its page counter; the scroll listener asks for the next page once
 * the list reaches its end. Reply-target fields (mode, targetId, targetUserId, replyPosition,
 * replyNickname, content) are set by the reply click listeners and read by the send listener and
 * later by appendReply. Posting, liking and deleting go out through CommentApi or CommentActions
 * with the inherited helper, and their outcomes come back as SimpleResult or ServiceError events
 * on the main thread. Those handlers dismiss the loading dialog, set activity results, reload or
 * patch rows, or queue failed requests.
 */
package com.sysato.comic.activity;

import app.account2.UserSession;
import app.activity.BaseToolbarActivity;
import app.args.ActivityExtras;
import app.auth.AppConfig;
import app.comic.util2.CommentActions;
import app.comic.util2.SpmReporter;
import app.comic.util2.UnfinishedRequestQueue;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.LoadingViewHolder;
import app.comic.viewholder.TextViewHolder;
import app.api2.CommentApi;
import app.comment.CommentNavigator;
import model.CommentModel;
import app.dialog4.BlockReportDialog;
import app.dialog4.CancelableDialogFragment;
import app.dialog4.ConfirmDialog;
import app.font.LanguageUtils;
import app.home.model.SimpleResult;
import com.sysato.comic.page.lifecycle.PageObserver;
import app.user.UserPrefs;
import api.RequestCodes;
import comment.view.CommentItemContainer;
import extras.PageSource;
import view.FrameAnimationView;

import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.layouts.LoadingView;
import com.bravovio.emojikeyboard.ui.widget.EmoticonsEditText;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ServiceError;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.comment.R;

/**
 * Also a PageSource: getSpmId, getExtras and enable supply the page id, the comment id bundle and
 * an always-on flag for whatever consumes page sources.
 */
public class EpisodeCommentDetailActivity extends BaseToolbarActivity implements PageSource {

    private CommentEditView commentEditView;
    private EmoticonsEditText editView;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    /**
     * Stays -1 when neither launch extra holds an id; onCreate then finishes at once, so every
     * listener below may assume a non-negative id.
     */
    private int commentId = -1;
    /**
     * Id of the logged-in user from UserPrefs, re-read by refreshUserId; moreMenuClickListener
     * only opens its menu when a view's id equals this value.
     */
    private int userId = -1;
    /**
     * Checks run in a fixed order: keyboard hidden, network, login, then non-blank text. Mode 1
     * posts a reply to comment targetId; mode 2 replies to a reply's author and also passes
     * replyPosition, the row whose replies appendReply extends once the post succeeds.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(editView);
            if (AppConfig.networkAvailable) {
                if (UserSession.hasAccessToken()) {
                    // Kept in a field because the editor is cleared right after posting;
                    // appendReply later builds the local reply from this copy.
                    content = editView.getText().toString();
                    if (!TextUtils.isEmpty(content) && !isAllSpaces(content)) {
                        // Opens the non-cancelable dialog built by createDialogFragment; it stays
                        // up until a post result or post error event dismisses it.
                        showDialog("show_loading");
                        if (mode == 1) {
                            CommentApi.postCommentReply(targetId, content, helper);
                        } else {
                            CommentApi.postReply(targetId, targetUserId, content, helper, replyPosition);
                        }
                        editView.setText("");
                    } else {
                        ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_content_empty));
                    }
                } else {
                    showLoginPrompt();
                }
            } else {
                ToastUtils.showShort(getString(com.sysato.comic.base.ui.R.string.network_unavailable));
            }
        }
    };
    /**
     * 1 replies to comment targetId, 2 replies to a reply's author; onCreate starts in mode 1 with
     * targetId set to the page's comment id.
     */
    private int mode;
    /**
     * In mode 2 this is still the id of the comment row that owns the reply, not the reply itself.
     */
    private int targetId;
    private String content;
    private int replyPosition;
    private int targetUserId;
    private String replyNickname;
    /**
     * The launching intent, handed back with result codes 1019 after a like and 1018 when the main
     * comment is deleted.
     */
    private Intent resultIntent;
    /**
     * Handles every list response. A success with a non-null items array sets hasMore to whether
     * the array is non-empty, stores the server's page plus one as the next page, and appends the
     * rows. For example, page 0 with 20 items gives hasMore true, next page 1 and 20 rows. A null
     * items array, a non-success status or a non-CommentModel response all end the same way: an
     * EMPTY row while nothing has loaded yet (page 0), otherwise the tap-to-load MORE footer.
     */
    private final ResponseCallback requestCallback = new ResponseCallback() {

        @Override
        public void onResponse(WebResponse response) {
            // Cleared first, on every path, so the scroll listener can ask for the next page
            // again.
            loadingInProgress = false;
            Object data = response != null ? response.data : null;
            if (data instanceof CommentModel) {
                CommentModel listModel = (CommentModel) data;
                if ("success".equals(listModel.status)) {
                    if (listModel.items != null) {
                        // An empty array is the only signal that stops paging; the page counter
                        // still advances for it.
                        commentAdapter.setHasMore(listModel.items.length != 0);
                        commentAdapter.setPage(listModel.page + 1);
                        commentAdapter.appendItems(new ArrayList<>(Arrays.asList(listModel.items)));
                        return;
                    }
                    if (commentAdapter.getPage() == 0) {
                        commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_EMPTY);
                        return;
                    }
                    commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_MORE);
                    return;
                }
                if (commentAdapter.getPage() == 0) {
                    commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_EMPTY);
                    return;
                }
                commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_MORE);
                return;
            }
            if (commentAdapter.getPage() == 0) {
                commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_EMPTY);
                return;
            }
            commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_MORE);
        }

    };
    /**
     * Drives paging and the toolbar shadow from scroll events.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // loadingInProgress stops the many scroll callbacks during one fling from sending
            // duplicate requests for the same page; hasMore stops requests after an empty page.
            if (!loadingInProgress && isScrolledToBottom(recyclerView) && commentAdapter.hasMore()) {
                requestMoreComments(commentId, commentAdapter.getPage());
            }
            // canScrollVertically(-1) is true once the list has content above the visible area, so
            // the toolbar is raised only while scrolled away from the top.
            if (EpisodeCommentDetailActivity.this.recyclerView.canScrollVertically(-1)) {
                elevateToolbar();
            } else {
                resetToolbarElevation();
            }
        }

    };
    /**
     * Set only by requestMoreComments and cleared only in requestCallback; first-page loads
     * through requestComments leave it unchanged.
     */
    private boolean loadingInProgress;
    private View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Profiles open only where LanguageUtils.helper allows it. The tag must be an
            // Integer user id.
            if (LanguageUtils.helper.canOpenProfile()) {
                final Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int userId = (int) tag;
                    CommentNavigator.openUserProfile(EpisodeCommentDetailActivity.this, userId);
                }
            }
        }

    };
    /**
     * Set as the click listener of every comment row, so tapping a row closes the keyboard.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(editView);
        }

    };
    // Expands the replies of the comment at the clicked position
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is taken as the row position; View.NO_ID is -1, so views
            // without an id are ignored.
            int position = v.getId();
            if (position > -1) {
                commentAdapter.setReplyExpanded(position, true);
                commentAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Likes are one-way here: already-liked and deleted items are refused, and the row's flag and
     * count change locally before the request returns. Failed upvotes come back as events and are
     * queued with kind 2.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserSession.hasAccessToken()) {
                showLoginPrompt();
                return;
            }
            final Object tag = v.getTag();
            if (tag != null) {
                // The tag is the row position placed by setLikeTag in bind.
                final int position = (int) tag;
                // getItemAt returns null for positions at or past the adapter's loaded count,
                // which ends the click here.
                final CommentModel.OptionItem optionItem = (CommentModel.OptionItem) commentAdapter.getItemAt(position);
                if (optionItem == null)
                    return;
                if (optionItem.isLike == 1)
                    return;
                if (optionItem.isDeleted()) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_deleted));
                    return;
                }
                // Only types 1 and 2 mark the result with 1019 at click time; success events also
                // set 1019 later.
                if (optionItem.type == 1 || optionItem.type == 2) {
                    setResult(1019, resultIntent);
                }
                ((CommentModel.OptionItem) commentAdapter.getItems().get(position)).isLike = 1;
                ((CommentModel.OptionItem) commentAdapter.getItems().get(position)).likeCount++;
                commentAdapter.notifyDataSetChanged();
                CommentActions.upvoteComment(optionItem.type, optionItem.id, helper, position);
            }
        }
    };
    /**
     * A type 1 item is the main comment: the reply goes to it in mode 1 with the default hint. Any
     * other item switches to mode 2, addressed to that item's author, with the row position taken
     * from the reply_position_tag tag.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag(R.id.reply_item_tag);
            if (tag != null) {
                CommentModel.OptionItem optionItem = (CommentModel.OptionItem) tag;
                if (optionItem.type == 1) {
                    editView.setHint(com.bravovio.comic.base.res.R.string.comment_reply_hint);
                    mode = 1;
                    targetId = optionItem.id;
                } else {
                    final Object tag2 = v.getTag(R.id.reply_position_tag);
                    // Only this branch reads the position tag, so items of type 1 need not carry
                    // one.
                    replyPosition = (int) tag2;
                    editView.setHint(getString(com.bravovio.comic.base.res.R.string.comment_reply_to_hint, optionItem.nickname));
                    mode = 2;
                    targetId = optionItem.id;
                    targetUserId = optionItem.userId;
                    replyNickname = optionItem.nickname;

                }
                KeyboardUtils.showSoftInput(editView);
            }
        }

    };
    /**
     * Fires on a reply line inside a row; both tags must be present. The reply becomes the
     * addressee, while targetId is the id of the comment row at replyPosition that holds the
     * reply.
     */
    private View.OnClickListener replyToReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag(R.id.reply_item_tag);
            final Object tag2 = v.getTag(R.id.reply_position_tag);
            if (tag != null && tag2 != null) {
                CommentModel.ReplyModel replyModel = (CommentModel.ReplyModel) tag;
                replyPosition = (int) tag2;
                editView.setHint(getString(com.bravovio.comic.base.res.R.string.comment_reply_to_hint, replyModel.nickname));
                mode = 2;
                targetId = ((CommentModel.OptionItem) commentAdapter.getItems().get(replyPosition)).id;
                targetUserId = replyModel.userId;
                replyNickname = replyModel.nickname;
                KeyboardUtils.showSoftInput(editView);
            }
        }
    };
    /**
     * Opens a dialog with two actions for the tagged item. Blocking needs a login and a
     * confirmation, then calls CommentApi.loadUserProfile with the item's user id and reads the
     * response as a SimpleResult. Reporting opens the report page for the item id.
     */
    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CommentModel.OptionItem item = (CommentModel.OptionItem) v.getTag();
            BlockReportDialog.Companion.create(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!UserSession.hasAccessToken()) {
                                showLoginPrompt();
                            } else {
                                ConfirmDialog.Companion.newInstance(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommentApi.loadUserProfile(item.userId, new ResponseCallback() {
                                            @Override
                                            public void onResponse(WebResponse response) {
                                                // A null payload counts as a failed block.
                                                if (response.data != null) {
                                                    SimpleResult result = (SimpleResult) response.data;
                                                    if (result.isSuccess()) {
                                                        ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_success);
                                                        // The list is rebuilt from page 0 after a block; the
                                                        // LOADING footer makes the empty list show the
                                                        // full-size loading row meanwhile.
                                                        commentAdapter.clearItems();
                                                        commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_LOADING);
                                                        requestComments(commentId, 0);
                                                    } else {
                                                        ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_failed);
                                                    }
                                                } else {
                                                    ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_failed);
                                                }
                                            }
                                        });
                                    }
                                }).show(getSupportFragmentManager(), "block_confirm");
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentNavigator.reportComment(EpisodeCommentDetailActivity.this, String.valueOf(item.id));
                        }
                    }
            ).show(getSupportFragmentManager(), "comment_more_action");
        }

    };
    /**
     * Acts only when the clicked view's id equals the current user id and both the item and
     * position tags are present. Deleting a type 1 item sends the delete, returns 1018 and closes
     * the page. Any other item is deleted on the server and removed locally at once.
     */
    private View.OnClickListener moreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();
            if (userId == id) {
                final Object tag = view.getTag(R.id.option_item_tag);
                if (tag != null) {
                    final CommentModel.OptionItem option = (CommentModel.OptionItem) tag;
                    final Object tag2 = view.getTag(R.id.option_position_tag);
                    if (tag2 != null) {
                        final PopupMenu popup = new PopupMenu(EpisodeCommentDetailActivity.this, view);
                        final int position = (int) tag2;
                        popup.getMenuInflater().inflate(R.menu.comment_option_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.menu_delete) {
                                    if (option.type == 1) {
                                        CommentActions.deleteComment(option.type, option.id, helper, position);
                                        setResult(1018, resultIntent);
                                        finish();
                                    } else {

                                        CommentActions.deleteComment(option.type, option.id, helper, position);
                                        // Removal shifts later rows up by one, so expansion state
                                        // is re-keyed next and the first row's reply count is
                                        // lowered to match.
                                        commentAdapter.getItems().remove(position);
                                        // Example: rows 2 and 5 expanded, row 3 removed; row 2
                                        // keeps its state and row 5's state moves to key 4.
                                        commentAdapter.removeReplyExpandedAt(position);
                                        ((CommentModel.OptionItem) commentAdapter.getItems().get(0)).replyCount--;
                                        commentAdapter.notifyDataSetChanged();
                                        popup.dismiss();
                                    }
                                }
                                // Returning false reports the menu item as not consumed; the type
                                // 1 branch finishes the activity instead of dismissing the popup.
                                return false;
                            }

                        });
                        popup.show();
                    }
                }
            }
        }
    };
    /**
     * Attached to the EMPTY row: restarts from page 0 and shows the full-size loading row while
     * the list is still empty.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_LOADING);
            requestComments(commentId, 0);
        }
    };
    /**
     * Attached to the MORE footer: asks again for the page that failed, showing the loading-more
     * animation in the footer meanwhile.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commentAdapter.setFooterState(CommentAdapter.FOOTER_STATE_LOADING_MORE);
            requestMoreComments(commentId, commentAdapter.getPage());
        }
    };

    /**
     * Used for first loads and reloads; it does not set loadingInProgress, so scrolling can still
     * trigger requestMoreComments during it.
     */
    private void requestComments(int commentId, int page) {
        CommentApi.listComments(commentId, page, requestCallback);
    }

    /**
     * The flag blocks further scroll-triggered requests until requestCallback runs.
     */
    private void requestMoreComments(int commentId, int page) {
        loadingInProgress = true;
        CommentApi.listComments(commentId, page, requestCallback);
    }

    /**
     * Called in onCreate and whenever the unfinished count changes; bind compares this id with
     * each comment's author to show the option button.
     */
    private void refreshUserId() {
        userId = UserPrefs.getUserId(getApplicationContext());
        commentAdapter.setCurrentUserId(userId);
    }

    /**
     * Stores the display size in the adapter: the first-load row gets the full width and height,
     * and the footers get the full width.
     */
    private void initScreenSize() {
        final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        commentAdapter.setItemSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Bottom is reached when the visible extent plus the scroll offset covers the range. Example:
     * range 3000, extent 1200, offset 1800 gives 3000 >= 3000, true. A null view gives false.
     */
    protected boolean isScrolledToBottom(RecyclerView recyclerView) {
        return recyclerView != null && (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView
                .computeVerticalScrollRange();
    }

    /**
     * Shows a posted reply without reloading. It builds one reply from the stored user id,
     * nickname, replyNickname and content, adds it to the replies of the row at params reply_pos,
     * then expands and redraws only that row. It relies on the reply fields being unchanged since
     * the send.
     */
    private void appendReply(Bundle extras) {
        final int position = extras.getInt("reply_pos");
        CommentModel.ReplyModel[] replyModels = new CommentModel.ReplyModel[1];
        replyModels[0] = new CommentModel.ReplyModel();
        replyModels[0].userId = UserPrefs.getUserId(getApplicationContext());
        replyModels[0].nickname = UserPrefs.getNickname(getApplicationContext());
        replyModels[0].targetNickname = replyNickname;
        replyModels[0].content = content;
        CommentModel.ReplyModel[] replies = ((CommentModel.OptionItem) commentAdapter.getItems().get(position)).replies;
        if (replies != null) {
            int oldLen = replies.length;
            int addLen = replyModels.length;
            int totalLen = oldLen + addLen;
            // Example: a row with 3 replies gets a length-4 copy, and the new reply lands at index
            // 3.
            CommentModel.ReplyModel[] replyTmp = Arrays.copyOf(replies, totalLen);
            System.arraycopy(replyModels, 0, replyTmp, oldLen, addLen);
            ((CommentModel.OptionItem) commentAdapter.getItems().get(position)).replies = replyTmp;
        } else {
            ((CommentModel.OptionItem) commentAdapter.getItems().get(position)).replies = replyModels;
        }
        commentAdapter.setReplyExpanded(position, true);
        commentAdapter.notifyItemChanged(position);
    }

    /**
     * Only show_loading gets a local dialog, made non-cancelable so it cannot be dismissed by hand
     * while a post is in flight; other tags go to the base class.
     */
    @Override
    protected Fragment createDialogFragment(String tag) {
        if ("show_loading".equals(tag)) {
            DialogFragment fragment = new CancelableDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }
        return super.createDialogFragment(tag);
    }

    /**
     * Closes the keyboard before the base class handles back.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(editView);
        super.onBackPressed();

    }

    /**
     * Request 10000 with RESULT_OK carries text from a full editor back into the inline editor,
     * with its line count defaulting to 1; empty text clears the editor. Any other request, or a
     * cancelled one, goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (10000 == requestCode
                && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("KEY_EDITOR_CONTENT");
            if (!TextUtils.isEmpty(content)) {
                editView.setText(content);
                final int lineCount = data.getIntExtra("INPUT_CONTENT_LINE_COUNT", 1);
                commentEditView.setEditViewLine(lineCount);
            } else {
                editView.setText("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Setup order matters: the adapter exists before refreshUserId and initScreenSize call into
     * it, the editor is fetched before the listeners can use editView, and initHelper runs before
     * the first request. Without a valid id the page finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(com.bravovio.comic.base.res.R.string.comment_detail_title);
        setContentView(R.layout.activity_episode_comment_detail);
        resultIntent = getIntent();
        // The id is read first under intent_extra_first_param, then under commentId;
        // ActivityExtras also receives savedInstanceState.
        commentId = ActivityExtras.getIntExtra(this, savedInstanceState, "intent_extra_first_param", -1);
        int isRelate = ActivityExtras.getIntExtra(this, savedInstanceState, "isRelate", -1);
        if (commentId == -1) {
            commentId = ActivityExtras.getIntExtra(this, savedInstanceState, "commentId", -1);
        }
        if (commentId > -1) {
            recyclerView = findViewById(R.id.comment_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            commentAdapter = new CommentAdapter(EpisodeCommentDetailActivity.this);
            commentAdapter.setMoreClickListener(sortClickListener);
            commentAdapter.setLikeClickListener(likeClickListener);
            commentAdapter.setCommentReplyListener(replyClickListener);
            commentAdapter.setReplyItemClickListener(replyToReplyClickListener);
            commentAdapter.setReportClickListener(moreClickListener);
            commentAdapter.setOptionClickListener(moreMenuClickListener);
            commentAdapter.setRetryListener(retryClickListener);
            commentAdapter.setReloadListener(reloadClickListener);
            commentAdapter.setItemClickListener(editClickListener);
            commentAdapter.setUserClickListener(userClickListener);
            recyclerView.setAdapter(commentAdapter);
            recyclerView.addOnScrollListener(scrollListener);
            // With isRelate equal to 1, each row's report button opens the report page directly;
            // otherwise it opens the block/report dialog through moreClickListener.
            commentAdapter.setReportEnabled(isRelate == 1);
            refreshUserId();
            commentEditView = findViewById(R.id.comment_edit_view);
            commentEditView.setSendClickListener(sendClickListener);
            editView = commentEditView.getEditView();
            editView.setHint(com.bravovio.comic.base.res.R.string.comment_reply_hint);
            mode = 1;
            targetId = commentId;
            initHelper();
            requestComments(commentId, 0);
            initScreenSize();
            // Keeps the keyboard closed when the page opens, even though the editor is on screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            PageObserver pageStatObserver = new PageObserver(this, "22");
            getLifecycle().addObserver(pageStatObserver);
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHelper();
    }

    /**
     * Routes results by service code. Failed list loads are queued with kind 1 and failed upvotes
     * with kind 2. Post results close the loading dialog. A successful top-level post clears the
     * list and reloads it, since clearItems resets page to 0 and the request asks for page 0. A
     * successful reply post patches its row through appendReply. A failed post shows the server
     * message or a generic failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResultSuccess(SimpleResult result) {
        if (RequestCodes.listCommentRequest == result.serviceCode || RequestCodes.listReplyRequest == result.serviceCode) {
            if (!result.isSuccess()) {
                UnfinishedRequestQueue.enqueue(1, result.params);
            }
        } else if (RequestCodes.postCommentRequest == result.serviceCode || RequestCodes.postReplyRequest == result.serviceCode) {
            dismissDialog("show_loading");
            if (result.isSuccess()) {
                // Unlike the like listener, this form passes no intent with code 1019.
                setResult(1019);
                if (RequestCodes.postCommentRequest == result.serviceCode) {
                    commentAdapter.clearItems();
                    requestComments(commentId, commentAdapter.getPage());
                } else {
                    appendReply(result.params);
                }
            } else {
                if (!TextUtils.isEmpty(result.message)) {
                    ToastUtils.showShort(result.message);
                } else {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_send_failed));
                }
            }
        } else if (RequestCodes.upvoteCommentRequest == result.serviceCode) {
            if (result.isSuccess()) {
                setResult(1019);
            } else {
                UnfinishedRequestQueue.enqueue(2, result.params);
            }
        } else if (RequestCodes.upvoteReplyRequest == result.serviceCode) {
            if (result.isSuccess()) {
                setResult(1019);
            } else {
                UnfinishedRequestQueue.enqueue(2, result.params);
            }
        }
    }

    /**
     * The error path mirrors onGetResultSuccess: failed list and upvote requests are queued with
     * their extras under the same kinds, and post errors close the dialog and show the generic
     * send-failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        if (RequestCodes.listReplyRequest == error.code || RequestCodes.listCommentRequest == error.code) {
            UnfinishedRequestQueue.enqueue(1, error.extras);
        } else if (RequestCodes.postCommentRequest == error.code || RequestCodes.postReplyRequest == error.code) {
            dismissDialog("show_loading");
            ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.comment_send_failed));
        } else if (RequestCodes.upvoteCommentRequest == error.code || RequestCodes.upvoteReplyRequest == error.code) {
            UnfinishedRequestQueue.enqueue(2, error.extras);
        }
    }

    /**
     * After the base handling, re-reads the user id and redraws all rows, so the option buttons
     * follow whichever user is now logged in.
     */
    @Override
    public void onCountChanged(int unfinishedCount) {
        super.onCountChanged(unfinishedCount);
        refreshUserId();
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("episode_comment_detail.0.0");
    }

    /**
     * Identifies the page by the resolved comment id, which is -1 only on the path where onCreate
     * finishes.
     */
    @Override
    public Bundle getExtras() {
        Bundle args = new Bundle();
        args.putInt("comment_id", commentId);
        return args;
    }

    @Override
    public boolean enable() {
        return true;
    }

    /**
     * Rows are the loaded items followed by at most one footer row. An empty list always shows
     * exactly one row, whose type depends on footerState. The footer's look is chosen from
     * footerState, while hasMore decides whether a footer row is counted at all.
     */
    private static class CommentAdapter extends RecyclerView.Adapter {

        /**
         * View types are separate from footer states; getItemViewType maps the footer state onto a
         * view type.
         */
        private static final int ITEM_VIEW_TYPE_COMMENT = 0;
        private static final int ITEM_VIEW_TYPE_LOADING = 1;
        private static final int ITEM_VIEW_TYPE_EMPTY = 2;
        private static final int ITEM_VIEW_TYPE_LOADING_MORE = 3;
        private static final int ITEM_VIEW_TYPE_LOAD_MORE = 4;

        private static final int FOOTER_STATE_NORMAL = 0;
        private static final int FOOTER_STATE_LOADING = 1;
        private static final int FOOTER_STATE_EMPTY = 2;
        private static final int FOOTER_STATE_LOADING_MORE = 3;
        private static final int FOOTER_STATE_MORE = 4;

        private Context context;

        /**
         * Holds CommentModel.OptionItem rows; the activity edits these objects and this list
         * directly and then calls notify methods itself.
         */
        private ArrayList items;

        /**
         * Starts true and is reset to false by clearItems; once rows exist, only a true value adds
         * the footer row.
         */
        private boolean hasMore = true;

        /**
         * Starts at LOADING so the first empty list shows the full-size loading row, not the empty
         * label.
         */
        private int footerState = FOOTER_STATE_LOADING;

        private View.OnClickListener commentReplyListener;

        private View.OnClickListener optionListener;

        private View.OnClickListener likeListener;

        private boolean reportEnabled = false;

        private View.OnClickListener reportListener;

        /**
         * Keyed by row position, so row removals must re-key it through removeReplyExpandedAt.
         */
        private SparseBooleanArray replyExpandedStates;

        private View.OnClickListener retryListener;

        private View.OnClickListener reloadListener;

        private View.OnClickListener itemClickListener;

        /**
         * Next page to request, set from the server's page number plus one.
         */
        private int page;

        /**
         * Set only in appendItems and clearItems; getItemAt uses it as its bound.
         */
        private int itemCount;

        private View.OnClickListener replyItemListener;

        private View.OnClickListener userClickListener;

        private int currentUserId;

        private int itemWidth;

        private int itemHeight;

        private View.OnClickListener moreListener;

        private CommentAdapter(Context context) {
            this.context = context;
            items = new ArrayList();
            replyExpandedStates = new SparseBooleanArray();
        }

        /**
         * Resets paging as well as rows: page 0 and hasMore false, so no footer row is counted
         * until the next page arrives. The empty list still shows its single placeholder row.
         */
        private void clearItems() {
            page = 0;
            items.clear();
            itemCount = 0;
            hasMore = false;
            notifyDataSetChanged();
        }

        private void setCommentReplyListener(View.OnClickListener commentReplyListener) {
            this.commentReplyListener = commentReplyListener;
        }

        private void setRetryListener(View.OnClickListener retryListener) {
            this.retryListener = retryListener;
        }

        private void setReloadListener(View.OnClickListener reloadListener) {
            this.reloadListener = reloadListener;
        }

        private void setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
        }

        private void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        private int getPage() {
            return page;
        }

        private void setPage(int page) {
            this.page = page;
        }

        private boolean hasMore() {
            return hasMore;
        }

        private void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        private ArrayList getItems() {
            return items;
        }

        /**
         * Every append resets the footer to NORMAL. With rows present and hasMore true,
         * getItemViewType maps NORMAL to the loading-more animation. Example: 20 rows and hasMore
         * true give 21 rows, the last one animating.
         */
        private void appendItems(ArrayList newItems) {
            items.addAll(newItems);
            if (items != null) {
                itemCount = items.size();
                footerState = FOOTER_STATE_NORMAL;
            } else {
                itemCount = 0;
                footerState = FOOTER_STATE_EMPTY;
            }
            notifyDataSetChanged();
        }

        private void setLikeClickListener(View.OnClickListener likeListener) {
            this.likeListener = likeListener;
        }

        private void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            notifyDataSetChanged();
        }

        private void setMoreClickListener(View.OnClickListener moreListener) {
            this.moreListener = moreListener;
        }

        private void setOptionClickListener(View.OnClickListener optionListener) {
            this.optionListener = optionListener;
        }


        private void setReplyItemClickListener(View.OnClickListener replyItemListener) {
            this.replyItemListener = replyItemListener;
        }

        private void setReportClickListener(View.OnClickListener reportListener) {
            this.reportListener = reportListener;
        }

        /**
         * Each state change redraws the whole list.
         */
        private void setFooterState(int footerState) {
            this.footerState = footerState;
            notifyDataSetChanged();
        }

        private void setCurrentUserId(int currentUserId) {
            this.currentUserId = currentUserId;
        }

        /**
         * SparseBooleanArray.append is tuned for keys larger than any already stored but stores
         * other keys as well.
         */
        private void setReplyExpanded(int position, boolean isOpen) {
            replyExpandedStates.append(position, isOpen);
        }

        /**
         * Builds a new map: keys below the removed position stay, keys above move down by one, and
         * the removed key's own entry is dropped.
         */
        private void removeReplyExpandedAt(int position) {
            SparseBooleanArray shifted = new SparseBooleanArray();
            for (int i = 0; i < replyExpandedStates.size(); i++) {
                int key = replyExpandedStates.keyAt(i);
                if (key < position) {
                    shifted.put(key, replyExpandedStates.valueAt(i));
                } else if (key > position) {
                    shifted.put(key - 1, replyExpandedStates.valueAt(i));
                }
            }
            replyExpandedStates = shifted;
        }

        /**
         * Bounded by itemCount, not by the list's size, so rows not yet counted by appendItems or
         * clearItems read as null.
         */
        private Object getItemAt(int position) {
            if (items == null) {
                return null;
            }
            if (position >= itemCount) {
                return null;
            }
            final Object item = items.get(position);
            return item != null ? item : null;
        }

        /**
         * Example with an empty list: LOADING gives the loading row, while any other state, MORE
         * included, gives the EMPTY row. With rows present, positions past the last row give
         * EMPTY, LOAD_MORE for MORE, and the loading-more animation for the other states.
         */
        @Override
        public int getItemViewType(int position) {
            if (items == null || items.size() == 0) {
                if (footerState == FOOTER_STATE_LOADING) {
                    return ITEM_VIEW_TYPE_LOADING;
                }
                return ITEM_VIEW_TYPE_EMPTY;
            }
            if (position < items.size()) {
                return ITEM_VIEW_TYPE_COMMENT;
            }
            if (footerState == FOOTER_STATE_EMPTY) {
                return ITEM_VIEW_TYPE_EMPTY;
            }
            if (footerState == FOOTER_STATE_MORE) {
                return ITEM_VIEW_TYPE_LOAD_MORE;
            }
            return ITEM_VIEW_TYPE_LOADING_MORE;
        }

        /**
         * One placeholder row for an empty list; otherwise the rows plus one footer only while
         * hasMore is true.
         */
        @Override
        public int getItemCount() {
            if (items == null || items.size() == 0) {
                return 1;
            }
            return items.size() + (hasMore ? 1 : 0);
        }

        /**
         * Both text rows share one layout and differ only by listener: the MORE footer reloads the
         * current page, and the EMPTY row restarts from page 0.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case ITEM_VIEW_TYPE_COMMENT:
                    return new CommentViewHolder(new CommentItemContainer(context));
                case ITEM_VIEW_TYPE_LOADING:
                    return new LoadingViewHolder(new LoadingView(context));
                case ITEM_VIEW_TYPE_LOADING_MORE: {
                    FrameAnimationView container = new FrameAnimationView(context);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.setLayoutParams(params);
                    return new ContainerViewHolder(container);
                }
                case ITEM_VIEW_TYPE_LOAD_MORE:
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(com.sysato.comic.base.ui.R.layout.item_footer_text, parent, false);
                    textView.setOnClickListener(reloadListener);
                    return new TextViewHolder(textView);
                case ITEM_VIEW_TYPE_EMPTY:
                    TextView emptyLabel = (TextView) LayoutInflater.from(context).inflate(com.sysato.comic.base.ui.R.layout.item_footer_text, parent, false);
                    emptyLabel.setOnClickListener(retryListener);
                    return new TextViewHolder(emptyLabel);
            }
            return null;
        }

        public void setUserClickListener(View.OnClickListener userClickListener) {
            this.userClickListener = userClickListener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((BaseViewHolder) holder, position);

        }

        /**
         * Fills a comment row from its OptionItem. Row 0 is drawn as the landlord entry with its
         * reply count, and every other row shows a count of 0. The option button appears only on
         * the current user's own comments. The row's view id is set to its position, and the
         * position is also handed to the more, like, option and reply tags.
         */
        public void bind(BaseViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case ITEM_VIEW_TYPE_COMMENT:
                    Object item = getItemAt(position);
                    if (item != null && item instanceof CommentModel.OptionItem) {
                        CommentModel.OptionItem commentModel = (CommentModel.OptionItem) item;
                        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                        commentViewHolder.commentItemView.setAvatarFrame(commentModel.avatarFrame);
                        commentViewHolder.commentItemView.setAvatar(commentModel.avatar);
                        commentViewHolder.commentItemView.setContent(commentModel.content);
                        commentViewHolder.commentItemView.setNickName(commentModel.nickname);
                        commentViewHolder.commentItemView.setUpdateTime(commentModel.updateTime);
                        commentViewHolder.commentItemView.setLevel(commentModel.level);
                        commentViewHolder.commentItemView.setReplies(commentModel.replies, position);
                        commentViewHolder.commentItemView.setRole(commentModel.role);
                        commentViewHolder.commentItemView.setMedals(commentModel.medals);
                        if (position == 0) {
                            commentViewHolder.commentItemView.setReplyLandLordText(commentModel.replyCount);
                            commentViewHolder.commentItemView.setLandLord(true);
                        } else {
                            commentViewHolder.commentItemView.setLandLord(false);
                            commentViewHolder.commentItemView.setReplyLandLordText(0);
                        }
                        // Rows never expanded read as collapsed.
                        boolean isOpen = replyExpandedStates.get(position, false);
                        commentViewHolder.commentItemView.setCommentReplyStretch(isOpen);
                        commentViewHolder.commentItemView.setMorePosition(position);
                        commentViewHolder.commentItemView.setMoreClickListener(moreListener);
                        commentViewHolder.commentItemView.setIsLike(commentModel.isLike);
                        commentViewHolder.commentItemView.setLikeTag(position);
                        commentViewHolder.commentItemView.setLikeCount(commentModel.likeCount);
                        commentViewHolder.commentItemView.setLikeClickListener(likeListener);
                        commentViewHolder.commentItemView.setOptionVisibility(currentUserId == commentModel.userId);
                        commentViewHolder.commentItemView.setOptionItemUserId(commentModel.userId);
                        commentViewHolder.commentItemView.setOptionItem(commentModel);
                        commentViewHolder.commentItemView.setOptionItemPosition(position);
                        commentViewHolder.commentItemView.setOptionClickListener(optionListener);
                        commentViewHolder.commentItemView.setReplyTag(commentModel, position);
                        commentViewHolder.commentItemView.setCommentItemReplyClickListener(commentReplyListener);
                        commentViewHolder.commentItemView.setReplyItemClickListener(replyItemListener);
                        // Direct reporting builds a new listener per bind around this row's id;
                        // the other branch tags the row so moreClickListener can read the item
                        // back.
                        if (reportEnabled) {
                            commentViewHolder.commentItemView.setReportClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CommentNavigator.reportComment(v.getContext(), String.valueOf(commentModel.id));
                                }

                            });
                        } else {
                            commentViewHolder.commentItemView.setReportTag(commentModel);
                            commentViewHolder.commentItemView.setReportClickListener(reportListener);
                        }
                        commentViewHolder.commentItemView.setId(position);
                        commentViewHolder.commentItemView.setOnClickListener(itemClickListener);
                        commentViewHolder.commentItemView.setAvatarClickListener(userClickListener, commentModel.userId);
                        commentViewHolder.commentItemView.resetLayout();
                    }
                    break;
                // The empty label fills the parent in both directions so the message sits across
                // the whole list area.
                case ITEM_VIEW_TYPE_EMPTY:
                    ((TextViewHolder) holder).label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    break;
                // The MORE footer and the loading-more footer both use the screen width from
                // setItemSize and the footer_height dimension.
                case ITEM_VIEW_TYPE_LOAD_MORE:
                    ((TextViewHolder) holder).label.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, (int) context.getResources().getDimension(R.dimen.footer_height)));
                    break;
                // The first-load row takes the full display size, so it covers the screen until
                // the first page arrives.
                case ITEM_VIEW_TYPE_LOADING:
                    ((LoadingViewHolder) holder).loading.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                    break;
                case ITEM_VIEW_TYPE_LOADING_MORE:
                    ((ContainerViewHolder) holder).container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, (int) context.getResources().getDimension(R.dimen.footer_height)));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the row view cast to CommentItemContainer, so only that view type may be passed in.
     */
    private static class CommentViewHolder extends BaseViewHolder {

        private CommentItemContainer commentItemView;

        private CommentViewHolder(View itemView) {
            super(itemView);
            this.commentItemView = (CommentItemContainer) itemView;
        }

    }

}
