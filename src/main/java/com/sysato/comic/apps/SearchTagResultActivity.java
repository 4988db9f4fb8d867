/*
 * Shows the comics for one tag in a paged list. initViews builds the adapter and list first, reads
 * the tag id and name from the intent (finishing if either is missing), then requests the first
 * page. Replies arrive in onRequestResult, which appends results and advances pageNumber while
 * full pages keep arriving. Scrolling, item clicks and footer clicks go to listener objects built
 * with this activity.
 */
package com.sysato.comic.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sysato.comic.R;
import com.sysato.comic.adapters.SearchResultAdapter;
import com.sysato.comic.constants.ComicRequestCodes;
import com.sysato.comic.logics.api.ComicRequests;
import com.sysato.comic.models.SearchResult;

public class SearchTagResultActivity extends BaseListActivity {

    SearchResultAdapter adapter;
    int tagId = -1;
    /**
     * Next page to request; only a full page of results advances it.
     */
    int pageNumber = 0;
    /**
     * Reset to true whenever a search reply arrives.
     */
    boolean canLoadMore = true;
    private String tagName;
    ListView tagList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tag_result_view);
    }

    @Override
    public void initViews() {
        tagList = (ListView) findViewById(R.id.search_tag_result_list_view);

        // The adapter must exist before loadTagResults sets its footer state, so the list is set
        // up first.
        setupList();
        readIntentExtras();
        loadTagResults(tagId);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent != null) {
            // getExtras() is read without a null check, so an intent with no extras cannot reach
            // the finish() branches below.
            tagName = intent.getExtras().getString(
                    "tag_name", null);
            tagId = intent.getExtras().getInt("tag",
                    -1);

            if (tagName != null && tagId != -1) {
                setTitleText(tagName);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void setupList() {
        adapter = new SearchResultAdapter(this, R.string.search_no_result_text);
        tagList.setAdapter(adapter);
        tagList.setOnScrollListener(scrollListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setFooterClickListener(footerClickListener);
        tagList.getViewTreeObserver().addOnGlobalLayoutListener(
                new TagResultLayoutListener(this));
    }

    private AbsListView.OnScrollListener scrollListener = new TagResultScrollListener(this);

    final void loadTagResults(int tagId) {
        // Footer state 1 is set before each request. Page 0 uses the plain search request; later
        // pages use the paged one.
        adapter.setFooterState(1);
        if (pageNumber == 0) {
            ComicRequests.requestSearch(
                    "tag", tagId,
                    null, requestListener);
        } else {
            loadTagPage(tagId, pageNumber);
        }
    }

    final void loadTagPage(int tagId, int pageNumber) {
        adapter.setFooterState(1);

        ComicRequests.requestSearchPage(
                "tag", tagId,
                null, pageNumber, requestListener);
    }

    @Override
    protected void onRequestResult(int requestCode, Bundle requestParams, Object result) {
        if (ComicRequestCodes.SEARCH_RESULT == requestCode) {
            if (result != null) {
                int tagId = requestParams.getInt(
                        "id", -1);
                SearchResult searchResult = (SearchResult) result;
                boolean isLastTime;
                canLoadMore = true;

                // A reply for another tag, or one with no id, is dropped and footer state 3 is
                // set, the same state used for a null result.
                if (tagId != -1 && tagId == this.tagId) {
                    int resultCount = searchResult.data.length;

                    // 不足 20 条即为最后一页
                    isLastTime = resultCount < 20;

                    // For example, 20 results advance pageNumber and keep the footer offering
                    // more, while 7 results mark the last page and leave pageNumber unchanged.
                    if (!isLastTime) {
                        pageNumber++;
                    }

                    adapter.addResults(searchResult, !isLastTime);
                } else {
                    adapter.setFooterState(3);
                }
            } else {
                adapter.setFooterState(3);
            }
        }
        super.onRequestResult(requestCode, requestParams, result);
    }

    private View.OnClickListener itemClickListener = new TagResultItemClickListener(this);

    private final View.OnClickListener footerClickListener = new TagResultFooterClickListener(this);
}
