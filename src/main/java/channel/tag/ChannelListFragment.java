/*
 * Shows a paged three-column grid of comic covers for one channel tag. Pages are requested through
 * ChannelApi, and the results come back as EventBus events on the main thread. loadPage sets the
 * page counter and a status placeholder, then getChannelContent or onRequestError applies the
 * response to the shared items list and clears the loading flag. A failed load-more rolls the page
 * counter back. The fragment lifecycle runs onViewCreated, which builds the adapter and grid,
 * before onActivityCreated reads the arguments written by newInstance and requests the first page.
 */
package channel.tag;

import app.navigation.SearchNavigator;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.channel.R;
import com.bravovio.web.ServiceError;

import app.api2.ChannelApi;
import app.analytics.ShareTrackerHub;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.home.model.ComicListResult;
import app.list.status.ListStatusKt;
import app.paging.EndlessScrollListener;
import app.rank.BaseFragment;
import app.ui.list.GridSpanItem;
import app.ui.list.TitleItem;
import app.channel.adapter.CoverListAdapter;
import app.util2.DensityUtil;
import org.greenrobot.eventbus.Subscribe;
import extras.PageSource;
import scroll.ScrollToTopable;
import com.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.ThreadMode;

public class ChannelListFragment extends BaseFragment implements ScrollToTopable, PageSource {
    private int categoryType;
    private int tagId;

    /**
     * Zero-based index of the page last requested; it is incremented before a load-more request
     * and decremented again when that request fails.
     */
    private int page;
    private String sortType;
    private int gender;
    private int adapterPosition;

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Backing list handed to the adapter through setItems, so every edit here must be followed by
     * a matching adapter notify call.
     */
    private ArrayList items = new ArrayList<>();
    private int spacing;
    /**
     * True while the latest page returned items; the endless-scroll listener only asks for more
     * while it is set.
     */
    private boolean hasData = false;
    /**
     * In-flight guard for loadPage so that only one request runs at a time; both result handlers
     * clear it.
     */
    private boolean loading = false;

    private final String TAG = Logger.getTag(ChannelListFragment.class);


