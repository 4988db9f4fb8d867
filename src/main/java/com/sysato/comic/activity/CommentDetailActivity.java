/*
 * Loads and shows one comment thread for the id given as the "commentId" string extra, and lets
 * the user like, delete and reply. ComicApi and CommentHelper requests answer on the activity's
 * event bus, and the three @Subscribe handlers route those answers into CommentAdapter. The
 * adapter keeps the rows, a page counter, a load state and per-row expand flags, and from these
 * picks a loading, error, comment or footer view; bindHolder treats row 0 as the thread's top
 * comment. Reply taps set the shared fields replyType, commentId, replyToId, replyToName and
 * replyIndex, and sendClickListener reads them when it posts. Likes and deletes change the list at
 * once, and when their requests fail the parameters are handed to UnfinishedRequestQueue.
 */
package com.sysato.comic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.apps.LoginActivity;
import api.RequestCodes;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.LightLoadingView;
import com.sysato.comic.layouts.comment.CommentDetailItemView;
import app.comic.util2.KeyboardUtils2;
import app.comic.util2.UnfinishedRequestQueue;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.BlankViewHolder;
import app.comic.viewholder.LoadingViewHolder;
import app.comic.viewholder.TextViewHolder;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.logics.api.ComicApi;
import com.bravovio.web.RequestResult;
import app.account2.UserSession;
import com.sysato.comic.models.comment.ApiCommentDetail;
import com.sysato.comic.utils.Utils;
import lib.comic.base.web.comment.CommentHelper;
import app.auth.AppConfig;
import com.bravovio.emojikeyboard.ui.widget.EmoticonsEditText;
import com.bravovio.web.WebResponse;
import com.bravovio.web.ServiceError;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentDetailActivity extends TitleBarActivity {

	private RecyclerView recyclerView;
	
	private CommentAdapter adapter;
	
	private CommentEditView commentEditView;

	private EmoticonsEditText editText;

	/**
	 * Thread id parsed from the intent, and the id that every page request uses. onCreate finishes
	 * the activity when the parsed value is -1 or lower.
	 */
	private int targetId = -1;
	
	/**
	 * Logged-in user id, read by initViews. optionClickListener only opens its menu when the
	 * clicked view's id equals this value.
	 */
	private int userId = -1;

    /**
     * Id that the next send targets. It starts as targetId and becomes the id of whichever comment
     * or row was last tapped for a reply.
     */
    private int commentId;

    /**
     * User id that a replyToUser post is addressed to.
     */
    private int replyToId;

    /**
     * Used by addReply as the new reply's target nickname, so it must still hold the name from the
     * tap that preceded the send.
     */
    private String replyToName;

    /**
     * Text captured by sendClickListener, read back by addReply when the post succeeds.
     */
    private String replyContent;

    /**
     * 1 sends with replyComment; any other value sends with replyToUser.
     */
    private int replyType;

    /**
     * Adapter row of the comment being answered, passed as the last argument of replyToUser.
     */
    private int replyIndex;
	
	/**
	 * Kept so likes and deletes can return it to the caller with setResult codes 1019 and 1018.
	 */
	private Intent intent;
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetCommentDetailEvent(WebResponse rsp) {
        loadingMore = false;
        if (rsp != null) {
            adapter.hasMore = rsp.hasMore;
            // rsp.data is treated as a list of CommentItem. addItems appends it and advances
            // pageIndex by one.
            ArrayList datas = (ArrayList) rsp.data;
            adapter.addItems(datas);

        } else {
            if (adapter.getItem(0) != null)
                adapter.setLoadState(CommentAdapter.LOAD_STATE_MORE_ERROR);
            else
                adapter.setLoadState(CommentAdapter.LOAD_STATE_ERROR);
        }
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetResultSuccess(RequestResult ps) {
        if (RequestCodes.UPVOTE_COMMENT == ps.serviceCode) {
            if (!ps.isSuccess()) {
                // The like was already applied to the row by likeClickListener and is not undone.
                // The request params are queued with code 1.
                UnfinishedRequestQueue.enqueue(1, ps.params);
            }
        } else if (RequestCodes.postCommentRequest == ps.serviceCode || RequestCodes.postReplyRequest == ps.serviceCode) {
            dismissProgressDialog();
            if (ps.isSuccess()) {
                if (RequestCodes.postCommentRequest == ps.serviceCode) {
                    // reset empties the list and sets pageIndex to 0, so this reloads the thread
                    // from the first page.
                    adapter.reset();
                    loadPage(targetId, adapter.pageIndex);
                } else {
                    // A successful reply is added locally instead of reloading; the row to update
                    // comes from the result's params.
                    addReply(ps.params);
                }
            } else {
                Toast.makeText(this, ps.message, Toast.LENGTH_LONG).show();
            }
        } else if (RequestCodes.DELETE_COMMENT == ps.serviceCode) {
            if (!ps.isSuccess()) {
                // The row was already removed locally by the delete menu, so on failure the params
                // are only queued with code 2.
                UnfinishedRequestQueue.enqueue(2, ps.params);
            }
        }
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRequestError(ServiceError error) {
		// Only list-load errors change the adapter state, in the same way as a null response in
		// onGetCommentDetailEvent.
		if (RequestCodes.listCommentRequest == error.code) {
            loadingMore = false;
            if (adapter.getItem(0) != null)
                adapter.setLoadState(CommentAdapter.LOAD_STATE_MORE_ERROR);
            else
                adapter.setLoadState(CommentAdapter.LOAD_STATE_ERROR);
		} else if (RequestCodes.UPVOTE_COMMENT == error.code) {
            UnfinishedRequestQueue.enqueue(1, error.extras);
        } else if (RequestCodes.postCommentRequest == error.code || RequestCodes.postReplyRequest == error.code) {
            dismissProgressDialog();
            // Shows a fixed failure string here, whereas a failed RequestResult shows the server's
            // message.
            Toast.makeText(this, R.string.detail_reply_fail_text, Toast.LENGTH_LONG).show();
        } else if (RequestCodes.DELETE_COMMENT == error.code) {
            UnfinishedRequestQueue.enqueue(2, error.extras);
        }
	}

    /**
     * Builds one ReplyItem from the signed-in user and the stored reply fields, appends it to the
     * replyData of the row named by "reply_pos", expands that row and redraws only that row.
     * Example: a row with 3 replies gets a new array of length 4 with the new reply at index 3; a
     * row with null replyData gets a one-element array.
     */
    private void addReply(Bundle bundle) {
        int replyPos = bundle.getInt("reply_pos");

        ApiCommentDetail.ReplyItem[] newReplys = new ApiCommentDetail.ReplyItem[1];
        ApiCommentDetail.ReplyItem newItem = new ApiCommentDetail.ReplyItem();
        newItem.userId = AppPreferences.getUserId(getApplicationContext());
        newItem.nickname = AppPreferences.getNickname(getApplicationContext());
        // Target name and content come from the fields set at tap and send time, not from the
        // result.
        newItem.targetNickname = replyToName;
        newItem.content = replyContent;
        newReplys[0] = newItem;
        ApiCommentDetail.ReplyItem[] oldReplys = adapter.items.get(replyPos).replyData;
        if (oldReplys != null) {
            ApiCommentDetail.ReplyItem[] tempReplys = Arrays.copyOf(oldReplys, oldReplys.length + newReplys.length);
            System.arraycopy(newReplys, 0, tempReplys, oldReplys.length, newReplys.length);
            adapter.items.get(replyPos).replyData = tempReplys;
        } else {
            adapter.items.get(replyPos).replyData = newReplys;
        }

        // Expanding the row makes the appended reply visible without a tap on the more control.
        adapter.setStretch(replyPos, true);
        adapter.notifyItemChanged(replyPos);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.comment_title_text);
		setContentView(R.layout.comment_detail_view);
		intent = getIntent();
		if (intent != null) {
			// A missing or non-numeric extra parses to -1 and closes the screen before any view is
			// set up.
			targetId = Utils.parseIntOrDefault(intent.getStringExtra("commentId"), -1);
			if (targetId <= -1) {
				finish();
				return;
			}
		}
		
		recyclerView = findViewById(R.id.comment_detail_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		
		// Adapter setter names differ from the listeners they receive. stretchClickListener goes
		// to the more control and likeClickListener to the like control, and a plain row click
		// only hides the keyboard.
		adapter = new CommentAdapter(this);
		adapter.setMoreClickListener(stretchClickListener);
		adapter.setStretchClickListener(likeClickListener);
		adapter.setReplyClickListener(replyClickListener);
        adapter.setReplyItemClickListener(replyItemClickListener);
		adapter.setOptionClickListener(optionClickListener);
		adapter.setRetryListener(errorRetryListener);
		adapter.setRetryLoadMoreListener(loadMoreRetryListener);
		adapter.setItemClickListener(hideKeyboardListener);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		
		// initViews needs the adapter to exist, because it passes the user id to it.
		initViews();

        commentEditView = findViewById(R.id.comment_detail_edit_view);
        commentEditView.setSendClickListener(sendClickListener);
        editText = commentEditView.getEditView();
        editText.setHint(R.string.edit_reply_author_text);
        // Default target is the thread itself (type 1 with commentId = targetId) until a reply tap
        // changes it.
        replyType = 1;
        commentId = targetId;
        // Registering before the first request means its answer has a subscriber.
        registerEventBus();
        // Marks the first load as in flight so onScrolled cannot start a parallel load-more.
        loadingMore = true;
        loadPage(targetId, 0);
        // Must run after the adapter exists; it gives the full-screen loading row its size.
        checkLoginAndReward();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Reads the default display's pixel size and hands it to the adapter. The width sizes the
	 * footers, and width and height size the full-screen loading view.
	 */
	private void checkLoginAndReward() {
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        
        adapter.setItemSize(metrics.widthPixels, metrics.heightPixels);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerEventBus in onCreate, so the handlers stop receiving after
		// destruction.
		unregisterEventBus();
	}

	private void initViews() {
		// Also called from onActivityResult for request 1000, so option visibility follows the
		// current account.
		userId = AppPreferences.getUserId(getApplicationContext());
		adapter.setCurrentUserId(userId);
	}
	
	private void loadPage(int commentId, int page) {
		// Used for page 0 in onCreate and the error retry, and for pageIndex right after reset.
		ComicApi.loadCommentDetail(commentId, page, this.eventBus);
	}
	
	private void loadMoreComments(int commentId, int page) {
		// Separate call for later pages. Both calls answer on this.eventBus.
		ComicApi.loadMoreCommentDetail(commentId, page, this.eventBus);
	}
	
	/**
	 * True while a page request is in flight. It is set on the first load and by onScrolled, and
	 * cleared by the list response handler and the list error handler.
	 */
	private boolean loadingMore = false;
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Three gates: no request in flight, list at the bottom, and the last response
			// reported more pages. The page asked for is pageIndex, which counts the pages already
			// appended.
			if (!loadingMore && isScrolledToBottom(recyclerView) && adapter.hasMore) {
				loadingMore = true;
				loadMoreComments(targetId, adapter.pageIndex);
			}
		}
	};
	
	protected boolean isScrolledToBottom(RecyclerView recyclerView) {
		if (recyclerView == null) {
			return false;
		}
		// Counts as the bottom when scroll extent plus offset reaches the range. Example: range
		// 3000, extent 1200, offset 1800 gives 3000 >= 3000, true; offset 1700 gives false. A null
		// view returns false.
		int visibleCount = recyclerView.computeVerticalScrollExtent();
		int firstVisibleIndex = recyclerView.computeVerticalScrollOffset();
		return (visibleCount + firstVisibleIndex) >= recyclerView.computeVerticalScrollRange();
	}
	
	/**
	 * Shows the comment rows plus one optional footer, or a single placeholder while the list is
	 * empty. The view type comes from the item count, hasMore and loadState together.
	 */
	private static class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * View types: 0 comment row, 1 full-screen spinner, 2 full-screen error, 3 footer spinner,
		 * 4 footer retry text.
		 */
		private static final int ITEM_VIEW_TYPE_COMMENT = 0;

		private static final int ITEM_VIEW_TYPE_LOADING = 1;

		private static final int ITEM_VIEW_TYPE_ERROR = 2;

		private static final int ITEM_VIEW_TYPE_MORE = 3;

		private static final int ITEM_VIEW_TYPE_MORE_NULL = 4;

		/**
		 * LOADING shows the spinner only while the list is empty. ERROR and MORE_ERROR turn the
		 * footer into retry text, and NORMAL and LOADING_MORE show the footer spinner.
		 */
		private static final int LOAD_STATE_LOADING = 1;

		private static final int LOAD_STATE_ERROR = 2;

		private static final int LOAD_STATE_NORMAL = 0;

		private static final int LOAD_STATE_LOADING_MORE = 3;

		private static final int LOAD_STATE_MORE_ERROR = 4;

		private int loadState;

		private ArrayList<ApiCommentDetail.CommentItem> items;

		/**
		 * Expand flags keyed by adapter position. removeStretchAt keeps them aligned after a row
		 * is removed.
		 */
		private SparseBooleanArray stretchStates;

		/**
		 * Number of addItems calls since the last reset; load-more asks for this page next.
		 */
		private int pageIndex;

		/**
		 * List size recorded by addItems and zeroed by reset; getItem uses it as its bound.
		 */
		private int commentCount;

		private int currentUserId;

		private Context context;

		private int itemWidth;

		private int itemHeight;

		/**
		 * Decides whether the footer row exists. It is true at start, false after reset, and then
		 * set from each response.
		 */
		private boolean hasMore = true;

		private View.OnClickListener retryListener;

		private View.OnClickListener retryLoadMoreListener;

		private View.OnClickListener likeClickListener;

		private View.OnClickListener optionClickListener;

		private View.OnClickListener moreClickListener;

		private View.OnClickListener replyClickListener;

        private View.OnClickListener replyItemClickListener;

		private View.OnClickListener itemClickListener;

		private CommentAdapter(Context context) {
			// Starting in LOADING makes the first bind show the spinner before any data arrives.
			this.loadState = LOAD_STATE_LOADING;
			this.context = context;
			this.items = new ArrayList<ApiCommentDetail.CommentItem>();
			this.stretchStates = new SparseBooleanArray();
		}
		
		private void setLoadState(int loadState) {
			this.loadState = loadState;
			notifyDataSetChanged();
		}
		
		private void setItemSize(int width, int height) {
			itemWidth = width;
			itemHeight = height;
			notifyDataSetChanged();
		}
		
		private void reset() {
			pageIndex = 0;
			items.clear();
			commentCount = 0;
			loadState = LOAD_STATE_LOADING;
			hasMore = false;
			notifyDataSetChanged();
		}
		
		private void setCurrentUserId(int currentUserId) {
			this.currentUserId = currentUserId;
		}
		
		private void setStretch(int index, boolean isStretch) {
			// SparseBooleanArray.append acts like put when the key is not above the largest key,
			// so an existing key is overwritten.
			stretchStates.append(index, isStretch);
		}

		/**
		 * Rebuilds the flags after the row at position is removed: lower keys stay, that key is
		 * dropped, and higher keys move down one. Example: keys 1, 3 and 5 with position 3 become
		 * 1 and 4.
		 */
		private void removeStretchAt(int position) {
			SparseBooleanArray shifted = new SparseBooleanArray();
			for (int i = 0; i < stretchStates.size(); i++) {
				int key = stretchStates.keyAt(i);
				if (key < position) {
					shifted.put(key, stretchStates.valueAt(i));
				} else if (key > position) {
					shifted.put(key - 1, stretchStates.valueAt(i));
				}
			}
			stretchStates = shifted;
		}
		
		private void setStretchClickListener(View.OnClickListener stretchClickListener) {
			this.likeClickListener = stretchClickListener;
		}
		
		private void setReplyClickListener(View.OnClickListener replyClickListener) {
			this.replyClickListener = replyClickListener;
		}

        private void setReplyItemClickListener(View.OnClickListener replyItemClickListener) {
            this.replyItemClickListener = replyItemClickListener;
        }

		private void setMoreClickListener(View.OnClickListener moreClickListener) {
			this.moreClickListener = moreClickListener;
		}
		
		private void setOptionClickListener(View.OnClickListener optionClickListener) {
			this.optionClickListener = optionClickListener;
		}
		
		private void setRetryListener(View.OnClickListener retryListener) {
			this.retryListener = retryListener;
		}
		
		private void setRetryLoadMoreListener(View.OnClickListener retryLoadMoreListener) {
			this.retryLoadMoreListener = retryLoadMoreListener;
		}
		
		private void setItemClickListener(View.OnClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		/**
		 * Sets the state to NORMAL and advances pageIndex by one on each call, even when the page
		 * is empty.
		 */
		private void addItems(ArrayList<ApiCommentDetail.CommentItem> items) {
			this.items.addAll(items);
			if (this.items != null) {
				commentCount = this.items.size();
				loadState = LOAD_STATE_NORMAL;
				pageIndex++;
			} else {
				commentCount = 0;
				loadState = LOAD_STATE_ERROR;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// An empty list in LOADING shows the spinner; in any other state, including NORMAL
			// after an empty first page, it shows the error. With 20 items, positions 0 to 19 are
			// comments and position 20 is the footer: retry text in ERROR or MORE_ERROR, otherwise
			// the spinner.
			if (items == null || items.size() == 0) {
				if (loadState != LOAD_STATE_LOADING) {
					return ITEM_VIEW_TYPE_ERROR;
				} else {
					return ITEM_VIEW_TYPE_LOADING;
				}
			}

			if (position < items.size()) {
				return ITEM_VIEW_TYPE_COMMENT;
			}
			
			if (loadState == LOAD_STATE_ERROR || loadState == LOAD_STATE_MORE_ERROR) {
				return ITEM_VIEW_TYPE_MORE_NULL;
			}

			return ITEM_VIEW_TYPE_MORE;
		}

		private Object getItem(int position) {
			// Returns null past commentCount or for a null entry. The handlers call getItem(0) to
			// tell whether any data has loaded.
			if (items != null && position < commentCount && items.get(position) != null)
				return items.get(position);
			return null;
		}

		@Override
		public int getItemCount() {
			// An empty list still reports one row so the placeholder shows; otherwise the footer
			// row is only counted while hasMore is true. Example: 20 items with hasMore gives 21.
			if (items == null || items.size() == 0) {
				return 1;
			} else {
				if (hasMore)
					return items.size() + 1;
				else
					return items.size();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((BaseViewHolder) holder, position);
		}

		public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
			BaseViewHolder holder = null;
			switch (viewType) {
			case ITEM_VIEW_TYPE_COMMENT:
				CommentDetailItemView commentReplyGroupView = new CommentDetailItemView(context);
				holder = new CommentViewHolder(commentReplyGroupView);
				break;
			case ITEM_VIEW_TYPE_LOADING:
				LoadingView loadingView = new LoadingView(context);
				holder = new LoadingViewHolder(loadingView);
				break;
			// Both error types inflate the same layout but get different retry listeners when the
			// view is created. Recycled views keep their listener because the view type decides
			// which one they have.
			case ITEM_VIEW_TYPE_ERROR:
				TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.loading_error_textview, parent, false);
				textView.setOnClickListener(retryListener);
				holder = new TextViewHolder(textView);
				break;
			case ITEM_VIEW_TYPE_MORE:
				LightLoadingView moreView = new LightLoadingView(context);
				// These AbsListView params are replaced by LinearLayout params when the row is
				// bound.
				moreView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				holder = new BlankViewHolder(moreView);
				break;
			case ITEM_VIEW_TYPE_MORE_NULL:
				TextView moreNullError = (TextView) LayoutInflater.from(context).inflate(R.layout.loading_error_textview, parent, false);
				moreNullError.setOnClickListener(retryLoadMoreListener);
				holder = new TextViewHolder(moreNullError);
				break;
			}
			return holder;
		}

		public void bindHolder(BaseViewHolder holder, int position) {
			
			// The view type is worked out again from the current state, so the cast below matches
			// the holder that was created.
			switch (this.getItemViewType(position)) {
			case ITEM_VIEW_TYPE_COMMENT:
				Object objData = getItem(position);
				if (objData != null && objData instanceof ApiCommentDetail.CommentItem) {
					ApiCommentDetail.CommentItem data = (ApiCommentDetail.CommentItem) objData;
					CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
					commentViewHolder.commentView.setHeadImage(data.headIcon);
					commentViewHolder.commentView.setContent(data.content);
					commentViewHolder.commentView.setNickName(data.nickname);
					commentViewHolder.commentView.setUpdateTime(data.createdAt);
					commentViewHolder.commentView.setLevel(data.level);
					commentViewHolder.commentView.setReplyItems(data.replyData, position);
					commentViewHolder.commentView.setIsVip(data.isVip == 1);
					commentViewHolder.commentView.setIsAuthor(data.isAuthor == 1);
					
					if (position == 0) {
						// 楼主，显示回复数量
						commentViewHolder.commentView.setReplyLandLordText(data.replyCount);
						commentViewHolder.commentView.setLandLord(true);
					} else {
						// 不是楼主，不显示回复数量
						commentViewHolder.commentView.setLandLord(false);
						commentViewHolder.commentView.setReplyLandLordText(0);
					}
					
					// 回复是否展开
					boolean isStretch = stretchStates.get(position, false);
					commentViewHolder.commentView.setCommentReplyStretch(isStretch);
					// Position tags let the listeners map a click back to its row. The like and
					// option listeners read the position, and the reply tag carries both the item
					// and the position.
					commentViewHolder.commentView.setMorePosition(position);
					commentViewHolder.commentView.setMoreClickListener(moreClickListener);
					
					commentViewHolder.commentView.setIsLike(data.isLike);
					commentViewHolder.commentView.setLikeTag(position);
					commentViewHolder.commentView.setLikeCount(data.likeCount);
					commentViewHolder.commentView.setLikeClickListener(likeClickListener);
					
					// The option control is visible only on the signed-in user's own comments.
					commentViewHolder.commentView.setOptionVisibility(currentUserId == data.userId);
					commentViewHolder.commentView.setOptionItemUserId(data.userId);
					commentViewHolder.commentView.setOptionItem(data);
					commentViewHolder.commentView.setOptionItemPosition(position);
					commentViewHolder.commentView.setOptionClickListener(optionClickListener);
					
					commentViewHolder.commentView.setReplyTag(data, position);
					commentViewHolder.commentView.setCommentItemReplyClickListener(replyClickListener);
                    commentViewHolder.commentView.setReplyItemClickListener(replyItemClickListener);

					// The row view's id becomes its position, and a click on the row only hides
					// the keyboard.
					commentViewHolder.commentView.setId(position);
					commentViewHolder.commentView.setOnClickListener(itemClickListener);

					commentViewHolder.commentView.refreshViews();
				}
				break;
			case ITEM_VIEW_TYPE_LOADING:
				((LoadingViewHolder) holder).loading.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
				break;
			case ITEM_VIEW_TYPE_ERROR:
				TextViewHolder holder4 = (TextViewHolder) holder;
				holder4.label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				break;
			case ITEM_VIEW_TYPE_MORE:
				BlankViewHolder holder5 = (BlankViewHolder) holder;
				holder5.itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, (int) context.getResources().getDimension(R.dimen.loading_more_height)));
				break;
			case ITEM_VIEW_TYPE_MORE_NULL:
				TextViewHolder holder6 = (TextViewHolder) holder;
				holder6.label.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, (int) context.getResources().getDimension(R.dimen.loading_more_height)));
				break;
			}
		}
	}
	
	private static class CommentViewHolder extends BaseViewHolder {
		
		private CommentDetailItemView commentView;
		
		/**
		 * itemView must be a CommentDetailItemView, or the cast throws ClassCastException.
		 */
		private CommentViewHolder(View itemView) {
			super(itemView);
			commentView = (CommentDetailItemView) itemView;
		}
		
	}
	
	private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			KeyboardUtils2.hideKeyboard(CommentDetailActivity.this, editText);
		}
	};
	
	private View.OnClickListener stretchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's id is read as a row index, and negative ids are ignored. The
			// whole list is redrawn, not only that row.
			int index = v.getId();
			if (index > -1) {
				adapter.setStretch(index, true);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private View.OnClickListener likeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty access token means signed out, so the login screen opens instead of a like
			// being sent.
			if (TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
				Utils.openActivity(CommentDetailActivity.this, LoginActivity.class);
			} else {
				Object tagObj = v.getTag();
				if (tagObj != null) {
					int pos = (Integer) tagObj;
					ApiCommentDetail.CommentItem item = (ApiCommentDetail.CommentItem) adapter.getItem(pos);
					if (item != null) {
						// Items that already report being liked get a toast and no request.
						if (item.isLiked()) {
							Toast.makeText(CommentDetailActivity.this, R.string.has_upvoted, Toast.LENGTH_SHORT).show();
						} else {
                            // For type 1 items the launch intent is set as result 1019, which the
                            // caller receives when this activity finishes.
                            if (item.type == 1) {
                                CommentDetailActivity.this.setResult(1019, intent);
                            }
							// The row is marked liked, its count bumped and the list redrawn
							// before the request is sent; the row position travels with the
							// upvote.
							adapter.items.get(pos).isLike = 1;
							adapter.items.get(pos).likeCount++;
							adapter.notifyDataSetChanged();
							CommentHelper.upvote(item.type, item.id, CommentDetailActivity.this.eventBus, pos);
						}
					}
				}
			}
		}
	};

    private View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The first tag holds the CommentItem. Type 1 targets that comment itself with the
            // author hint. Other types read the row index from the second tag and address the
            // reply to that comment's author.
            Object typeObj = v.getTag(R.id.comment_reply_first_tag_index);
            if (typeObj != null) {
                ApiCommentDetail.CommentItem item = (ApiCommentDetail.CommentItem) typeObj;
                if (item.type == 1) {
                    editText.setHint(R.string.edit_reply_author_text);
                    replyType = 1;
                    commentId = item.id;
                } else {
                    Object indexObj = v.getTag(R.id.comment_reply_second_tag_index);
                    replyIndex = (Integer) indexObj;
                    editText.setHint(getString(R.string.edit_reply_somebody_text, item.nickname));
                    replyType = 2;
                    commentId = item.id;
                    replyToId = item.userId;
                    replyToName = item.nickname;
                }
                KeyboardUtils2.showKeyboard(getApplicationContext(), editText);
            }
        }
    };

    private View.OnClickListener replyItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles a tap on a reply inside a row. The reply's row index picks that row's id as
            // commentId, and the post is addressed to the reply's author.
            Object obj = v.getTag(R.id.reply_item_tag);
            Object tagObj = v.getTag(R.id.reply_position_tag);
            if (obj != null && tagObj != null) {
                ApiCommentDetail.ReplyItem item = (ApiCommentDetail.ReplyItem) obj;
                replyIndex = (Integer) tagObj;
                editText.setHint(getString(R.string.edit_reply_somebody_text, item.nickname));
                replyType = 2;
                commentId = adapter.items.get(replyIndex).id;
                replyToId = item.userId;
                replyToName = item.nickname;
                KeyboardUtils2.showKeyboard(getApplicationContext(), editText);
            }
        }
    };

	private View.OnClickListener optionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The menu only opens when the clicked view's id equals the signed-in user id; the
			// tags supply the comment and its row.
			int id = v.getId();
			if (userId == id) {
				Object obj = v.getTag(R.id.comment_option_first_tag_index);
				if (obj != null) {
					ApiCommentDetail.CommentItem comment = (ApiCommentDetail.CommentItem) obj;
					Object indexObj = v.getTag(R.id.comment_option_second_tag_index);
					if (indexObj != null) {
						final int position = (Integer) indexObj;
						PopupMenu popupMenu = new PopupMenu(CommentDetailActivity.this, v);
						popupMenu.getMenuInflater().inflate(R.menu.comment_detail_option_menu, popupMenu.getMenu());
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.option_delete:
									// Deleting a type 1 comment ends the screen with result 1018
									// instead of updating the list.
									if (comment.type == 1) {
										CommentHelper.delete(comment.type, comment.id, CommentDetailActivity.this.eventBus, position);
                                        CommentDetailActivity.this.setResult(1018, intent);
                                        finish();
                                    } else {
										CommentHelper.delete(comment.type, comment.id, CommentDetailActivity.this.eventBus, position);
										// The row is removed before the server answers. The flags
										// shift to match, and row 0's replyCount, the count shown
										// on the top comment, drops by one.
										adapter.items.remove(position);
										adapter.removeStretchAt(position);
                                        adapter.items.get(0).replyCount--;
										adapter.notifyDataSetChanged();
										popupMenu.dismiss();
									}
									break;
								default:
									break;
								}
								return false;
							}
						});
						popupMenu.show();
					}
				}
			}
		}
	};
	
	private View.OnClickListener errorRetryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Full-screen retry: back to the spinner and a fresh request for page 0.
			adapter.setLoadState(CommentAdapter.LOAD_STATE_LOADING);
			loadPage(targetId, 0);
		}
	};

	private View.OnClickListener loadMoreRetryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Footer retry: LOADING_MORE turns the footer back into a spinner and asks for the
			// first page not yet received.
			adapter.setLoadState(CommentAdapter.LOAD_STATE_LOADING_MORE);
			loadMoreComments(targetId, adapter.pageIndex);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 with OK re-reads the user id and redraws, so the option controls match the
		// account.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				initViews();
				adapter.notifyDataSetChanged();
				return;
			}
		} else if (10000 == requestCode && resultCode == Activity.RESULT_OK) {
			// Request 10000 with OK copies the editor's text and its line count (default 1) into
			// the edit box; an empty result clears the box.
			String content = data.getStringExtra("KEY_EDITOR_CONTENT");
			if (!TextUtils.isEmpty(content)) {
				editText.setText(content);
				int lineCount = data.getIntExtra("INPUT_CONTENT_LINE_COUNT", 1);
				commentEditView.setEditViewLine(lineCount);
			} else {
				editText.setText("");
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void exitActivity() {
		// The keyboard is hidden before the base class exits.
		KeyboardUtils2.hideKeyboard(CommentDetailActivity.this, editText);
		super.exitActivity();
	}

    private View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in order: network, then session, then content. The keyboard is hidden
            // first whatever the outcome.
            KeyboardUtils2.hideKeyboard(getApplicationContext(), editText);
            if (!AppConfig.networkAvailable) {
                Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                // When signed out the login screen opens for a result, and the typed text stays in
                // the box.
                Utils.openActivityForResult(CommentDetailActivity.this, LoginActivity.class);
            } else {
                replyContent = editText.getText().toString();
                if (!TextUtils.isEmpty(replyContent)) {
                    // Empty text gets a long toast and text that Utils.isBlank rejects gets a
                    // short one; neither is sent.
                    if (!Utils.isBlank(replyContent)) {
                        // onGetResultSuccess or onRequestError closes this dialog when the post
                        // code comes back.
                        showDialog("progress_dialog");
                        if (replyType == 1) {
                            ComicApi.replyComment(commentId, replyContent, eventBus);
                        } else {
                            ComicApi.replyToUser(commentId, replyToId, replyContent, eventBus, replyIndex);
                        }
                        // The box is cleared right after sending; replyContent keeps the text for
                        // addReply.
                        editText.setText("");
                    } else {
                        Toast.makeText(CommentDetailActivity.this, R.string.detail_reply_content_null_text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommentDetailActivity.this, R.string.detail_reply_content_null_text, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
