/*
 * Lists the user's submitted feedback and reloads it after a new one is sent. initView creates the
 * list adapter, onCreate requests the first page through BookApi, and onWebResult appends each
 * returned page along with the response's more-flag. A result of 1003 for request 1000 starts a
 * fresh request from offset 0.
 */
package com.sysato.comic.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.adapters.FeedBackListAdapter;
import com.sysato.comic.logics.api.BookApi;
import api.RequestCodes;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;

public class FeedBackMessageActivity
  extends TitleBarActivity
{
  private ListView feedBackListView;
  private FeedBackListAdapter feedBackAdapter;
  private TextView publishView;
  private View.OnClickListener publishClickListener = new FeedBackPublishClickListener(this);
  
  /**
   * Sets load state 1 on the adapter and requests from offset 0; the adapter is created in
   * initView, so this must not run before it.
   */
  private void loadFeedBackList()
  {
    this.feedBackAdapter.setLoadState(1);
    BookApi.requestFeedBackList(0, this.webResultListener);
  }
  
  @Override
  protected void onWebResult(WebResponse result)
  {
    dismissProgressDialog();
    // Only a feedback-list response carrying data is appended; any other response just dismisses
    // the progress dialog and goes to the base handler.
    if ((RequestCodes.FEED_BACK_LIST == result.requestCode) && (result.data != null))
    {
      ArrayList feedBackList = (ArrayList)result.data;
      this.feedBackAdapter.appendData(feedBackList, result.hasMore);
    }
    super.onWebResult(result);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Reload the list after a feedback was submitted
    if ((1000 == requestCode) && (resultCode == 1003))
    {
      this.feedBackAdapter.setLoadState(1);
      BookApi.requestFeedBackList(0, this.webResultListener);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feed_back_view);
    loadFeedBackList();
  }
  
  @Override
  public void initView()
  {
    this.publishView = ((TextView)findViewById(R.id.feed_back_publish_view));
    this.publishView.setOnClickListener(this.publishClickListener);
    this.feedBackListView = ((ListView)findViewById(R.id.feed_back_list_view));
    this.feedBackAdapter = new FeedBackListAdapter(this, R.string.feed_back_no_content);
    this.feedBackListView.setAdapter(this.feedBackAdapter);
    setTitle(R.string.feed_back_publish_text);
    hideRightButton();
  }
}