    /**
     * A comic item takes one of the three columns, and every other entry (title, status or span
     * items) takes a full row of three.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (items.get(position) instanceof ComicListResult.ComicItem) {
                return 1;
            }

            return 3;
        }
    };

    private final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        private final int top = DensityUtil.dpToPx(5.0f);
        private final int bottom = DensityUtil.dpToPx(16.0f);
        private final int side = DensityUtil.dpToPx(16.0f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildLayoutPosition(view);
            // The column is taken as the adapter position modulo 3, which lines up with the grid
            // while earlier rows hold three comic items each; for example, position 4 gives column
            // 1, the middle.
            int floor = position % 3;
            if(floor == 0) {
                outRect.left = side;
                outRect.right = 0;
            } else if (floor == 1) {
                // The middle column splits the side spacing evenly by shifting right by one, so
                // 16dp in pixels becomes half on each side.
                outRect.left = side >> 1;
                outRect.right = side >> 1;
            } else if(floor == 2){
                outRect.left = 0;
                outRect.right = side;
            }

            outRect.top = top;
            outRect.bottom = bottom;
        }
    };

    /**
     * Packs the arguments under the keys that onActivityCreated reads back; channelId is stored as
     * the category type.
     */
    public static ChannelListFragment newInstance(
            int channelId,
            int tagId,
            String sortType,
            int gender,
            int adapterPosition) {

        Bundle bundle = new Bundle();
        bundle.putInt("category_type_id", channelId);
        bundle.putInt("category_tag_id", tagId);
        bundle.putString("category_sort_type", sortType);
        bundle.putInt("user_gender", gender);
        bundle.putInt("category_adapter_position", adapterPosition);

        ChannelListFragment fragment = new ChannelListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showErrorView() {
        ListStatusKt.showErrorPlaceholder(adapter);
    }

    private void showLoadMoreError() {
        ListStatusKt.showErrorMoreAnimated(adapter);
    }

    private void showLoadingView() {
        ListStatusKt.showLoading(adapter);
    }

    private void showLoadMoreView() {
        ListStatusKt.showLoadingAnimated(adapter);
    }

    /**
     * Drops the call while a request is pending. A load-more advances page first and shows the
     * animated footer, while a fresh load resets page to 0 and shows the full loading placeholder.
     * The response arrives later through one of the Subscribe handlers, not as a return value.
     */
    private void loadPage(int tagId, boolean isLoadMore) {
        if (loading) return;
        loading = true;
        if (isLoadMore) {
            page++;
            showLoadMoreView();
        } else {
            page = 0;
            showLoadingView();
        }
        ChannelApi.loadChannelPage(tagId, page, sortType, gender, adapterPosition, presenter);
    }

    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public void scrollToTop() {
        // Scrolls only while the fragment is marked visible to the user and its view exists.
        if (getUserVisibleHint()) {
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        // A failed first page replaces the list with the error placeholder. A failed later page
        // shows the footer error and steps page back, so a retry requests the same page again.
        if (page == 0) {
            showErrorView();
        } else {
            showLoadMoreError();
            page--;
        }
        loading = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getChannelContent(ComicListResult result) {
        if (result.isSuccess()) {
            // A first page replaces the list wholesale, and an empty result shows the empty state
            // built with a TitleItem instead.
            if (page == 0) {
                if (result.data == null || result.data.isEmpty()) {
                    hasData = false;
                    ListStatusKt.showEmpty(adapter, new TitleItem());
                } else {
                    hasData = true;
                    items.clear();
                    items.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // For later pages, a trailing GridSpanItem footer is removed before new data is
                // appended; for example, with 30 comics plus the footer, index 30 is removed and
                // the new page is inserted starting at 30.
                int position = items.size() - 1;
                Object lastObj = items.get(position);
                if (lastObj instanceof GridSpanItem) {
                    items.remove(lastObj);
                }
                adapter.notifyItemRemoved(position);

                // An empty later page clears hasData, which stops the scroll listener from asking
                // for further pages.
                if (result.data == null || result.data.isEmpty()) {
                    hasData = false;
                } else {
                    hasData = true;
                    int positionStart = items.size();
                    items.addAll(result.data);
                    adapter.notifyItemRangeInserted(positionStart, result.data.size());
                }

            }
        } else {
            // Uses the same rollback as onRequestError when the result reports failure.
            if (page == 0) {
                showErrorView();
            } else {
                showLoadMoreError();
                page--;
            }
        }
        loading = false;
    }

    /**
     * Read on each scroll event, so it may be set or replaced at any time; only onScrolled is
     * forwarded to it.
     */
    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryType = bundle.getInt("category_type_id", 0);
            tagId = bundle.getInt("category_tag_id", 0);
            // Defaults apply only when a key is absent: gender falls back to 2, the sort type to
            // an empty string and the ids to 0.
            sortType = bundle.getString("category_sort_type", "");
            gender = bundle.getInt("user_gender", 2);
            adapterPosition = bundle.getInt("category_adapter_position", 0);
        }
        // Reset here so that the loadPage call below is not dropped by the in-flight guard.
        loading = false;
        loadPage(tagId, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with detachPresenter in onDetach; loadPage passes this presenter to ChannelApi.
        attachPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spacing = (int) (getResources().getDimension(com.bravovio.comic.base.res.R.dimen.h));
        recyclerView = view.findViewById(R.id.d);

        adapter = new MultiTypeAdapter();
        // Hands the status views two retry callbacks: the first reloads from page 0 and the second
        // loads the next page.
        ListStatusKt.showErrorStateWithMore(adapter,
                new Function0() {
                    @Override
                    public Unit invoke() {
                        loadPage(ChannelListFragment.this.tagId, false);
                        return null;
                    }
                },
                new Function0<Unit>() {

                    @Override
                    public Unit invoke() {
                        loadPage(ChannelListFragment.this.tagId, true);
                        return null;
                    }
                });
        adapter.register(ComicListResult.ComicItem.class, new CoverListAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the item from the view's default tag and its position from a
                // keyed tag, so the cover binder must set both before a tap.
                ComicListResult.ComicItem item = (ComicListResult.ComicItem) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("channel_id", categoryType);
                bundle.putInt("tag_id", tagId);
                bundle.putInt("cartoon_id", item.id);
                bundle.putInt("gender", gender);
                bundle.putInt("position", (Integer) view.getTag(R.id.h));
                SpmReporter.reportClick("channel_list.item.0", bundle);

                // The host activity must be a BaseDialogActivity or the cast throws; its
                // buildUrlByType turns the item id and type into the URL that is opened.
                BaseDialogActivity activity = (BaseDialogActivity) requireActivity();
                String url = activity.buildUrlByType(item.id, item.type, true);
                SearchNavigator.open(ChannelListFragment.this.getContext(), url, SpmReporter.buildMainSpm("channel_list.item.0"));

                ShareTrackerHub.trackSpecialCartoon(requireActivity(), categoryType, tagId, item.id);
            }
        }));
        adapter.setItems(items);

        // Three spans per row, matching the span lookup and the decoration's modulo-3 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(itemDecoration);

        // Combines endless paging with forwarding scroll offsets to the optional external
        // listener.
        recyclerView.addOnScrollListener(new EndlessScrollListener(1) {
            @Override
            public void onLoadMore() {
                // Only load more while the last page returned items.
                if (hasData) {
                    loadPage(ChannelListFragment.this.tagId, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        // The adapter is attached last, after the layout manager and decoration are in place.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("channel_list.0.0");
    }

    @Override
    public Bundle getExtras() {
        // Describes this page for PageSource users by channel, tag and gender, leaving out the
        // sort type and page.
        Bundle bundle = new Bundle();
        bundle.putInt("channel_id", categoryType);
        bundle.putInt("tag_id", tagId);
        bundle.putInt("gender", gender);
        return bundle;
    }
}
