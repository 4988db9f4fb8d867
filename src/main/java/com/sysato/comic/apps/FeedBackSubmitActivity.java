/*
 * Collects a feedback type and a message and posts them through BookApi. initView wires five
 * selectable type views whose ids 0 to 4 equal the type numbers, with type 1 preselected to match
 * feedBackType's default. selectType and unselectType set or clear a view's selected state by type
 * number, and submitFeedBack sends feedBackType with the typed text, or shows a toast if the text
 * is empty. onWebResult acts on a post response only when the type and message it echoes still
 * match the screen, and on success closes with result 1003.
 */
package com.sysato.comic.apps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.layouts.feedback.FeedBackSelectView;
import com.sysato.comic.layouts.feedback.FeedBackView;
import com.sysato.comic.logics.api.BookApi;
import com.sysato.comic.models.PostResult;
import com.bravovio.web.WebResponse;

import api.RequestCodes;

public class FeedBackSubmitActivity
  extends TitleBarActivity
{
  private FeedBackView feedBackView;
  private FeedBackSelectView problemView;
  private FeedBackSelectView suggestView;
  private FeedBackSelectView contentView;
  private FeedBackSelectView choiceView;
  private FeedBackSelectView otherView;
  private EditText messageEditText;
  private TextView submitView;
  /**
   * Currently chosen type; it starts at 1, the problem view that initView marks selected.
   */
  int feedBackType = 1;
  private View.OnClickListener selectClickListener = new FeedBackSelectClickListener(this);
  private View.OnClickListener submitClickListener = new FeedBackSubmitClickListener(this);
  
  private void initEditView()
  {
    this.messageEditText.setOnEditorActionListener(new FeedBackEditorActionListener(this));
  }
  
  final void submitFeedBack()
  {
    String message = this.messageEditText.getText().toString();
    // Null or zero-length text is not sent and a short toast (duration 0) is shown; text of only
    // spaces is not empty and is posted.
    if (!TextUtils.isEmpty(message))
    {
      BookApi.postFeedBack(this.feedBackType, message, this.webResultListener);
      return;
    }
    Toast.makeText(this, R.string.feed_back_submit_message_is_null_text, 0).show();
  }
  
  // Type ids: 0 other, 1 problem, 2 suggest, 3 content, 4 choice
  final void unselectType(int type)
  {
    switch (type)
    {
    default: 
      return;
    case 0: 
      this.otherView.getSelectView().setSelected(false);
      return;
    case 1: 
      this.problemView.getSelectView().setSelected(false);
      return;
    case 2: 
      this.suggestView.getSelectView().setSelected(false);
      return;
    case 3: 
      this.contentView.getSelectView().setSelected(false);
      return;
    // Type 4 falls out of the switch to clear the choice view below; any number outside 0 to 4
    // returns without change.
    case 4: 
    }
    this.choiceView.getSelectView().setSelected(false);
  }
  
  @Override
  protected void onWebResult(WebResponse result)
  {
    if (RequestCodes.FEED_BACK_POST == result.requestCode)
    {
      dismissProgressDialog();
      if (result.data != null)
      {
        // The request's type and message are read back from its params; the defaults -1 and null
        // never match a real type or text.
        int type = result.params.getInt("type", -1);
        String message = result.params.getString("message", null);
        // A response counts only if the screen still holds what was sent: posting type 1 with
        // "crash" and then editing the text to "crash on load" makes the reply be ignored with no
        // toast.
        if ((this.feedBackType == type) && (this.messageEditText.getText().toString().equals(message)))
        {
          PostResult postResult = (PostResult)result.data;
          // Only status "success" closes the screen with result 1003, the code
          // FeedBackMessageActivity reloads on; any other status shows the server's message and
          // keeps the screen open.
          if ("success".equals(postResult.status))
          {
            Toast.makeText(this, R.string.loading_send_feed_back_success_text, 0).show();
            setResult(1003);
            finish();
          }
          else
          {
            Toast.makeText(this, postResult.message, Toast.LENGTH_SHORT).show();
          }
        }
      }
      else
      {
        // A response with no data counts as a failed send, whatever was typed.
        Toast.makeText(this, R.string.loading_send_feed_back_fail_text, 0).show();
      }
    }
    super.onWebResult(result);
  }
  
  final void selectType(int type)
  {
    switch (type)
    {
    default: 
      return;
    case 0: 
      this.otherView.getSelectView().setSelected(true);
      return;
    case 1: 
      this.problemView.getSelectView().setSelected(true);
      return;
    case 2: 
      this.suggestView.getSelectView().setSelected(true);
      return;
    case 3: 
      this.contentView.getSelectView().setSelected(true);
      return;
    // As in unselectType, type 4 falls through to the choice view after the switch.
    case 4: 
    }
    this.choiceView.getSelectView().setSelected(true);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.feedBackView = new FeedBackView(this);
    setContentView(this.feedBackView);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // After the base teardown the custom view's listeners are cleared and then release is called
    // on it.
    this.feedBackView.clearListeners();
    this.feedBackView.release();
  }
  
  @Override
  public void initView()
  {
    this.problemView = this.feedBackView.getProblemView();
    this.suggestView = this.feedBackView.getSuggestView();
    this.contentView = this.feedBackView.getContentView();
    this.choiceView = this.feedBackView.getChoiceView();
    this.otherView = this.feedBackView.getOtherView();
    this.messageEditText = this.feedBackView.getEditView();
    this.submitView = this.feedBackView.getSubmitBtnView();
    // Ids double as type numbers, matching the cases in selectType and unselectType.
    this.problemView.setId(1);
    this.suggestView.setId(2);
    this.contentView.setId(3);
    this.choiceView.setId(4);
    this.otherView.setId(0);
    this.problemView.getSelectTextView().setText(R.string.feed_back_submit_select_problem_text);
    this.suggestView.getSelectTextView().setText(R.string.feed_back_submit_select_suggest_text);
    this.contentView.getSelectTextView().setText(R.string.feed_back_submit_select_content_text);
    this.choiceView.getSelectTextView().setText(R.string.feed_back_submit_select_choice_text);
    this.otherView.getSelectTextView().setText(R.string.feed_back_submit_select_other_text);
    this.problemView.setOnClickListener(this.selectClickListener);
    this.suggestView.setOnClickListener(this.selectClickListener);
    this.contentView.setOnClickListener(this.selectClickListener);
    this.choiceView.setOnClickListener(this.selectClickListener);
    this.otherView.setOnClickListener(this.selectClickListener);
    // Problem is preselected so the screen agrees with feedBackType's starting value of 1.
    this.problemView.getSelectView().setSelected(true);
    setTitle(R.string.feed_back_publish_text);
    initEditView();
    this.submitView.setOnClickListener(this.submitClickListener);
  }
}
