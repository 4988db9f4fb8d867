/*
 * Shows a full-height episode list pinned to the right edge of the screen, above an anchor view.
 * The constructor reads the display size, builds an EpisodeListLayout (a background panel with a
 * right-aligned list) and wires its clicks: tapping the background dismisses, and tapping an
 * enabled item dismisses and then reports its position. Because dismiss always calls the
 * listener's onDismiss, an item selection reaches the listener as onDismiss followed by
 * onEpisodeSelected. EpisodeAdapter fills the list with EpisodeItemView rows, numbering episodes
 * from 1, marking disabled positions as lost and highlighting the selected index.
 */
package com.sysato.comic.apps.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysato.comic.R;

class EpisodePopupWindow extends PopupWindow implements KeyEvent.Callback {
	private View anchorView;
	private int screenWidth;
	private EpisodeListLayout listLayout;
	private OnEpisodeSelectListener selectListener;

	public EpisodePopupWindow(Context context, View anchor) {
		super(context);

		this.anchorView = anchor;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The width is kept for right-edge positioning in updatePosition; the height becomes the
		// fixed height of the list layout.
		screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		listLayout = new EpisodeListLayout(context, screenHeight);
		setContentView(listLayout);
		// A tap on the background panel outside the list closes the popup without selecting
		// anything.
		listLayout.listBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listLayout.episodeList
			.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dismissing first means the listener gets onDismiss before onEpisodeSelected
					// for the same tap.
					dismiss();
					if (selectListener != null) {
						selectListener.onEpisodeSelected(position);
					}
				}
			});

		setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.PlayerEpisodeAnimation);
		// A fully transparent drawable, so only the inflated panel is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Focusable so the popup window receives key events such as the back key handled in
		// onKeyUp.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	public void setAdapter(ListAdapter adapter) {
		listLayout.episodeList.setAdapter(adapter);
	}

	public void selectItem(int position) {
		// Only scrolls the list to the position; the highlighted row comes from
		// EpisodeAdapter.setSelectedIndex.
		listLayout.episodeList.setSelection(position);
	}

	public void show() {
		// The window is shown at 0,0 first because updatePosition only moves a window that is
		// already showing.
		super.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
		updatePosition();
	}

	private void updatePosition() {
		if (this.isShowing()) {
			// EpisodeListLayout.onMeasure ignores these specs and always reports panelWidth, so
			// width is 258dp in pixels; at density 3 on a 1080px screen that is 774, giving x =
			// 306.
			getContentView().measure(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			int width = getContentView().getMeasuredWidth();
			// Align to the right edge of the screen, keeping the current size
			this.update(screenWidth - width, 0, -1, -1);
		}
	}

	public void dismiss() {
		super.dismiss();
		if (selectListener != null) {
			selectListener.onDismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is handled on key release; every other key is left unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			handled = true;
		}
		return handled;
	}

	/**
	 * onDismiss fires on every dismiss, including one caused by selecting an item.
	 */
	public interface OnEpisodeSelectListener {
		public void onEpisodeSelected(int position);
		public void onDismiss();
	}

	public void setSelectListener(OnEpisodeSelectListener listener) {
		selectListener = listener;
	}

	/**
	 * Fixed-size content panel: the background is 258dp wide and the list 160dp wide at the right
	 * edge, both as tall as the screen height passed in.
	 */
	private static class EpisodeListLayout extends FrameLayout {
		private final int maxHeight;
		private final int panelWidth;
		private final int listWidth;

		private View listBackground;
		private ListView episodeList;

		public EpisodeListLayout(Context context, int maxHeight) {
			super(context);
			this.maxHeight = maxHeight;
			this.panelWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 258,
					getResources().getDisplayMetrics());
			this.listWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 160,
					getResources().getDisplayMetrics());
			LayoutInflater.from(context).inflate(R.layout.player_episode_list,
					this);

			listBackground = findViewById(R.id.episode_list_bg);
			episodeList = (ListView) findViewById(R.id.episode_list);
			((FrameLayout.LayoutParams) episodeList.getLayoutParams()).gravity = Gravity.RIGHT;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Exact specs make both children the same size regardless of what the parent offers.
			listBackground.measure(
					MeasureSpec.makeMeasureSpec(panelWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec
							.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
			episodeList.measure(
					MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY),
					MeasureSpec
							.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
			setMeasuredDimension(panelWidth, maxHeight);
		}
	}

	/**
	 * One list row whose children are placed through the rectangles that ScreenSizeViewGroup
	 * caches for this class; cover and title share the same rectangle.
	 */
	private static class EpisodeItemView extends ScreenSizeViewGroup {
		private ImageView coverView;
		private TextView titleView;
		private int padding;

		public EpisodeItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.player_episode_item,
					this);

			coverView = (ImageView) findViewById(R.id.item_bg);
			titleView = (TextView) findViewById(R.id.item_text);
			padding = (int) getResources().getDimension(
					R.dimen.padding_very_small);
		}

		@Override
		public void measureContent(int widthSize, int heightSize) {
			coverView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int coverWidth = coverView.getMeasuredWidth();
			// The cover is clamped so it never extends past the row's left edge.
			if (coverWidth > widthSize) {
				coverWidth = widthSize;
			}
			int coverHeight = coverView.getMeasuredHeight();

			// With widthSize 480, cover 300x120 and padding 4, both children get (180, 4, 480,
			// 124) and the row is 128 tall.
			setChildRect(R.id.item_bg, widthSize - coverWidth, padding,
					widthSize, padding + coverHeight);
			setChildRect(R.id.item_text, widthSize - coverWidth, padding,
					widthSize, padding + coverHeight);
			setMeasuredDimension(widthSize, (padding << 1) + coverHeight);
		}
	}

	/**
	 * Rows carry no data object, only their position; item ids equal positions.
	 */
	public static class EpisodeAdapter extends BaseAdapter {
		private Context context;
		private int count;
		private int[] disabledPositions;
		private int selectedIndex;

		public EpisodeAdapter(Context context, int count,
				int[] disabledPositions, int position) {
			this.context = context;
			this.count = count;
			this.disabledPositions = disabledPositions;
			this.selectedIndex = position;
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// A null array means every position is enabled; otherwise the array is scanned
			// linearly on each call.
			if (disabledPositions != null) {
				final int[] list = disabledPositions;
				for (int p : list) {
					if (position == p)
						return false;
				}
			}
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EpisodeItemView itemView;
			if (convertView != null) {
				// Recycled views are assumed to be rows created by this adapter.
				itemView = (EpisodeItemView) convertView;
			} else {
				itemView = new EpisodeItemView(context);
			}

			itemView.coverView.setSelected(position == selectedIndex);
			itemView.titleView.setSelected(position == selectedIndex);
			if (isEnabled(position)) {
				// The displayed number is position + 1, so position 0 shows as episode 1.
				itemView.titleView.setText(context.getString(R.string.play_episode,
						position + 1));
			} else {
				itemView.titleView.setText(R.string.episode_lost);
			}
			return itemView;
		}
	}
}
