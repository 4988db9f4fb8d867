/*
 * A search screen with two states inside one layout: a scrolling recommendation panel and a tabbed
 * result pager. The code switches between them by hiding one and showing the other. onStart
 * registers the event bus, shows a loading view and requests recommendations; the ApiSquareResult
 * or RequestError event that follows rebuilds the panel, and onStop unregisters. Keywords from the
 * IME search action, the search button, a history tag or a recommendation item all go through
 * search. search records the keyword in SearchHistory, switches to the results and hands the
 * keyword to SearchPagerAdapter. Back first returns from the results to the recommendations before
 * leaving the activity.
 */
package com.sysato.comic.apps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.activity.ToolbarActivity;
import com.sysato.comic.adapters.SuggestionAdapter;
import com.sysato.comic.apps.fragments.search.ContentFragment;
import com.sysato.comic.apps.fragments.search.ForumFragment;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.search.SearchEditText;
import com.sysato.comic.layouts.search.SearchRecommendView;
import com.sysato.comic.logics.AppHelper;
import com.sysato.comic.logics.SearchHistory;
import com.sysato.comic.logics.api.UserService;
import com.sysato.comic.logics.repository.MessageRepository;
import com.sysato.comic.models.ApiSquareResult;
import com.sysato.comic.utils.ActivityNavigator;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The searching who offers searching functions and recommend comics,such as
 * content and forum data.
 */
public class SearchActivity extends ToolbarActivity{

    /**
     * Its measured height sets the height of the network error view.
     */
    private FrameLayout contentView;

    private SearchEditText searchEdit;

    //recommendScroll -> recommendLayout
    private ScrollView recommendScroll;
    /**
     * Sits inside recommendScroll. Its children are replaced as a whole by the loading view, the
     * error view or a SearchRecommendView.
     */
    private LinearLayout recommendLayout;
    //resultLayout -> resultPager
    private LinearLayout resultLayout;
    /**
     * Sits inside resultLayout, so hiding resultLayout also hides the pager and its tabs.
     */
    private ViewPager resultPager;
    /**
     * Holds the current keyword that both result pages are built from.
     */
    private SearchPagerAdapter pagerAdapter;

    /**
     * Feeds the search edit's dropdown with suggestion tags; a tap on a tag goes to
     * tagClickListener.
     */
    private SuggestionAdapter searchAdapter;

