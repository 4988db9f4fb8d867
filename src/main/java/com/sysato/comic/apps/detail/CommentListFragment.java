/*
 * Shows the paged comment list for one detail id inside a host that must implement DetailService.
 * After attach and activity creation, the fragment creates its own EventBus, registers itself and
 * requests the first page. Later pages are fetched by scrolling to the bottom or by tapping the
 * load-more or retry rows. Each list answer, whether it comes from the HTTP callback or from the
 * bus, is accepted only when its detail_id and request_page params match the current fields;
 * CommentAdapter then appends it, advances requestPage and sets loadState. Upvotes and deletes
 * change the list first and then send the request, and failed comment posts and upvotes seen on
 * the bus are queued.
 */
package com.sysato.comic.apps.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.activity.CommentDetailActivity;
import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.comment.R;
import api.ApiUrls;
import api.RequestCodes;
import app.api.AppRouter;
import app.account2.UserSession;
import app.comic.util2.UnfinishedRequestQueue;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.i18n.AppTypeConfig;
import com.sysato.comic.layouts.LightLoadingView;
import com.sysato.comic.models.ApiCommentsList;
import com.sysato.comic.models.PostResult;
import com.bravovio.router.annotation.Router;
import com.bravovio.router.annotation.Routers;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ServiceError;

import lib.comic.base.adapter.BaseListAdapter;
import app.auth.AppConfig;
import lib.comic.base.data.comment.CommentApi;
import lib.comic.base.detail.CommentActionListener;
import lib.comic.base.detail.DetailService;
import app.comic.viewholder.BaseViewHolder;
import lib.comic.base.ui.holder.CommentViewHolder;
import lib.comic.base.ui.holder.EmptyViewHolder;
import lib.comic.base.ui.holder.LoadingViewHolder;
import lib.comic.base.web.comment.CommentHelper;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;
import com.blankj.utilcode.util.ToastUtils;
import app.args.FragmentArgs;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 漫画和动画详情页的评论列表
 */
@Routers(routers = {@Router(host = "comment", scheme = "manga", path = "/commentList")})
public class CommentListFragment extends Fragment implements CommentActionListener {
    // Set in onAttach from the host context; deleteComment notifies it after a row is removed
    // locally.
    public DetailService detailService;
    public RecyclerView recyclerView;
    public CommentAdapter adapter;
    public EventBus eventBus;
    // Id of the item whose comments are listed, read in onCreate with -1 as fallback; it is sent
    // as the id query and echoed in request params so that answers for another id are ignored.
    public int detailId;

    // Host context captured in onAttach; onCreateView and the click handlers use it, so they rely
    // on attach having run first.
    public Context context;

