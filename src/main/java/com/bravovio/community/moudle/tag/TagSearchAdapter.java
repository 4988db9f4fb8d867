package com.bravovio.community.moudle.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lapism.searchview.SearchView;
import com.lapism.searchview.f;
import com.bravovio.community.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 对原来的SearchAdapter进行一些定制
 *
 * 主要改变adapter的字体和关键字高亮
 */
public class TagSearchAdapter extends RecyclerView.Adapter<TagSearchAdapter.ItemViewHolder> implements Filterable {

	/**
	 * Holds the left icon and the text view, looked up once for each inflated row.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {

		protected final ImageView icon;
		protected final TextView text;

		public ItemViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.imageView_item_icon_left);
			text = (TextView) itemView.findViewById(R.id.textView_item_text);
		}

	}

	protected List<SearchItem> allItems = new ArrayList<>();
	protected String query = "";
	protected List<SearchItem> items = new ArrayList<>();
	private Integer overrideColor = null;
	protected final f searchHelper;

	/**
	 * Provides a hook for calling "onClick" event. How to use: <pre>
	 * adapter.addOnItemClickListener(new OnItemClickListener() {
	 *
	 *     public void onItemClick(View view) {
	 *     // Do something
	 *     }
	 *
	 *     public void onItemClickAt(View view, int position) {
	 *     // Do something
	 *     }
	 * });</pre>
	 */
	public static interface OnItemClickListener {

		public void onItemClick(View view);

		public void onItemClickAt(View view, int position);
	}

	protected List<OnItemClickListener> listeners;

	public TagSearchAdapter(Context context) {
		super();
		this.searchHelper = new f(context);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The query is lower-cased with the same locale as the keywords in
				// bindItemViewHolder, so contains and indexOf compare like with like. Only the
				// highlight query is recorded here; the item list is left as it is.
				query = constraint.toString().toLowerCase(Locale.getDefault());
				final FilterResults oReturn = new FilterResults();
				return oReturn;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
			}
		};
	}

	/**
	 * Notifies the narrowest ranges instead of a full refresh. For example, going from 5 items to
	 * 3 marks 0..2 as changed and removes 2 items starting at 3. A full refresh is used only when
	 * the old list is empty.
	 */
	public void setItems(List<SearchItem> items) {
		if (this.items.size() == 0) {
			this.items = items;
			notifyDataSetChanged();
		} else {
			int oldItemCount = this.items.size();
			int newItemCount = items.size();
			this.items = items;
			// oldItemCount is non-zero here, so equal sizes mean every row only changed.
			if (oldItemCount == newItemCount && newItemCount != 0) {
				notifyItemRangeChanged(0, oldItemCount);
			} else {
				if (oldItemCount > newItemCount) {
					if (newItemCount == 0) {
						notifyItemRangeRemoved(0, oldItemCount);
					} else {
						notifyItemRangeChanged(0, newItemCount);
						notifyItemRangeRemoved(newItemCount, oldItemCount - newItemCount);
					}
				} else {
					// Growing from 2 items to 5 marks 0..1 as changed and inserts 3 rows starting
					// at 2.
					notifyItemRangeChanged(0, oldItemCount);
					notifyItemRangeInserted(oldItemCount, newItemCount - oldItemCount);
				}
			}
		}
	}

	/**
	 * This is static, so setHighlightColor on any one adapter changes the color for every adapter
	 * instance.
	 */
	private static int highlightColor = Color.BLACK;

	public void setHighlightColor(int color) {
		this.highlightColor = color;
	}

	/**
	 * Override it if you need to change the viewholder or add your own
	 * implementation. Don't forget to set the views Id's in the view holder.
	 *
	 * @param parent
	 *            The ViewGroup into which the new View will be added after it
	 *            is bound to an adapter position.
	 * @param viewType
	 *            The view type of the new View.
	 * @return A new ItemViewHolder that holds a View of the given view type.
	 */
	public ItemViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
		return new ItemViewHolder(view);
	}

	/**
	 * Override it if you need to change adapters behavior or add your own
	 * implementation.
	 *
	 * @param holder
	 *            The ItemViewHolder which should be updated to represent the
	 *            contents of the item at the given position in the data set.
	 * @param position
	 *            The position of the item within the adapter's data set.
	 */
	public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
		// The view type is the item's getCount() value. Type 1 rows get keyword highlighting and
		// report their position through onItemClickAt; every other type gets plain text and
		// onItemClick.
		if (holder.getItemViewType() == 1) {
			SearchItem item = items.get(position);
			holder.icon.setImageResource(item.getType());
			holder.icon.setColorFilter(SearchView.getIconColor(), PorterDuff.Mode.SRC_IN);
			holder.text.setTypeface(Typeface.create(SearchView.getTextFont(), SearchView.getTextStyle()));
			holder.text.setTextColor(SearchView.getTextColor());

			// Span the suggestion
			String itemCharSequence = item.getKeyword().toString();
			String lowerCase = itemCharSequence.toLowerCase(Locale.getDefault());
			// 如果匹配，使用高亮
			if (lowerCase.contains(query) && !this.query.isEmpty()) {
				Spannable word = new SpannableString(itemCharSequence);
				word.setSpan(new ForegroundColorSpan(highlightColor),
						lowerCase.indexOf(query),
						lowerCase.indexOf(query) + query.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(word, TextView.BufferType.SPANNABLE);
			} else {
				holder.text.setText(item.getKeyword());
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listeners != null) {
						for (OnItemClickListener listener : listeners) {
							// The position is read when the click happens, not captured at bind
							// time, so it follows the row after inserts or removals.
							listener.onItemClickAt(v, holder.getLayoutPosition());
						}
					}
				}
			});

		} else {
			SearchItem item = items.get(position);
			holder.icon.setImageResource(item.getType());
			holder.icon.setColorFilter(SearchView.getIconColor(), PorterDuff.Mode.SRC_IN);
			holder.text.setTypeface(Typeface.create(SearchView.getTextFont(), SearchView.getTextStyle()));
			holder.text.setTextColor(SearchView.getTextColor());
			holder.text.setText(item.getKeyword());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listeners != null) {
						for (OnItemClickListener listener : listeners) {
							listener.onItemClick(v);
						}
					}
				}
			});
		}
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		bindItemViewHolder(holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// Only a count of 1 selects the highlighting branch in bindItemViewHolder.
		return items.get(position).getCount();
	}

	/**
	 * Registers a callback to be invoked when an item is clicked.
	 *
	 * @param listener
	 *            The callback that will be invoked.
	 */
	public void addOnItemClickListener(OnItemClickListener listener) {
		addListener(listener, null);
	}

	/**
	 * The list is created on the first add, which is why the click handlers check for null. A null
	 * position appends; any other value inserts at that index and shifts later listeners.
	 */
	protected void addListener(OnItemClickListener listener, Integer position) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		if (position == null) {
			listeners.add(listener);
		} else {
			// List.add throws IndexOutOfBoundsException if position is negative or greater than
			// the current size.
			listeners.add(position, listener);
		}
	}

}
