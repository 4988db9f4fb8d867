/*
 * Shows paged search results for posts matching a keyword taken from the fragment's "text"
 * argument, in a RecyclerView built in code. Requests go out through PostSearcher with the
 * adapter's page number, and results and errors come back to the EventBus subscriber methods,
 * which either append rows or switch the adapter into its failure state. PostAdapter keeps a
 * single state value that decides whether a trailing footer row is shown and which view it uses.
 * The scroll listener reads that state, the page and the has-more flag to fetch the next page.
 * Like and follow taps go to ForumUserPostsViewModel, whose LiveData results patch the matching
 * UserInfo rows in place and rebind them through partial-bind payloads 1 and 2.
 */
package com.sysato.comic.apps.fragments.search;

import app.account2.UserSession;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.community.CommunityRouter;
import app.comic.util2.DraweeStyleUtils;
import app.comic.util2.SpmReporter;
import app.comic.viewholder.BaseViewHolder;
import app.model.CommentInfo;
import app.model.UserInfo;
import app.rank.BaseFragment;
import api.RequestCodes;
import extras.PageSource;
import community.forum.ForumUserPostsViewModel;
import search.PostSearcher;
import widget.LoadingFooterView;
import widget.PlaceholderView;
import widget.RetryFooterView;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.community.R;
import com.sysato.comic.community.model.ApiFollowUserResult;
import com.sysato.comic.community.model.ApiForumLikeResult;
import com.sysato.comic.community.view.ImageContainer;
import com.sysato.comic.view.FlowLayout;
import com.bravovio.web.ListResult;
import com.bravovio.web.ServiceError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter, view model and keyword are all set up in onActivityCreated, and the click listeners
 * below reach the screen only through that adapter, so no listener can fire before it has run.
 */
public class SearchResultPostFragment extends BaseFragment implements PageSource {
    private RecyclerView recyclerView;
    /**
     * The fragment reads and changes this adapter's page, state and hasMore only through
     * PostAdapter's static helpers.
     */
    private PostAdapter adapter;
    /**
     * Created in observeViewModel; the like and follow click listeners call into it.
     */
    private ForumUserPostsViewModel viewModel;