    // Zero-based page to fetch next: loadFirstPage resets it to 0 and appendPage adds one after
    // each non-empty page. Because answers are matched against it, a repeated answer for a page
    // already appended no longer matches and is dropped.
    public int requestPage;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            //do nothing
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // This runs on every scroll callback while the list is at the bottom. State 4 is
            // excluded so the full failure view does not keep firing new requests; from there,
            // reloading goes through onRetryClick. State 1 is excluded while a page is in flight.
            if (isListAtBottom(recyclerView) && adapter.hasMore && adapter.loadState != 4 && adapter.loadState != 1) {
                // requestComments still refuses while the first page is loading (state 2), so
                // scrolling during that load sends nothing.
                requestComments();
            }
        }
    };

    public ResponseCallback responseListener = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            // With these defaults, an answer without params carries detail id -1 and page 0, so it
            // matches only when detailId itself is the -1 fallback.
            int detailIdFromParams = -1;
            int requestPageFromParams = 0;
            if (response.params != null) {
                detailIdFromParams = response.params.getInt("detail_id", -1);
                requestPageFromParams = response.params.getInt("request_page", 0);
            }
            // Matching both values drops answers for another detail id and stale answers for a
            // page already appended; for example, with requestPage 2 an answer tagged page 1 is
            // ignored.
            if (detailId == detailIdFromParams && requestPage == requestPageFromParams) {
                Object data = response.data;
                if (data instanceof ApiCommentsList && "success".equals(((ApiCommentsList) data).status)) {
                    CommentAdapter.appendPage(adapter, (ApiCommentsList) data);
                    // The host page counts the comments on its tab from the same answer (its bus).
                    if (context instanceof BaseActivity && ((BaseActivity) context).eventBus != null) {
                        ((BaseActivity) context).eventBus.post(data);
                    }
                } else {
                    // A failure with rows already shown keeps them and switches the footer to the
                    // load-more button (3). With no rows, the whole list becomes the failure view
                    // (4), which only onRetryClick or refreshComments can leave.
                    if (adapter.getDataCount() > 0) {
                        adapter.loadState = 3; //加载更多按钮
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.loadState = 4; //加载失败界面
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public View.OnClickListener onItemMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both tags are set on the more button in onBindViewHolder, and only for the signed-in
            // user's own comments.
            final ApiCommentsList.CommentItem comment = (ApiCommentsList.CommentItem) v.getTag();
            final int position = (Integer) v.getTag(R.id.episode_comment_position_tag);
            final PopupMenu popup = new PopupMenu(context, v);
            popup.getMenuInflater().inflate(R.menu.comment_detail_option_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    // Only the delete option is acted on; the listener returns false for every
                    // item.
                    if (id == R.id.option_delete) {
                        deleteComment(position);
                        popup.dismiss();
                    }
                    return false;
                }
            });
            popup.show();
        }
    };


    public View.OnClickListener onLoadMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A first-page load (state 2) is already in flight, so a tap at that point does
            // nothing.
            if (CommentAdapter.isLoading(adapter)) {
                return;
            }
            // Setting state 1 here shows the loading footer at once; requestComments sets it again
            // after sending.
            adapter.loadState = 1; //loading 状态
            adapter.notifyDataSetChanged();
            requestComments();
        }
    };

    public View.OnClickListener onRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as onLoadMoreClick: a retry is ignored while the first page is loading.
            if (CommentAdapter.isLoading(adapter)) {
                return;
            }
            adapter.loadState = 1; //loading 状态
            adapter.notifyDataSetChanged();
            requestComments();
        }
    };

    public View.OnClickListener onLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Upvoting needs a signed-in user; without a token, the login screen opens when the
            // host is a BaseActivity, and the tap ends here either way.
            if (!UserSession.hasAccessToken()) {
                if (CommentListFragment.this.context instanceof BaseActivity) {
                    AppRouter.INSTANCE.openLogin(CommentListFragment.this.context, true, -1);
                }
                return;
            }
            // The tag is the adapter position set in onBindViewHolder, which upvoteComment uses as
            // the comment index.
            int pos = (int) v.getTag();
            upvoteComment(pos);
        }
    };

    public View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            ApiCommentsList.CommentItem comment = CommentAdapter.getComment(adapter, pos);
            if (comment != null) {
                Intent intent = new Intent();
                intent.setClass(CommentListFragment.this.context, CommentDetailActivity.class);
                // The id is sent as a string and the row position goes along with request code
                // 1000; the launch happens only when the context is an Activity.
                intent.putExtra("commentId", String.valueOf(comment.id));
                intent.putExtra("comment_pos", pos);
                if (CommentListFragment.this.context instanceof Activity) {
                    ((Activity) CommentListFragment.this.context).startActivityForResult(intent, 1000);
                }
            }
        }
    };

    public View.OnClickListener onAvatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In limited mode, avatar taps do not open profiles.
            if (AppConfig.isLimitedMode()) {
                return;
            }

            Object object = v.getTag();
            // onBindViewHolder puts the comment's userId in the avatar tag; only an Integer tag
            // opens that user's profile.
            if (object instanceof Integer) {
                int userId = (Integer) v.getTag();
                AppRouter.INSTANCE.openPersonCenter(requireContext(), userId, 0);
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the arguments or the saved state, with -1 when the key is absent.
        detailId = FragmentArgs.getIntArgument(this, savedInstanceState, "detail_id", -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code rather than inflated, using the context stored in onAttach.
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(0xffffffff);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentAdapter(getContext());
        // The adapter's footer rows call these listeners for load-more and retry taps.
        adapter.loadMoreListener = onLoadMoreClick;
        adapter.retryListener = onRetryClick;
        recyclerView.setAdapter(adapter);
        // The scroll listener drives automatic paging once the list reaches its bottom.
        recyclerView.addOnScrollListener(scrollListener);
        adapter.notifyDataSetChanged();
        return recyclerView;
    }

    public final void loadFirstPage() {
        // State 2 shows the full loading view and makes isLoading true, which blocks
        // requestComments until the answer arrives.
        adapter.loadState = 2; //尝试读第一页时显示这个状态
        adapter.notifyDataSetChanged();
        requestPage = 0;
        // The first page goes through CommentApi rather than requestComments, but its answer comes
        // back to the same responseListener.
        CommentApi.getComments(detailId, responseListener);
    }

    @Override
    public void refreshComments(boolean clearAll) {
        if (adapter != null) {
            if (clearAll) {
                // A clear-all refresh is skipped only when the first page is already loading on an
                // empty list, so repeated refreshes do not start a second first-page load.
                if ((adapter.loadState != 2) || !adapter.isEmpty()) {
                    if (adapter.comments != null) {
                        adapter.comments.clear();
                    }
                    loadFirstPage();
                }
            } else {
                // Without clearing, a reload happens only from the full failure view (4); other
                // states are left as they are.
                if (adapter.loadState == 4) {
                    loadFirstPage();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("detail_id", String.valueOf(detailId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is a private bus, not the default one. The @Subscribe methods below receive events
        // posted to it, deletes and upvotes hand it to CommentHelper, and onDestroy unregisters
        // it.
        eventBus = new EventBus();
        eventBus.register(this);
        // The first page is requested once the host activity exists; by then onCreateView has
        // built the adapter that loadFirstPage writes to.
        loadFirstPage();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement DetailService is rejected at attach, so a fragment that
        // attaches successfully always has a detailService.
        if (context instanceof DetailService) {
            detailService = (DetailService) context;
        } else {
            throw new IllegalArgumentException("context must implements IDetailService: " + context.getClass().getName());
        }
    }

    // Handles list answers delivered on the fragment's bus. It uses the same detail id and page
    // matching and the same success and failure states as responseListener, but does not repost to
    // the host.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentEvent(ApiCommentsList event) {

        int detailIdFromEvent = -1;
        int requestPageFromEvent = 0;
        if (event.params != null) {
            detailIdFromEvent = event.params.getInt("detail_id", -1);
            requestPageFromEvent = event.params.getInt("request_page", 0);
        }
        if (detailId == detailIdFromEvent && requestPage == requestPageFromEvent) {
            if ("success".equals(event.status)) {
                CommentAdapter.appendPage(adapter, event);
            } else {
                if (adapter.getDataCount() > 0) {
                    adapter.loadState = 3; //加载更多失败
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.loadState = 4; //加载评论列表失败
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    // True when the visible extent plus the scroll offset reaches the full content range: range
    // 2000, extent 800 and offset 1200 give 2000 >= 2000. A list shorter than the view, where
    // extent equals range and offset is 0, also counts as at the bottom. A null view gives false.
    private boolean isListAtBottom(RecyclerView view) {
        if (view != null) {
            if ((view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view.computeVerticalScrollRange())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        // Errors seen on the bus are queued by kind: POST_COMMENT as 1 and UPVOTE_COMMENT as 2,
        // each with the error's extras.
        if (RequestCodes.POST_COMMENT == error.code) {
            UnfinishedRequestQueue.enqueue(1, error.extras);

        } else if (RequestCodes.UPVOTE_COMMENT == error.code) {
            UnfinishedRequestQueue.enqueue(2, error.extras);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResult(PostResult result) {
        // A result with non-null data that reports success is finished; any other result for these
        // two codes is queued with its params, using the same kinds as onRequestError.
        if (RequestCodes.POST_COMMENT == result.serviceCode) {
            if (result.resultData != null && result.isSuccess()) {
                return;
            }
            UnfinishedRequestQueue.enqueue(1, result.params);
        } else if (RequestCodes.UPVOTE_COMMENT == result.serviceCode) {
            if (result.resultData != null && result.isSuccess()) {
                return;
            }
            UnfinishedRequestQueue.enqueue(2, result.params);
        }
    }

    @Override
    public void deleteComment(int position) {
        // The row is removed from the list before the delete request is sent. An out-of-range
        // position returns null, and then nothing is sent or reported.
        ApiCommentsList.CommentItem comment = CommentAdapter.removeComment(adapter,position);
        if (comment != null) {
            CommentHelper.delete(1, comment.id, eventBus, position);
            detailService.onCommentDeleted();
        }
    }

    @Override
    public void upvoteComment(int index) {
        ApiCommentsList.CommentItem comment = CommentAdapter.getComment(adapter, index);
        if (comment != null) {
            // The upvote is applied locally first: is_like becomes 1, the count goes up by one and
            // only that row is rebound, then the request is sent with the row index. A comment
            // already liked only shows a toast.
            if (comment.is_like != 1) {
                comment.is_like = 1;
                comment.upvote_count++;
                adapter.notifyItemChanged(index);
                CommentHelper.upvote(1, comment.id, eventBus, index);
            } else {
                ToastUtils.showShort(getString(R.string.base_res_cmui_all_has_upvoted));
            }
        }
    }

    private void requestComments() {
        // Blocked only during a first-page load (state 2); the callers filter states 1 and 4
        // themselves.
        if (!CommentAdapter.isLoading(adapter)) {
            HttpRequest request = HttpRequest.get(ApiUrls.getDetailCommentsUrl())
                    .addQuery("id", detailId)
                    .addQuery("page", requestPage)
                    .setSupportHttps(true);
            // These params come back on the answer, and responseListener compares them with
            // detailId and requestPage.
            Bundle params = new Bundle();
            params.putInt("detail_id", detailId);
            params.putInt("request_page", requestPage);
            WebTasks.fetchWithCallbackFlags(request, ApiCommentsList.class, responseListener, RequestCodes.COMMENT_LIST_REQUEST, params);
            // State 1 is set after dispatch, so the footer shows loading while the page is in
            // flight and the scroll listener stops requesting.
            adapter.loadState = 1;//加载更多 loading 状态
            adapter.notifyDataSetChanged();
        }
    }

    // Holds the loaded comments and drives the footer through loadState: 0 after a page loads, 1
    // while more are loading, 2 while the first page loads, 3 when loading more failed, 4 when the
    // first load failed and 5 when a page came back empty. The static helpers take the adapter as
    // an argument and check bounds, so bad positions give null instead of an exception.
    public class CommentAdapter extends BaseListAdapter {
        /**
         * appendPage creates this list on the first answer, and refreshComments clears it before a
         * clear-all reload.
         */
        public ArrayList<ApiCommentsList.CommentItem> comments;

        public CommentAdapter(Context context) {
            super(context);
            // hasMore starts as true, so the first scroll to the bottom can page before any server
            // total is known.
            hasMore = true;
        }

        public final boolean isEmpty() {
            return (comments == null || comments.isEmpty());
        }

        /**
         * Only the first-page state 2 counts as loading here; state 1 is not included.
         */
        public static boolean isLoading(CommentAdapter adapter) {
            return adapter.loadState == 2;
        }

        public static ApiCommentsList.CommentItem getComment(CommentAdapter adapter, final int pos) {
            return adapter.isEmpty() || pos < 0 || pos >= adapter.comments.size() ? null : adapter.comments.get(pos);
        }

        private static ApiCommentsList.CommentItem removeComment(CommentAdapter adapter, final int pos) {
            ApiCommentsList.CommentItem comment = null;
            if (!adapter.isEmpty() && pos >= 0 && pos < adapter.comments.size()) {
                comment = adapter.comments.remove(pos);
                adapter.notifyDataSetChanged();
            }
            return comment;
        }

        /**
         * A non-empty page is added at the end, requestPage is advanced and hasMore is recomputed
         * from the server total: 20 loaded of a total of 45 leaves hasMore true, and 60 of 60
         * makes it false. A missing or empty data array sets state 5 and leaves requestPage and
         * hasMore as they were.
         */
        public static void appendPage(CommentAdapter adapter, ApiCommentsList comments) {
            if (adapter.comments == null) {
                adapter.comments = new ArrayList<>();
            }
            if (comments.data != null && comments.data.length > 0) {
                Collections.addAll(adapter.comments, comments.data);
                adapter.outerFragment().requestPage++;
                adapter.hasMore = adapter.comments.size() < comments.total;
                adapter.loadState = 0; //加载更多已成功，切换到显示加载更多按钮
                adapter.notifyDataSetChanged();
            } else {
                adapter.loadState = 5; //服务器没有返回数据或返回空数据
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getDataCount() {
            // Counts only comments; footer and state rows are not included.
            return comments == null ? 0 : comments.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Type 0 rows use the adapter position directly as the index into comments.
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case 5: //服务器没有返回数据
                    ((EmptyViewHolder) holder).messageView.setText(R.string.base_res_cmui_all_comment_empty);
                    break;
                case 0:
                    final CommentViewHolder cvh = (CommentViewHolder) holder;
                    final ApiCommentsList.CommentItem comment = comments.get(position);
                    // Every view below is set in both branches because holders are recycled and
                    // would otherwise keep the previous row's look.
                    if (TextUtils.isEmpty(comment.image_url)) {
                        cvh.avatar.setImageResource(R.drawable.base_ui_person_head_image_none);
                    } else {
                        cvh.avatar.setImageURI(comment.image_url);
                    }
                    cvh.nicknameView.setText(comment.nickname);
                    cvh.contentView.setText(comment.content);
                    //评论内容字体颜色
                    if (comment.type == 0) { //type为0时,字体颜色是黑色
                        cvh.contentView.setTextColor(getResources().getColor(R.color.base_ui_black_text_color));
                    } else if (comment.type == 1) {
                        // Type 1 uses the unlock color; any other type falls back to black.
                        cvh.contentView.setTextColor(getResources().getColor(R.color.base_res_detail_unlock_text_color));
                    } else {
                        cvh.contentView.setTextColor(getResources().getColor(R.color.base_ui_black_text_color));
                    }
                    cvh.levelView.setText(getString(R.string.base_res_cmui_all_person_lv, comment.level));
                    // Levels 5 and above share one color, and lower levels share another.
                    if (comment.level >= 5) {
                        cvh.levelView.setTextColor(cvh.itemView.getResources().getColor(R.color.base_ui_cmui_person_level_5));
                    } else {
                        cvh.levelView.setTextColor(cvh.itemView.getResources().getColor(R.color.base_ui_cmui_person_level_0));
                    }
                    //会员标识
                    if (AppTypeConfig.EN == AppConfig.getAppType()) {
                        // The EN app type never shows the VIP badge. Otherwise both flags give the
                        // double badge, and either flag alone gives the single badge.
                        cvh.vipIcon.setVisibility(View.GONE);
                    } else if (1 == comment.is_vip && 1 == comment.is_av_vip) {
                        cvh.vipIcon.setVisibility(View.VISIBLE);
                        cvh.vipIcon.setImageResource(R.drawable.base_ui_ic_double_vip);
                    } else if (1 == comment.is_vip || 1 == comment.is_av_vip) {
                        cvh.vipIcon.setVisibility(View.VISIBLE);
                        cvh.vipIcon.setImageResource(R.drawable.base_ui_ic_single_vip);
                    } else {
                        cvh.vipIcon.setVisibility(View.GONE);
                    }
                    //社群身份
                    if (comment.role == 1) {
                        // Roles 1 to 3 each have their own badge; any other role hides it.
                        cvh.roleIcon.setVisibility(View.VISIBLE);
                        cvh.roleIcon.setImageResource(R.drawable.base_ui_ic_community_identity_offical);
                    } else if (comment.role == 2) {
                        cvh.roleIcon.setVisibility(View.VISIBLE);
                        cvh.roleIcon.setImageResource(R.drawable.base_ui_ic_community_identity_administration);
                    } else if (comment.role == 3) {
                        cvh.roleIcon.setVisibility(View.VISIBLE);
                        cvh.roleIcon.setImageResource(R.drawable.base_ui_ic_community_identity_author);
                    } else {
                        cvh.roleIcon.setVisibility(View.GONE);
                    }
                    //勋章
                    if (comment.medals != null && comment.medals.size() > 0) {
                        // At most three medals are shown; a longer list shows only its first three
                        // entries.
                        if (comment.medals.size() == 1) {
                            cvh.medalView1.setVisibility(View.VISIBLE);
                            cvh.medalView1.setImageURI(comment.medals.get(0));
                            cvh.medalView2.setVisibility(View.GONE);
                            cvh.medalView3.setVisibility(View.GONE);
                        } else if (comment.medals.size() == 2) {
                            cvh.medalView1.setVisibility(View.VISIBLE);
                            cvh.medalView1.setImageURI(comment.medals.get(0));
                            cvh.medalView2.setVisibility(View.VISIBLE);
                            cvh.medalView2.setImageURI(comment.medals.get(1));
                            cvh.medalView3.setVisibility(View.GONE);
                        } else {
                            cvh.medalView1.setVisibility(View.VISIBLE);
                            cvh.medalView1.setImageURI(comment.medals.get(0));
                            cvh.medalView2.setVisibility(View.VISIBLE);
                            cvh.medalView2.setImageURI(comment.medals.get(1));
                            cvh.medalView3.setVisibility(View.VISIBLE);
                            cvh.medalView3.setImageURI(comment.medals.get(2));
                        }
                    } else {
                        cvh.medalView1.setVisibility(View.GONE);
                        cvh.medalView2.setVisibility(View.GONE);
                        cvh.medalView3.setVisibility(View.GONE);
                    }

                    // The more button, and with it the delete menu, appears only on comments whose
                    // userId equals the stored user id. It carries the comment and its position as
                    // tags.
                    if (comment.userId == AppPreferences.getUserId(mContext)) {
                        cvh.moreButton.setVisibility(View.VISIBLE);
                        cvh.moreButton.setTag(comment);
                        cvh.moreButton.setTag(R.id.episode_comment_position_tag, position);
                        cvh.moreButton.setOnClickListener(onItemMoreClick);
                    } else {
                        cvh.moreButton.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(comment.label_image)) {
                        cvh.labelView.setVisibility(View.VISIBLE);
                        ImageLoader.load(comment.label_image, cvh.labelView, R.drawable.base_ui_quality_comment);
                    } else {
                        cvh.labelView.setVisibility(View.GONE);
                    }

                    cvh.likeView.setText(CommentHelper.formatCount(mContext, comment.upvote_count));
                    // The liked look needs both is_like equal to 1 and a count above zero.
                    if (comment.is_like == 1 && comment.upvote_count > 0) {
                        cvh.likeView.setSelected(true);
                        cvh.likeView.setTextColor(getResources().getColor(R.color.base_ui_green_text_color));
                    } else {
                        cvh.likeView.setSelected(false);
                        cvh.likeView.setTextColor(getResources().getColor(R.color.base_res_category_item_gray_text_color));
                    }
                    if (!TextUtils.isEmpty(comment.episode_name)) {
                        cvh.episodeView.setVisibility(View.VISIBLE);
                        cvh.episodeView.setText(getString(R.string.base_res_cmui_all_comment_from, comment.episode_name));
                    } else {
                        cvh.episodeView.setVisibility(View.GONE);
                    }
                    cvh.timeView.setText(CommentHelper.formatTime(mContext, comment.created_at));
                    cvh.replyCountView.setText(CommentHelper.formatCount(mContext, comment.comment_count));
                    // The item and like views carry the position for onItemClick and onLikeClick,
                    // and the avatar carries the userId for onAvatarClick.
                    cvh.itemView.setTag(position);
                    cvh.likeView.setTag(position);
                    cvh.likeView.setOnClickListener(onLikeClick);
                    cvh.itemView.setOnClickListener(onItemClick);
                    cvh.avatar.setTag(comment.userId);
                    cvh.avatar.setOnClickListener(onAvatarClick);
                    break;
                default:
                    break;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                // Comment rows are inflated from a layout, type 2 gets a light loading view, and
                // the base adapter builds every other state row.
                case 0:
                    View itemView = LayoutInflater.from(parent.getContext())
                                                  .inflate(R.layout.base_ui_activity_episode_comment_list_item, parent, false);
                    return new CommentViewHolder(itemView);
                case 2:
                    LightLoadingView loadingView = new LightLoadingView(mContext);
                    return new LoadingViewHolder(loadingView);
                default:
                    return super.onCreateStateViewHolder(parent, viewType);
            }
        }

        /**
         * Gives the static appendPage access to the enclosing fragment so it can advance
         * requestPage.
         */
        private CommentListFragment outerFragment() {
            return CommentListFragment.this;
        }
    }
}
