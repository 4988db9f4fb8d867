/*
 * Base list adapter that either repeats its items across a large fixed row count or, when not
 * looping, pads the list with invisible placeholder rows at both ends. Rows map to item indices by
 * modulo when looping and by subtracting visibleCount / 2 otherwise, and subclasses build each row
 * in createView. setSelectedPosition only stores a value; the other setters return the adapter for
 * chaining and refresh the list.
 */
package app.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ui.util.ListUtils;

/**
 * 可无限滚动并且可选择元素的列表适配器
 */
public abstract class LoopingListAdapter extends BaseAdapter {
	/**
	 * Row count reported while looping; with 4 items that gives 12500 full passes.
	 */
	private static final int LOOPING_SIZE = 50000;
	protected List items = null;
	protected boolean looping = false;
	protected int visibleCount = 3;
	protected boolean selectable = false;

	/**
	 * An item index, not a row position; -1 matches no row. Setting it does not refresh the list.
	 */
	private int selectedPosition = -1;

	@Override
	public boolean areAllItemsEnabled() {
		return !selectable;
	}

	protected abstract View createView(int position, View convertView, ViewGroup parent);

	public final LoopingListAdapter setSelectable(boolean selectable) {
		if (selectable != this.selectable) {
			this.selectable = selectable;
			notifyDataSetChanged();
		}
		return this;
	}

	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public final LoopingListAdapter setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
		return this;
	}

	public final LoopingListAdapter setLooping(boolean looping) {
		if (looping != this.looping) {
			this.looping = looping;
			notifyDataSetChanged();
		}
		return this;
	}

	public final LoopingListAdapter setVisibleCount(int visibleCount) {
		this.visibleCount = visibleCount;
		notifyDataSetChanged();
		return this;
	}

	@Override
	public final int getCount() {
		if (looping && !ListUtils.isNullOrEmpty(items)) {
			return LOOPING_SIZE;
		}
		// Items plus visibleCount - 1 placeholders: 5 items with visibleCount 3 give 7 rows, one
		// blank at each end.
		return !ListUtils.isNullOrEmpty(items) ? items.size() + visibleCount - 1 : 0;
	}

	@Override
	public final Object getItem(int position) {
		Object object = null;
		if (!ListUtils.isNullOrEmpty(items)) {
			// Uses position modulo size in both modes; no visibleCount / 2 offset is subtracted
			// here.
			object = items.get(position % items.size());
		}
		return object;
	}

	@Override
	public final long getItemId(int position) {
		long id = position;
		if (!ListUtils.isNullOrEmpty(items)) {
			id = position % items.size();
		}
		return id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int pos = -1;
		// getCount reports no rows until there are items, so looping always has a non-empty list here.
		if (looping) {
			pos = position % items.size();
		} else {
			// 首尾各留 visibleCount / 2 个占位项
			if (position >= visibleCount / 2 && position < visibleCount / 2 + items.size()) {
				pos = position - visibleCount / 2;
			}
		}

		View view = null;
		if (pos == -1) {
			// Placeholder rows still get a real view built from item 0 so the row takes up space;
			// INVISIBLE below hides it but keeps its layout.
			view = createView(0, convertView, parent);
		} else {
			view = createView(pos, convertView, parent);
		}

		if (!looping) {
			if (pos == -1) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		if (!selectable) {
			return false;
		}

		if (looping) {
			if (position % items.size() == selectedPosition) {
				return true;
			}
		} else {
			// Shifts the selected item index by the leading padding: with visibleCount 3, item 2
			// is enabled at row 3.
			if (position == selectedPosition + visibleCount / 2) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public final void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}
}
