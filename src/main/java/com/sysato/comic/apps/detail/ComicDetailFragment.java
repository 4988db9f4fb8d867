/*
 * Builds a scrolling detail page for one work: a DetailInfoView header, an optional newest-chapter
 * entry, then a forum post and rows of also-liked works fetched by two requests started together.
 * The work comes from the fragment arguments, and the page is assembled in onActivityCreated, so
 * setEpisodeClickListener must be called before then for the chapter entry to react to taps. The
 * two response callbacks share loading flags and results, and whichever finishes second, with the
 * other one ready, hides the loading view and appends the forum section (when it has data) and
 * then the also-likes section. A failed request can bring up an error view whose tap re-requests
 * only the parts not yet loaded.
 */
package com.sysato.comic.apps.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.apps.DetailActivity;
import com.sysato.comic.apps.detail.view.DetailInfoView;
import com.sysato.comic.apps.detail.view.SquareImageView;
import com.sysato.comic.layouts.LightLoadingView;
import com.sysato.comic.layouts.items.ComicRowView;
import com.sysato.comic.logics.ActionHelper;
import com.sysato.comic.logics.AppPreferences;
import app.comic.util.CartoonApi;
import app.dormenix.EpisodeCache;
import app.track2.WatchTrackApi;
import access.AccessChecker;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.utils.Utils;
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult;
import com.sysato.comic.models.ApiDetailForumResult;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComicDetailFragment extends Fragment {
    private long newEpisodeTime;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Set in onAttach and used for every view built here; the tap handlers cast it to
     * DetailActivity or BaseActivity, so the host must be such an activity.
     */
    private Context context;
    private ComicDetailResult.ComicDetail detail;
    private DetailInfoView infoView;
    private LinearLayout newChapterTitle;
    private LinearLayout forumTitle;
    private LinearLayout alsoLikesTitle;
    /**
     * Overwritten by each createForumItem call with the three image slots of the newly inflated
     * forum layout.
     */
    private ImageView forumImages[] = new ImageView[3];
    /**
     * Non-null once the forum request has answered with any non-null response, even one without
     * data, so it also serves as the forum's finished marker.
     */
    private ApiDetailForumResult forumResult = null;
    private ApiCartoonContentAlsoLikesResult alsoLikesResult = null;
    /**
     * Handed on to DetailActivity.openEpisodeByRequest when an also-liked work is tapped.
     */
    private ResponseCallback listener = null;
    /**
     * Read only in addEpisodeSection, so a listener set after onActivityCreated never reaches the
     * chapter entry.
     */
    private View.OnClickListener episodeClickListener = null;

    private boolean isBookComic = false;
    private boolean forumLoading = false;
    private boolean alsoLikesLoading = false;
    private int screenWidth;

    private LightLoadingView loadingView;
    private View emptyView;
    private View errorView;
    private TextView episodeItemView;
    /**
     * Built from the also-likes response; non-null means those results are ready to be shown.
     */
    private ComicRowView[] alsoLikesRows;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a serializable work under detail_info, since every later step
        // reads detail.
        detail = (ComicDetailResult.ComicDetail) getArguments().getSerializable("detail_info");
        newEpisodeTime = getArguments().getLong("detail_new_episode_time");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        scrollView = new NestedScrollView(getContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fill the viewport so short content still stretches to the visible height.
        scrollView.setFillViewport(true);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the outer NestedScrollView takes part in nested scrolling.
            contentLayout.setNestedScrollingEnabled(false);
        }
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(contentLayout);
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, used to size the spacer above the also-likes rows.
        screenWidth = dm.widthPixels;

        isBookComic = AccessChecker.isType3Cartoon(detail);
        // The chapter entry needs a cached newest episode, so a type-3 work whose episodes are not
        // cached yet is treated like any other.
        isBookComic = isBookComic && (newChapter() != null);

        // Titles are built up front so the response callbacks can append them when results arrive.
        alsoLikesTitle = createSectionTitle(R.string.detail_also_likes_text);
        forumTitle = createSectionTitle(R.string.detail_forum_text);

        infoView = new DetailInfoView(context, detail);
        contentLayout.addView(infoView);

        addEpisodeSection();
    }

    /**
     * Everything the callbacks add later lands below the loading view appended here, which is
     * hidden before they add anything.
     */
    private void addEpisodeSection() {
        if (isBookComic) {
            episodeItemView = new TextView(context);
            episodeItemView.setText(newChapter().title);
            // The tag carries the episode so episodeClickListener can tell which chapter was
            // tapped.
            episodeItemView.setTag(newChapter());
            episodeItemView.setOnClickListener(episodeClickListener);

            newChapterTitle = createSectionTitle(R.string.detail_new_charpter);
            contentLayout.addView(newChapterTitle);
            contentLayout.addView(episodeItemView);
        }

        showLoadingView();
        loadForum();
        loadAlsoLikes();
    }

    /**
     * Shows the newest chapter's title when the cache has one with a non-empty title, otherwise
     * the work's description; episodeItemView exists only if isBookComic held in
     * onActivityCreated.
     */
    public void updateDetail(ComicDetailResult.ComicDetail newDetail) {
        this.detail = newDetail;

        String update_info = detail.description;
        if (newChapter() != null && !TextUtils.isEmpty(newChapter().title)) {
            update_info = newChapter().title;
        }

        episodeItemView.setText(update_info);
        episodeItemView.setTag(newChapter());
    }

    private void loadForum() {
        // No second request while one is in flight or after a result exists.
        if (forumResult != null || forumLoading) {
            return;
        }

        forumLoading = true;
        CartoonApi.requestCartoonComments(detail.id, forumCallback);
    }

    private void loadAlsoLikes() {
        // Keyed on the rows rather than alsoLikesResult, so a response whose data was null still
        // allows a retry.
        if (alsoLikesRows != null || alsoLikesLoading) {
            return;
        }

        alsoLikesLoading = true;
        CartoonApi.requestCartoonDetail(detail.id, alsoLikesCallback);
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public void setEpisodeClickListener(View.OnClickListener episodeClickListener) {
        this.episodeClickListener = episodeClickListener;
    }

    private void addForumSection(LinearLayout forumTitle) {
        // With no data the forum title is left out as well as the item.
        if (forumResult == null || forumResult.data == null) {
            return;
        }

        LinearLayout forumItem = createForumItem(forumResult.data);
        contentLayout.addView(forumTitle);
        contentLayout.addView(forumItem);
    }

    private void addAlsoLikesSection(LinearLayout alsoLikesTitle, ComicRowView rows[]) {
        View spaceView = new View(context);
        // A gap of 2.5% of the screen width, e.g. 27 px on a 1080 px screen.
        int itemSpace = (int) (screenWidth * 0.025d);
        spaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSpace));
        contentLayout.addView(alsoLikesTitle);
        // With no rows the title stays and the empty view replaces the spacer and rows.
        if (rows.length == 0) {
            showEmptyView();
        } else {
            contentLayout.addView(spaceView);
            for (ComicRowView row : rows) {
                contentLayout.addView(row);
            }
        }
    }

    /**
     * The first call appends the view at the current end of contentLayout; later calls only reveal
     * it, so it keeps that first position.
     */
    private void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LightLoadingView(context);
            contentLayout.addView(loadingView);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(context).inflate(R.layout.loading_empty_view, contentLayout, false);
            TextView text = (TextView) emptyView.findViewById(R.id.loading_empty_text);
            text.setText(R.string.detail_also_likes_null_text);
            contentLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {
        if (errorView == null) {
            // Created once and reused; a tap runs retryClickListener.
            errorView = LayoutInflater.from(context).inflate(R.layout.loading_error_textview, contentLayout, false);
            TextView text = (TextView) errorView;
            text.setText(R.string.list_error_retry_text);
            errorView.setOnClickListener(retryClickListener);
            contentLayout.addView(errorView);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null response sets forumResult, to an empty result when data is null, which marks the
     * forum finished; a null response only clears the in-flight flag and leaves the outcome to the
     * also-likes callback.
     */
    private ResponseCallback forumCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse webResponse) {
            if (webResponse != null) {
                forumResult = new ApiDetailForumResult();
                if (webResponse.data != null) {
                    forumResult = (ApiDetailForumResult) webResponse.data;
                }
                // Also-likes rows already exist, so this is the later response and both sections
                // are rendered now.
                if (alsoLikesRows != null) {
                    hideLoadingView();
                    addForumSection(forumTitle);
                    addAlsoLikesSection(alsoLikesTitle, alsoLikesRows);
                    forumLoading = false;
                    return;
                }

                // Also-likes finished without rows, so neither section will render and a retry is
                // offered.
                if (!alsoLikesLoading && alsoLikesRows == null) {
                    hideLoadingView();
                    showErrorView();
                }
            }

            forumLoading = false;
        }
    };

    private ResponseCallback alsoLikesCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse webResponse) {
            if (webResponse != null && webResponse.data != null) {
                alsoLikesResult = (ApiCartoonContentAlsoLikesResult) webResponse.data;

                if (alsoLikesResult.data != null) {
                    List alsoLikes = new ArrayList<>(
                            Arrays.asList(alsoLikesResult.data));
                    // Pad with nulls so every row holds exactly three items
                    int remaining = alsoLikes.size() % 3;
                    int rows_amount = 0;
                    // Example: 7 items give remaining 1, so 3 rows and two nulls are added to make
                    // 9.
                    if (remaining == 0) {
                        rows_amount = alsoLikes.size() / 3;
                    } else {
                        rows_amount = alsoLikes.size() / 3 + 1;
                        for (int i = 0; i < 3 - remaining; i++) {
                            alsoLikes.add(null);
                        }
                    }

                    // An empty data array gives zero rows, which addAlsoLikesSection turns into
                    // the empty view.
                    alsoLikesRows = new ComicRowView[rows_amount];
                    for (int i = 0; i < rows_amount; i++) {
                        ComicRowView comicRowView = new ComicRowView(context);
                        // Row i takes the window from 3i to 3i+3, e.g. items 3 to 5 for i = 1.
                        comicRowView.setItems(alsoLikes.subList((i + 1) * 3 - 3, (i + 1) * 3), alsoLikesClickListener);
                        alsoLikesRows[i] = comicRowView;
                    }

                    // If the forum ended with a null response, forumResult is still null and
                    // control falls to the error path below; that retry requests only the forum,
                    // because loadAlsoLikes skips once rows exist.
                    if (!forumLoading && forumResult != null) {
                        hideLoadingView();
                        addForumSection(forumTitle);
                        addAlsoLikesSection(alsoLikesTitle, alsoLikesRows);
                        alsoLikesLoading = false;
                        return;
                    }
                }
            }

            // Reached on a missing response or missing data. The retry view is shown only if the
            // forum has also finished; if it is still loading, its callback decides.
            if (!forumLoading) {
                hideLoadingView();
                showErrorView();
            }

            alsoLikesLoading = false;
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each loader skips itself when its result is in or its request is running, so only
            // missing parts are requested again.
            hideErrorView();
            showLoadingView();
            loadAlsoLikes();
            loadForum();
        }
    };

    private View.OnClickListener alsoLikesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the tapped also-liked item; a null tag skips opening a work but the
            // action for the view id is still dispatched.
            Object obj = view.getTag();
            if (obj != null) {
                ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult item = (ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult) obj;
                ((DetailActivity) context).openEpisodeByRequest(item.id, item.type, 1, listener);
            }

            int id = view.getId();
            ActionHelper.dispatchAction10(context, id);
        }
    };

    /** The newest episode of the work, once its episodes are cached. */
    private ComicDetailEpisodesResult.Episode newChapter() {
        // Not stored: each call repeats the cache lookup, using detail.episodesCount as the index.
        return EpisodeCache.findByIndex(detail.id, detail.episodesCount);
    }

    private LinearLayout createSectionTitle(int resID) {
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_detail_info_title_view, null, false);
        TextView title = (TextView) titleLayout.findViewById(R.id.title);
        title.setText(resID);
        Drawable drawable = context.getResources().getDrawable(R.drawable.detail_book_title_slide);
        int padding = (int) (context.getResources().getDimension(R.dimen.padding_large));
        title.setCompoundDrawablePadding(padding);
        // Example: a 20×30 drawable is drawn into a box from x 0 to 16 and y 3 to 30;
        // setCompoundDrawables uses these bounds as set, so they must come first.
        drawable.setBounds(0, drawable.getMinimumHeight() / 10, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight());
        title.setCompoundDrawables(drawable, null, null, null);
        drawable.getBounds();
        return titleLayout;
    }

    private LinearLayout createForumItem(final ApiDetailForumResult.DetailForumResult item) {
        LinearLayout forumLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_forum_item_view, null, false);
        CircleImageView icon = (CircleImageView) forumLayout.findViewById(R.id.detail_forum_icon);
        ImageLoader.loadImage(item.user_image_url, icon, R.drawable.forum_default_icon);

        TextView name = (TextView) forumLayout.findViewById(R.id.detail_forum_name);
        name.setText(item.nickname);

        TextView time = (TextView) forumLayout.findViewById(R.id.detail_forum_time);
        time.setText(Utils.formatTimeAgo(context, item.created_at));

        TextView forumTitle = (TextView) forumLayout.findViewById(R.id.detail_forum_title);
        forumTitle.setText(item.title);

        TextView summary = (TextView) forumLayout.findViewById(R.id.detail_forum_summary);
        summary.setText(item.intro);

        forumImages[0] = (SquareImageView) forumLayout.findViewById(R.id.detail_forum_image_first);
        forumImages[1] = (SquareImageView) forumLayout.findViewById(R.id.detail_forum_image_second);
        forumImages[2] = (SquareImageView) forumLayout.findViewById(R.id.detail_forum_image_third);
        // With no images all three slots are GONE; with two, slots 0 and 1 load and slot 2 is
        // INVISIBLE, keeping its space.
        for (int i = 0; i < 3; i++) {
            if (item.images.length == 0) {
                forumImages[i].setVisibility(View.GONE);
            } else if (i < item.images.length) {
                ImageLoader.loadImage(item.images[i], forumImages[i], -1);
            } else {
                forumImages[i].setVisibility(View.INVISIBLE);
            }
        }

        forumLayout.findViewById(R.id.detail_forum_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported through WatchTrackApi before the post's url opens in the
                // host BaseActivity.
                WatchTrackApi.reportWatchData(context, 15, detail.id, item.url, 4, null);
                ((BaseActivity) context).openUri(item.url);
            }
        });

        forumLayout.findViewById(R.id.detail_forum_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same report-then-open order, for the more_url link.
                WatchTrackApi.reportWatchData(context, 15, detail.id, item.more_url, 4, null);
                ((BaseActivity) context).openUri(item.more_url);
            }
        });
        return forumLayout;
    }
}