    /**
     * Loads the next page once the last row is visible, but only while the adapter is in
     * STATE_INIT_SUCCESS with hasMore set, so neither a loading state nor a failure state triggers
     * a request from scrolling.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast holds because onActivityCreated installs a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalCount = layoutManager.getItemCount();
            // 获取最后一个可见view的位置
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // In the success state getItemCount equals the number of posts, so with 20 posts the
            // condition is met once position 19 is visible; the page then goes from 0 to 1.
            if (PostAdapter.isHasMore(adapter)
                    && lastVisibleItem >= totalCount - 1
                    && PostAdapter.getState(adapter) == PostAdapter.STATE_INIT_SUCCESS) {
                // 还有更多页
                PostAdapter.setPage(adapter, PostAdapter.getPage(adapter) + 1);
                // Switching to STATE_LOADING before sending adds the footer row and closes the
                // gate above, so further scroll callbacks send nothing until appendData restores
                // STATE_INIT_SUCCESS or onRequestError sets the failure state.
                PostAdapter.updateState(adapter, PostAdapter.STATE_LOADING);
                // 搜索对应的keyword
                PostSearcher.searchPosts(presenter, keyword, PostAdapter.getPage(adapter));
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Nothing beyond the default; paging is driven only by onScrolled.
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Re-sends the request for the current page without changing it; because the scroll listener
     * raises the page before requesting, a failed page 2 is requested again as page 2 rather than
     * skipped.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PostAdapter.updateState(adapter, PostAdapter.STATE_LOADING);
            // 搜索对应的keyword
            PostSearcher.searchPosts(presenter, keyword, PostAdapter.getPage(adapter));
        }
    };

    /**
     * The tag is the UserInfo set on each row's itemView in onBindViewHolder; the click is
     * reported with the item's userId and clickUrl, then that clickUrl is opened through
     * CommunityRouter with the same spm key.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null) {
                UserInfo info = (UserInfo) tag;

                Bundle bundle = new Bundle();
                bundle.putInt("id", info.userId);
                bundle.putString("url", info.clickUrl);
                SpmReporter.reportClick("community_search.post.item", bundle);

                CommunityRouter.openWithSpmid(getContext(), info.clickUrl, SpmReporter.buildMainSpm("community_search.post.item"));
            }
        }
    };

    /**
     * Reads the UserInfo tagged on the like container by bindLikeButton. The click is reported
     * before the login check, so a logged-out tap is still reported and then only shows the login
     * prompt; otherwise likePost gets the item's userId, the same field the like-result observer
     * compares with getPostId.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof UserInfo) {
                UserInfo info = (UserInfo) tag;

                Bundle bundle = new Bundle();
                bundle.putInt("id", info.userId);
                bundle.putBoolean("is_liked", info.liked);
                SpmReporter.reportClick("community_search.post.like", bundle);

                if (!UserSession.hasAccessToken()) {
                    ((BaseDialogActivity) getActivity()).showLoginPrompt();
                } else {
                    viewModel.likePost(info.userId);
                }
            }
        }
    };

    /**
     * The author is identified by ownerUserId, not userId, and a follow request is only sent while
     * the item's followUser is 0, matching bindFollowButton, which shows the button only in that
     * case.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof UserInfo) {
                UserInfo info = (UserInfo) tag;

                Bundle bundle = new Bundle();
                bundle.putInt("user_id", info.ownerUserId);
                SpmReporter.reportClick("community_search.post.follow", bundle);

                if (!UserSession.hasAccessToken()) {
                    ((BaseDialogActivity) getActivity()).showLoginPrompt();
                } else {
                    if (info.followUser == 0) {
                        viewModel.followUser(info.ownerUserId);
                    }
                }
            }

        }
    };

    /**
     * Opens the author's person center for ownerUserId and then reports the click; unlike the like
     * and follow listeners it needs no login.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof UserInfo) {
                UserInfo info = (UserInfo) tag;

                CommunityRouter.INSTANCE.openPersonCenter(requireContext(), info.ownerUserId, 1);

                Bundle bundle = new Bundle();
                bundle.putInt("id", info.userId);
                bundle.putInt("user_id", info.ownerUserId);
                SpmReporter.reportClick("community_search.post.head", bundle);
            }
        }
    };

    /**
     * Set from the "text" argument in onActivityCreated and left null without arguments;
     * onSearchPostEvent drops any result whose own "text" differs from it.
     */
    private String keyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code with no layout file; its layout manager, adapter and decoration are added
        // in onActivityCreated, which runs after this.
        recyclerView = new RecyclerView(getContext());
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with detachPresenter in onDetach.
        attachPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments or a "text" entry the keyword stays null and is still passed to the
        // first search.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("text", null);
        }

        // Runs here rather than in onAttach because the observers are tied to
        // getViewLifecycleOwner, which only exists once the view has been created.
        observeViewModel();

        // Listeners must be set before the first bind, since onBindViewHolder copies them onto
        // each row holder at bind time.
        adapter = new PostAdapter(getContext());
        adapter.setRetryListener(retryClickListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setLikeListener(likeClickListener);
        adapter.setFollowListener(followClickListener);
        adapter.setHeadListener(headClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setBackgroundColor(Color.parseColor("#F7F8F8"));
        // The dimension is converted to whole pixels by truncation.
        final int spacing = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.f);
        // Adds bottom spacing under each row only while the adapter is in STATE_INIT_SUCCESS; in
        // the loading, empty and failure states every row, footer included, keeps the offsets set
        // by super.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (((PostAdapter) adapter).getState() == PostAdapter.STATE_INIT_SUCCESS) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = spacing;
                }
            }
        });

        // 搜索对应的keyword
        PostAdapter.updateState(adapter, PostAdapter.STATE_LOADING);
        // The first request uses the adapter's starting page, 0; with STATE_LOADING and no data
        // the list shows a single PlaceholderView row while it waits.
        PostSearcher.searchPosts(presenter, keyword, PostAdapter.getPage(adapter));
    }

    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(ForumUserPostsViewModel.class);
        // Only shows a toast on success; the rows themselves are updated by the
        // getFollowUserResult observer below.
        viewModel.getFollowState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isSuccess) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.Z));
                }
            }
        });

        // The data string decides the outcome: empty means failure and shows the server message,
        // "add" and "del" adjust every row whose userId equals the post id, and any other value
        // also shows the message.
        viewModel.getLikePostResult().observe(getViewLifecycleOwner(), new Observer<ApiForumLikeResult>() {
            @Override
            public void onChanged(ApiForumLikeResult data) {
                String result = data.getData();
                if (TextUtils.isEmpty(result)) {
                    // 失败
                    ToastUtils.showShort(data.getMessage());
                } else if ("add".equals(result)) {
                    // 点赞成功
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        // The loop also visits the footer position in non-success states, where
                        // getItem returns null and the row is skipped.
                        UserInfo userInfo = (UserInfo) PostAdapter.getAdapterItem(adapter, i);
                        if (userInfo != null && userInfo.userId == data.getPostId()) {
                            userInfo.likeCount++;
                            userInfo.liked = true;
                            // Payload 1 makes onBindViewHolder redraw only the like icon and
                            // count. Example: a row with likeCount 7 and liked false becomes 8 and
                            // true after "add".
                            adapter.notifyItemChanged(i, 1);
                        }
                    }
                } else if ("del".equals(result)) {
                    // 取消点赞成功
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        UserInfo userInfo = (UserInfo) PostAdapter.getAdapterItem(adapter, i);
                        if (userInfo != null && userInfo.userId == data.getPostId()) {
                            // Counts are adjusted locally from the previous value rather than
                            // taken from the server.
                            userInfo.likeCount--;
                            userInfo.liked = false;
                            adapter.notifyItemChanged(i, 1);
                        }
                    }
                } else {
                    ToastUtils.showShort(data.getMessage());
                }
            }
        });

        // Marks every row by the same author, matched on ownerUserId, as followed, so several
        // posts by one author all lose their follow button at once through payload 2.
        viewModel.getFollowUserResult().observe(getViewLifecycleOwner(), new Observer<ApiFollowUserResult>() {
            @Override
            public void onChanged(ApiFollowUserResult result) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    UserInfo userInfo = (UserInfo) PostAdapter.getAdapterItem(adapter, i);
                    if (userInfo != null && userInfo.ownerUserId == result.getUserId()) {
                        userInfo.followUser = 1;
                        adapter.notifyItemChanged(i, 2);
                    }
                }
                // The toast is shown whether or not any row matched.
                ToastUtils.showShort(getString(R.string.search_post_followed));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachPresenter();
    }

    /**
     * Delivered by EventBus on the main thread, so adapter changes here need no thread switch;
     * results with another request code, no params or an empty "text" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchPostEvent(ListResult result) {
        if (RequestCodes.SEARCH_POST == result.serviceCode) {
            Bundle bundle = result.params;
            if (bundle == null) {
                return;
            }
            String keyword = bundle.getString("text", null);
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            // 必须搜索词匹配
            if (keyword.equals(this.keyword)) {
                ArrayList<UserInfo> list = (ArrayList<UserInfo>) result.items;
                // result.flagged becomes the adapter's hasMore flag, which the scroll listener
                // checks before asking for the next page.
                PostAdapter.addItems(adapter, list, result.flagged);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        // Reacts to any SEARCH_POST error without comparing keywords; STATE_INIT_FAILURE turns the
        // footer into a retry row and leaves the page number as it was for the retry listener.
        if (RequestCodes.SEARCH_POST == error.code) {
            PostAdapter.updateState(adapter, PostAdapter.STATE_INIT_FAILURE);
        }
    }

    /**
     * PageSource implementation: a fixed spm id, an empty extras bundle, and enable returning
     * true.
     */
    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("community_search.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }

    /**
     * 通用view容器
     */
    private static class WrapperViewHolder extends BaseViewHolder {

        /**
         * Class.cast throws ClassCastException if itemView is not of the requested type, so
         * callers must ask for the view class that onCreateViewHolder created for that view type.
         */
        private View castItemView(Class clazz) {
            return (View) clazz.cast(itemView);
        }

        private WrapperViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 行view
     */
    private static class PostViewHolder extends RecyclerView.ViewHolder {
        // 背景头像
        private SimpleDraweeView backgroundImage;
        // 用户头像
        private SimpleDraweeView avatar;
        // 标题title
        private TextView title;
        // 等级分数
        private TextView scoreText;
        // 等级图标
        private ImageView levelIcon;
        // 第一张封面
        private SimpleDraweeView thumbnail1;
        // 第二张封面
        private SimpleDraweeView thumbnail2;
        // 第三张封面
        private SimpleDraweeView thumbnail3;
        // 关注按钮
        private TextView followButton;
        // 内容标题
        private TextView content;
        // 内容
        private TextView description;
        // 图片容器
        private ConstraintLayout imageContainer;
        // 单张照片
        private SimpleDraweeView singleImage;
        // 图片wall
        private ImageContainer imageGrid;
        // 标签
        private FlowLayout tagFlow;
        // 底部标签
        private TextView tagText;
        // 评论数
        private TextView commentCount;
        // 点赞按钮
        private ConstraintLayout likeContainer;
        // 点赞Icon
        private ImageView likeIcon;
        // 点赞数
        private TextView likeCount;
        // 状态图标
        private ImageView statusIcon;
        // 状态文字
        private TextView statusText;

        // 点赞监听
        private View.OnClickListener likeListener;
        // 头像监听
        private View.OnClickListener headListener;
        // 关注监听
        private View.OnClickListener followListener;

        /**
         * Looks up every child view once per holder; the ids must exist in search_post_item, the
         * layout inflated for view type 1. The avatar's rounded style is applied here so binds do
         * not repeat it.
         */
        public PostViewHolder(View itemView) {
            super(itemView);

            backgroundImage = itemView.findViewById(R.id.B);
            avatar = itemView.findViewById(R.id.y);
            title = itemView.findViewById(R.id.s1);
            scoreText = itemView.findViewById(R.id.o1);
            levelIcon = itemView.findViewById(R.id.D);
            thumbnail1 = itemView.findViewById(R.id.H);
            thumbnail2 = itemView.findViewById(R.id.I);
            thumbnail3 = itemView.findViewById(R.id.J);
            followButton = itemView.findViewById(R.id.l1);
            content = itemView.findViewById(R.id.x1);
            description = itemView.findViewById(R.id.n1);
            tagText = itemView.findViewById(R.id.j1);
            commentCount = itemView.findViewById(R.id.h1);
            likeContainer = itemView.findViewById(R.id.i);
            likeIcon = itemView.findViewById(R.id.F);
            likeCount = itemView.findViewById(R.id.p1);
            statusIcon = itemView.findViewById(R.id.G);
            statusText = itemView.findViewById(R.id.r1);

            imageContainer = itemView.findViewById(R.id.q);
            singleImage = itemView.findViewById(R.id.W0);
            imageGrid = itemView.findViewById(R.id.z);
            tagFlow = itemView.findViewById(R.id.s);

            DraweeStyleUtils.applyRoundedImageStyle(avatar);
        }

        /**
         * The three listener setters must be called before bindItem, which attaches whichever
         * listener is stored at that moment.
         */
        public void setLikeListener(View.OnClickListener likeListener) {
            this.likeListener = likeListener;
        }

        public void setFollowListener(View.OnClickListener followListener) {
            this.followListener = followListener;
        }

        public void setHeadListener(View.OnClickListener headListener) {
            this.headListener = headListener;
        }

        /**
         * Rebinds every view on each call and sets visibility on both sides of each branch,
         * because holders are recycled and must not keep a previous post's frame, medals, images,
         * tags or buttons.
         */
        public void bindItem(final UserInfo item) {
            // INVISIBLE rather than GONE keeps the frame's space in the layout when the post has
            // no frame URL.
            if (TextUtils.isEmpty(item.coverFrameUrl)) {
                // 没有头像框
                backgroundImage.setVisibility(View.INVISIBLE);
            } else {
                // 有头像框
                backgroundImage.setVisibility(View.VISIBLE);
                backgroundImage.setImageURI(item.coverFrameUrl);
            }
            avatar.setImageURI(item.icon);
            // The tag lets headClickListener read the UserInfo back from the clicked avatar.
            avatar.setTag(item);
            avatar.setOnClickListener(headListener);
            title.setText(item.nickname);

            Resources resources = itemView.getContext().getResources();
            scoreText.setText(resources.getString(R.string.search_post_level, item.levelN));

            // Levels 5 and up use color e and lower levels color d; for example level 4 gets d and
            // level 5 gets e.
            if (item.levelN >= 5) {
                scoreText.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.e));
            } else {
                scoreText.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.d));
            }

            // Roles 1 to 3 each show their own drawable; role 0 and every other value hide the
            // icon.
            switch (item.role) {
                case 0:
                default:
                    levelIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageDrawable(resources.getDrawable(com.sysato.comic.base.ui.R.drawable.u));
                    break;
                case 2:
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageDrawable(resources.getDrawable(com.sysato.comic.base.ui.R.drawable.s));
                    break;
                case 3:
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageDrawable(resources.getDrawable(com.sysato.comic.base.ui.R.drawable.t));
                    break;
            }
            // Shows at most three medal images: one medal fills only the first slot, two fill the
            // first two, three or more fill all three and the rest are ignored; a null or empty
            // list hides all three.
            if (item.medals != null && item.medals.size() > 0) {
                if (item.medals.size() == 1) {
                    thumbnail1.setVisibility(View.VISIBLE);
                    thumbnail1.setImageURI(item.medals.get(0));
                    thumbnail2.setVisibility(View.GONE);
                    thumbnail3.setVisibility(View.GONE);
                } else if (item.medals.size() == 2) {
                    thumbnail1.setVisibility(View.VISIBLE);
                    thumbnail1.setImageURI(item.medals.get(0));
                    thumbnail2.setVisibility(View.VISIBLE);
                    thumbnail2.setImageURI(item.medals.get(1));
                    thumbnail3.setVisibility(View.GONE);
                } else {
                    thumbnail1.setVisibility(View.VISIBLE);
                    thumbnail1.setImageURI(item.medals.get(0));
                    thumbnail2.setVisibility(View.VISIBLE);
                    thumbnail2.setImageURI(item.medals.get(1));
                    thumbnail3.setVisibility(View.VISIBLE);
                    thumbnail3.setImageURI(item.medals.get(2));
                }
            } else {
                thumbnail1.setVisibility(View.GONE);
                thumbnail2.setVisibility(View.GONE);
                thumbnail3.setVisibility(View.GONE);
            }

            bindFollowButton(item);

            content.setText(item.title);
            // 状态
            switch (item.lotteryStatus) {
                // Lottery status 1 and 2 each set icon, text and text background; 0 and every
                // other value hide both views.
                case 0:
                default:
                    statusIcon.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case 1:
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(resources.getDrawable(R.drawable.search_post_raffle_open_icon));
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(resources.getString(R.string.search_post_raffle_open));
                    statusText.setBackground(resources.getDrawable(R.drawable.search_post_raffle_open_bg));
                    break;
                case 2:
                    statusIcon.setImageDrawable(resources.getDrawable(R.drawable.search_post_raffle_drawn_icon));
                    statusIcon.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(resources.getString(R.string.search_post_raffle_drawn));
                    statusText.setBackground(resources.getDrawable(R.drawable.search_post_raffle_drawn_bg));
                    break;
            }

            description.setText(item.intro);
            // 图片
            if (item.images != null) {
                // One image is shown on its own in singleImage; two or more go to the
                // ImageContainer grid. A null list and an empty list both hide the whole image
                // container.
                if (item.images.size() > 0) {
                    // 有图片
                    imageContainer.setVisibility(View.VISIBLE);
                    if (item.images.size() == 1) {
                        // 只有一张单独展示
                        singleImage.setVisibility(View.VISIBLE);
                        imageGrid.setVisibility(View.GONE);
                        singleImage.setImageURI(item.images.get(0).url);
                    } else {
                        // 超过1张以图片的方式展示
                        singleImage.setVisibility(View.GONE);
                        imageGrid.setVisibility(View.VISIBLE);
                        // setImages takes CommentInfo.ImageUrl entries, so each ImageInfo url is
                        // copied into a new entry.
                        ArrayList<CommentInfo.ImageUrl> imageUrls = new ArrayList<>();
                        for (UserInfo.ImageInfo imageInfo : item.images) {
                            imageUrls.add(new CommentInfo.ImageUrl(imageInfo.url));
                        }
                        imageGrid.setImages(imageUrls);
                    }
                } else {
                    // 无图片
                    imageContainer.setVisibility(View.GONE);
                }
            } else {
                // 无图片
                imageContainer.setVisibility(View.GONE);
            }

            // 专辑标签
            if (item.specials != null) {
                if (item.specials.size() > 0) {
                    tagFlow.setVisibility(View.VISIBLE);
                    // Clearing first is needed because a recycled holder still holds the previous
                    // post's tag views.
                    tagFlow.removeAllViews();
                    for (final UserInfo.SpecialItem special : item.specials) {
                        // Inflated with tagFlow as parent for its layout params but not attached,
                        // then added explicitly below.
                        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.search_post_special, tagFlow, false);
                        TextView name = view.findViewById(R.id.A);
                        name.setText(special.name);
                        // Each tag opens its own clickUrl and reports the click with that URL; the
                        // listener captures the final loop variable for this tag.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommunityRouter.openWithSpmid(itemView.getContext(), special.clickUrl, SpmReporter.buildMainSpm("community_search.post.special_item"));

                                Bundle bundle = new Bundle();
                                bundle.putString("url", special.clickUrl);
                                SpmReporter.reportClick("community_search.post.special_item", bundle);
                            }
                        });

                        tagFlow.addView(view);
                    }
                } else {
                    tagFlow.setVisibility(View.GONE);
                }
            } else {
                tagFlow.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.bottomText)) {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(item.bottomText);
            } else {
                tagText.setVisibility(View.GONE);
            }

            // The like part is shared with the payload-1 path in onBindViewHolder.
            updateLikeState(this, item);
            commentCount.setText(String.valueOf(item.commentCount));
        }

        /**
         * 更新follow状态
         */
        private static void updateFollowState(PostViewHolder holder, UserInfo item) {
            // Used for payload 2, which rebinds only the follow button.
            holder.bindFollowButton(item);
        }

        /**
         * Once followUser is anything but 0 the button is hidden, so followed authors get no
         * follow control on this screen.
         */
        private void bindFollowButton(UserInfo item) {
            if (item.followUser == 0) {
                // 没有订阅
                followButton.setVisibility(View.VISIBLE);
                // The tag carries the item to followClickListener.
                followButton.setTag(item);
                followButton.setOnClickListener(followListener);
            } else {
                // 已经订阅
                followButton.setVisibility(View.GONE);
            }
        }

        /**
         * 更新点赞状态
         */
        private static void updateLikeState(PostViewHolder holder, UserInfo item) {
            // Used for payload 1 and at the end of bindItem.
            holder.bindLikeButton(item);
        }

        /**
         * Tag and listener go on likeContainer, not the icon, so the whole container is the tap
         * target and likeClickListener reads the item from it.
         */
        private void bindLikeButton(UserInfo item) {
            likeIcon.setVisibility(View.VISIBLE);
            if (item.liked) {
                // 喜欢
                likeIcon.setImageResource(com.sysato.comic.base.ui.R.drawable.H);
            } else {
                // 未喜欢
                likeIcon.setImageResource(R.drawable.search_post_like_off);
            }
            likeContainer.setTag(item);
            likeContainer.setOnClickListener(likeListener);
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(String.valueOf(item.likeCount));
        }
    }

    /**
     * 列表适配器
     */
    private static class PostAdapter extends RecyclerView.Adapter {
        /**
         * The state constants double as view types: 1 is a post row, and 0, 2 and 3 are used for
         * the single footer row shown whenever the state is not 1.
         */
        private final static int STATE_INIT_SUCCESS = 1;
        private final static int STATE_LOADING = 0;
        private final static int STATE_EMPTY = 2;
        private final static int STATE_INIT_FAILURE = 3;

        private Context context;
        // 加载状态
        private int state;

        /**
         * Number of post rows: equal to items.size() after a non-empty append and 0 after an empty
         * one. getItemCount adds one footer row to it in every state but STATE_INIT_SUCCESS.
         */
        private int dataCount;
        /**
         * Holds rows from all pages; appendData only adds to it and nothing in this class clears
         * it.
         */
        private ArrayList items = new ArrayList();
        // 重试监听
        private View.OnClickListener retryListener;
        // 行点击监听
        private View.OnClickListener itemClickListener;
        // 是否有更多页
        private boolean hasMore;
        // 当前页码
        private int page;
        // 点赞监听
        private View.OnClickListener likeListener;
        // 头像监听
        private View.OnClickListener headListener;
        // 关注点击监听
        private View.OnClickListener followListener;

        /**
         * Each static helper below forwards to the matching instance method of the given adapter.
         */
        private static Object getAdapterItem(PostAdapter instance, int index) {
            return instance.getItem(index);
        }

        private static void addItems(PostAdapter instance, ArrayList data, boolean hasMore) {
            instance.appendData(data, hasMore);
        }

        private static void updateState(PostAdapter instance, int state) {
            instance.setState(state);
        }

        private static int getState(PostAdapter instance) {
            return instance.getState();
        }

        private static void setPage(PostAdapter instance, int page) {
            instance.setPage(page);
        }

        private static int getPage(PostAdapter instance) {
            return instance.getPage();
        }

        private static boolean isHasMore(PostAdapter instance) {
            return instance.isHasMore();
        }

        private PostAdapter(Context context) {
            this.context = context;
        }

        private int getState() {
            return state;
        }

        private void setPage(int page) {
            this.page = page;
        }

        private int getPage() {
            return page;
        }

        private boolean isHasMore() {
            return hasMore;
        }

        private Object getItem(int position) {
            // Returns null for an empty list or a position outside 0 to items.size() minus 1.
            if (items.size() <= 0) {
                return null;
            }
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        private void setRetryListener(View.OnClickListener retryListener) {
            this.retryListener = retryListener;
        }

        private void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Appends a page and picks the next state from the total list size. Example: 20 rows plus
         * a page of 10 with hasMore false give dataCount 30, STATE_INIT_SUCCESS and no further
         * paging. If the total is still 0 the state becomes STATE_EMPTY and page resets to 0,
         * while hasMore keeps its previous value.
         */
        private void appendData(ArrayList<UserInfo> data, boolean hasMore) {
            items.addAll(data);
            int size = items.size();
            if (size == 0) {
                // 没有数据
                this.state = STATE_EMPTY;
                this.dataCount = 0;
                this.page = 0;
            } else {
                this.hasMore = hasMore;
                this.state = STATE_INIT_SUCCESS;
                this.dataCount = items.size();
            }
            // A full refresh is needed because the footer row may disappear along with the new
            // rows being added.
            notifyDataSetChanged();
        }

        /**
         * Every state change redraws the whole list, since it adds or removes the footer row and
         * so changes the item count.
         */
        private void setState(int state) {
            this.state = state;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: with 20 posts, STATE_LOADING gives 21 rows with the footer last, while
            // STATE_INIT_SUCCESS gives 20.
            if (state == STATE_INIT_SUCCESS) {
                return dataCount;
            } else {
                return dataCount + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // In non-success states only the last position, the footer, takes the state as its
            // view type; every earlier position stays a post row.
            if (state == STATE_INIT_SUCCESS) {
                return STATE_INIT_SUCCESS;
            } else {
                if (position >= getItemCount() - 1) {
                    return state;
                }
                return STATE_INIT_SUCCESS;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 (loading) gets a PlaceholderView, 1 a post row, 2 (empty) a LoadingFooterView
            // and 3 (failure) a RetryFooterView; the bind code for types 2 and 3 casts to these
            // same classes.
            switch (viewType) {
                case 0:
                    return new WrapperViewHolder(new PlaceholderView(context));
                case 1:
                    View view = LayoutInflater.from(context).inflate(R.layout.search_post_item, parent, false);
                    return new PostViewHolder(view);
                case 2:
                    return new WrapperViewHolder(new LoadingFooterView(context));
                case 3:
                    return new WrapperViewHolder(new RetryFooterView(context));
            }
            return null;
        }

        /**
         * Payload 1 redraws only the like views and payload 2 only the follow button, as sent by
         * the view model observers; with no payload or any other payload, super forwards to the
         * two-argument onBindViewHolder for a full bind. If both 1 and 2 are present only the like
         * part is redrawn.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            int type = getItemViewType(position);
            if (type == STATE_INIT_SUCCESS) {
                Object item = getItem(position);
                // getItem returns null for positions outside the list, so such a row is left
                // unchanged.
                if (item == null) {
                    return;
                }
                if (holder instanceof PostViewHolder) {
                    PostViewHolder postViewHolder = (PostViewHolder) holder;
                    UserInfo userInfo = (UserInfo) item;
                    if (!payloads.isEmpty()) {
                        if (payloads.contains(1)) {
                            postViewHolder.updateLikeState(postViewHolder, userInfo);
                        } else if (payloads.contains(2)) {
                            postViewHolder.updateFollowState(postViewHolder, userInfo);
                        } else {
                            super.onBindViewHolder(holder, position, payloads);
                        }
                    } else {
                        super.onBindViewHolder(holder, position, payloads);
                    }
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        /**
         * The row's listeners are copied into the holder before bindItem, which attaches them to
         * the avatar, follow button and like container; the row view itself gets the item as tag
         * for itemClickListener.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // STATE_LOADING has no case, so its placeholder footer is shown as created.
            switch (viewType) {
                // 初始化成功
                case STATE_INIT_SUCCESS:
                    Object item = getItem(position);
                    if (item == null) {
                        return;
                    }
                    if (holder instanceof PostViewHolder) {
                        PostViewHolder postViewHolder = (PostViewHolder) holder;
                        UserInfo userInfo = (UserInfo) item;
                        postViewHolder.setLikeListener(likeListener);
                        postViewHolder.setHeadListener(headListener);
                        postViewHolder.setFollowListener(followListener);
                        postViewHolder.bindItem(userInfo);
                        holder.itemView.setTag(userInfo);
                        holder.itemView.setOnClickListener(itemClickListener);
                    }
                    break;

                // 无数据
                case STATE_EMPTY:
                    // The empty row reuses the LoadingFooterView created for type 2 and replaces
                    // its text with the empty message, formatted with 0.
                    if (holder instanceof WrapperViewHolder) {
                        LoadingFooterView loadingFooterView = (LoadingFooterView) ((WrapperViewHolder) holder).castItemView(LoadingFooterView.class);
                        loadingFooterView.textView.setText(context.getResources().getString(R.string.search_post_empty, 0));
                    }
                    break;

                // 初始化失败
                case STATE_INIT_FAILURE:
                    // The retry row's click calls retryListener, which requests the current page
                    // again.
                    if (holder instanceof WrapperViewHolder) {
                        RetryFooterView retryFooterView = (RetryFooterView) ((WrapperViewHolder) holder).castItemView(RetryFooterView.class);
                        retryFooterView.textView.setText(R.string.search_post_retry);
                        retryFooterView.setOnClickListener(retryListener);
                    }
                    break;
            }
        }

        /**
         * These listeners are stored here and copied to each PostViewHolder at bind time, so a
         * listener set later reaches existing rows only when they are next fully bound.
         */
        public void setLikeListener(View.OnClickListener likeListener) {
            this.likeListener = likeListener;
        }

        public void setFollowListener(View.OnClickListener followListener) {
            this.followListener = followListener;
        }

        public void setHeadListener(View.OnClickListener headListener) {
            this.headListener = headListener;
        }

    }
}