    //布局初始化
    private void initViews() {
        // The call order below matters: initAdapter uses searchEdit from initSearchEdit, and
        // initPager sets the adapter on the resultPager found in initTabs.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().b(true);
            getSupportActionBar().a(true);
        }
        contentView = (FrameLayout) findViewById(R.id.content_view);
        //推荐页
        initRecommendViews();
        //搜索结果页
        initResultViews();
        //编辑框
        initSearchEdit();
        //标签适配器
        initAdapter();
        //搜索按钮
        initSearchButton();
        //漫画、帖子
        initTabs();
        //搜索结果内容分页加载
        initPager();
        onViewsInitialized();
    }


    //-----------------------推荐部分--------------------------

    private void initRecommendViews() {
        recommendScroll = (ScrollView) findViewById(R.id.recommend_scroll_view);
        recommendLayout = (LinearLayout) findViewById(R.id.recommend_linear_view);
    }

    private void initResultViews() {
        resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
    }

    private void initSearchEdit() {
        searchEdit = (SearchEditText) findViewById(R.id.search_edit_view);
        // The edit starts non-focusable so it does not take input focus on entry. The first touch
        // makes it focusable and focuses it.
        searchEdit.setFocusable(false);
        searchEdit.requestFocus();
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchActivity.this.searchEdit.setFocusableInTouchMode(true);
                SearchActivity.this.searchEdit.setFocusable(true);
                SearchActivity.this.searchEdit.requestFocus();
                // Returning false leaves the touch to normal handling, so clicks and cursor
                // placement still work.
                return false;
            }
        });
        // Each click on the edit reloads the suggestion tags.
        searchEdit.setOnClickListener(searchEditClickListener);
        searchEdit.setOnSearchEditListener(new SearchEditText.OnSearchEditListener() {
            @Override
            public void onQueryChanged(String s) {
            }

            @Override
            public void onCancel() {
                dismissDropDown();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hideSoftInputFromWindow returns false when no keyboard was hidden. In that case
                // cancel acts as back; otherwise it only closes the keyboard.
                if (!imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0)) {
                    goBack();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed here; other actions return false to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initAdapter() {
        searchAdapter = new SuggestionAdapter(this);
        searchAdapter.setOnTagClickListener(tagClickListener);
        searchEdit.setAdapter(searchAdapter);
    }

    private void initSearchButton() {
        final TextView searchButton = (TextView) findViewById(R.id.search_button);
        searchButton.setOnClickListener(searchButtonListener);
    }

    //----------------- 监听事件 ---------------------
    /** History keyword click */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                // The tag is cast to String, so any tagged view this listener handles must hold a
                // String tag.
                String text = (String)tag;
                // A tag whose text equals the clear-history string clears SearchHistory and the
                // edit box instead of searching for that text.
                if (text.equals(getString(R.string.search_record_clean_text))) {
                    SearchHistory.clear(getApplicationContext());
                    searchEdit.setText("");
                } else {
                    search(text);
                }
            }

        }
    };

    private MessageRepository.UnreadCountListener searchTagCallback = new MessageRepository.UnreadCountListener() {
        @Override
        public void onResult(Object data) {
            // Suggestions are applied only while a SearchEditText holds focus, so an answer that
            // arrives after focus has moved away changes nothing.
            if (getCurrentFocus() instanceof SearchEditText) {
                String[] array = (String[])data;
                searchAdapter.setSuggestions(array);
                // Removing any pending show before posting keeps at most one dropdown show waiting
                // in the handler queue.
                handler.removeCallbacks(showDropDownRunnable);
                handler.post(showDropDownRunnable);
            }
        }
    };

    private Runnable showDropDownRunnable = new Runnable() {
        @Override
        public void run() {

            // Nothing is shown once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            final int left = searchEdit.getLeft();
            final int right = searchEdit.getRight();
            // The dropdown takes the edit's current width. For example, left 40 and right 680 give
            // 640 px.
            searchEdit.setDropDownWidth(right - left);
            // The dropdown sits 20 px higher than its default vertical position.
            searchEdit.setDropDownVerticalOffset(-20);
            searchEdit.showDropDown();
        }
    };

    private SearchRecommendView.AdGroupListener adGroupListener = new SearchRecommendView.AdGroupListener() {
        @Override
        public void onItemClick(View parent, ApiSquareResult.ApiSquareItem item) {
            // A null item is ignored, and no search runs.
            if (item != null) {
                search(item.keyword);
            }
        }
    };

    private View.OnClickListener searchEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadSearchTags();
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry shows the loading view and then asks for the recommendations again.
            showLoading();
            loadRecommend();
        }
    };

    private View.OnClickListener searchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search(searchEdit.getText().toString());
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendEvent(ApiSquareResult result) {
        // The panel is emptied first, so exactly one child, error or recommendations, remains
        // after each event.
        recommendLayout.removeAllViews();
        // A null result, a status other than "success" or missing items shows the retryable error
        // view instead of recommendations.
        if (result == null || !"success".equals(result.status) || result.items == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.network_error_layout, recommendLayout, false);
            // The error view fills the screen width and contentView's measured height, which is 0
            // if this runs before contentView has been measured.
            header.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, contentView.getMeasuredHeight()));
            header.setOnClickListener(retryListener);
            recommendLayout.addView(header);
        } else {
            SearchRecommendView recommendView = new SearchRecommendView(getApplicationContext());
            recommendView.setAppResult(result);
            recommendView.setAdGroupListener(adGroupListener);
            recommendLayout.addView(recommendView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError error) {
        // Any RequestError posted on this bus while it is registered replaces the panel with the
        // same retryable error view.
        recommendLayout.removeAllViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.network_error_layout, recommendLayout, false);
        header.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, contentView.getMeasuredHeight()));
        header.setOnClickListener(retryListener);
        recommendLayout.addView(header);
    }

    private void showLoading() {
        recommendLayout.removeAllViews();
        LoadingView loadingView = new LoadingView(getApplicationContext());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The loading view is sized to the full screen, not to the panel.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        recommendLayout.addView(loadingView, params);
    }

    private void loadRecommend() {
        // The answer comes back on eventBus, where onRecommendEvent or onRequestError handles it.
        UserService.fetchRecommend(eventBus);
    }

    private void loadSearchTags( ) {
        // The tags come back to searchTagCallback, which shows them only while the edit is
        // focused.
        MessageRepository.loadTags(this, 1005, null, searchTagCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);
        setTitle("");
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            String text = intent.getStringExtra("intent_extra_first_param");
            String type = intent.getStringExtra("intent_extra_second_param");
            // A non-empty first extra opens straight into the results for that keyword, and a
            // second extra of "forum" selects the forum tab. The early return skips hideResults.
            if (!TextUtils.isEmpty(text)) {
                if ("forum".equals(type)) {
                    resultPager.setCurrentItem(1);
                }
                hideRecommend();
                showResults();
                // The keyword is set before notifyDataSetChanged, so the pages rebuilt by the
                // adapter receive it.
                pagerAdapter.setKeyword(text);
                searchEdit.setText(text);
                pagerAdapter.notifyDataSetChanged();
                return;
            }
        }
        // Without a launch keyword the screen starts on the recommendations, with the results
        // hidden.
        hideResults();
    }

    @Override
    protected void onStart( ) {
        super.onStart();
        // Registering before loadRecommend ensures the answer event has a subscriber. Because
        // onStop unregisters, recommendations and tags reload on every start.
        registerEventBus();
        showLoading();
        loadRecommend();
        loadSearchTags();
    }

    @Override
    protected void onStop( ) {
        super.onStop();
        unregisterEventBus();
    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through goBack, so from the results it returns to the
        // recommendations instead of closing.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //--------------漫画、帖防分页---------------------
    private void initTabs() {
        TabLayout tabs = (TabLayout) findViewById(R.id.search_result_tab_layout);
        resultPager = (ViewPager) findViewById(R.id.search_result_view_pager);
        // The true flag lets the tabs follow adapter changes, since the adapter is only set later
        // in initPager and its titles come from getPageTitle.
        tabs.setupWithViewPager(resultPager, true);
    }

    private void initPager() {
        // The application context is kept only to look up the page titles.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        resultPager.setAdapter(pagerAdapter);
    }

    /**
     * Two fixed pages: position 0 holds content results and position 1 holds forum results, both
     * driven by the same keyword.
     */
    private static class SearchPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
        private Context context;

        /**
         * Shared by both pages and null until setKeyword is called.
         */
        private String keyword;

        private SearchPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
            fragmentManager = fm;
            context = c;
        }

        private void setKeyword(String text) {
            keyword = text;
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment already held by the manager under the page's TAG has its arguments
            // replaced with the current keyword under "text". Otherwise a new one is made with
            // newInstance. Any position other than 0 or 1 returns null.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = fragmentManager.findFragmentByTag(ContentFragment.TAG);
                    if (fragment == null) {
                        fragment = ContentFragment.newInstance(keyword);
                    } else {
                        Bundle bundle = new Bundle(1);
                        bundle.putString("text", keyword);
                        fragment.setArguments(bundle);
                    }
                    return fragment;
                case 1:
                    fragment = fragmentManager.findFragmentByTag(ForumFragment.TAG);
                    if (fragment == null) {
                        fragment = ForumFragment.newInstance(keyword);
                    } else {
                        Bundle bundle = new Bundle(1);
                        bundle.putString("text", keyword);
                        fragment.setArguments(bundle);
                    }
                    return fragment;
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild both pages, which is
            // how a new keyword reaches them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Must match the two cases that getItem and getPageTitle handle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getResources().getString(R.string.search_content_tag_text);
                case 1:
                    return context.getResources().getString(R.string.search_forum_tag_text);
                default:
                    break;
            }
            // Positions outside 0 and 1 get an empty title.
            return "";
        }
    }

    private void hideResults() {
        resultLayout.setVisibility(View.GONE);
    }

    private void showResults() {
        resultLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecommend() {
        recommendScroll.setVisibility(View.GONE);
    }

    private void showRecommend() {
        recommendScroll.setVisibility(View.VISIBLE);
    }


    private void dismissDropDown() {
        // The dropdown is dismissed only while the edit is on screen.
        if (searchEdit.isShown()) {
            searchEdit.dismissDropDown();
        }
    }

    private boolean isResultShown() {
        // Results count as shown only when fully visible, and goBack relies on this check.
        return resultLayout.getVisibility() == View.VISIBLE;
    }

    private void search(String text) {
        // A keyword that ActivityNavigator.isBlank rejects shows a toast and changes nothing else.
        if (isValidKeyword(text)) {
            saveHistory(text);
            hideRecommend();
            showResults();
            // Pushes the keyword into the pager, which rebuilds both result pages for it.
            updateHistoryAdapter(text);
            AppHelper.hideSoftInput(getApplicationContext(), searchEdit);
            dismissDropDown();
            // The edit box is filled with the searched text and the cursor placed at its end, so a
            // tag or recommendation search shows its keyword.
            searchEdit.setText(text);
            if (!TextUtils.isEmpty(text)) {
                searchEdit.setSelection(text.length());
            }
        } else {
            showToast(this, R.string.search_text_is_none);
        }
    }

    private boolean isValidKeyword(String keyword) {
        return !ActivityNavigator.isBlank(keyword);
    }


    private void saveHistory(String keyword) {
        ContentResolver resolver = getContentResolver();
        // Deleting an existing entry before inserting stores a repeated keyword as a new row
        // instead of a duplicate.
        if (SearchHistory.exists(resolver, keyword)) {
            SearchHistory.delete(resolver, keyword);
        }
        SearchHistory.insert(resolver, keyword);
    }

    private void updateHistoryAdapter(String keyword) {
        pagerAdapter.setKeyword(keyword);
        // With POSITION_NONE in the adapter, this recreates both result fragments with the new
        // keyword.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void goBack() {
        // While results are visible, back returns to the recommendations and closes the keyboard.
        // Only from the recommendations does it leave the activity.
        if (isResultShown()) {
            hideResults();
            showRecommend();
            AppHelper.hideSoftInput(getApplicationContext(), searchEdit);
        } else {
            super.goBack();
        }
    }    
}
