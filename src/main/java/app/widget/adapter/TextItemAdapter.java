/*
 * Concrete looping adapter whose rows are ItemTextView instances showing each item as text; a view
 * passed in by the list is reused instead of building a new one.
 */
package app.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import widget.ItemTextView;

public class TextItemAdapter extends LoopingListAdapter {
	private Context context;

	public TextItemAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ItemTextView(context);
		}

		ItemTextView textView = (ItemTextView) convertView;
		Object object = getItem(position);
		// CharSequence items are set directly so styled text is kept; anything else goes through
		// toString.
		if (object instanceof CharSequence) {
			textView.setText((CharSequence) object);
		} else {
			textView.setText(object.toString());
		}
		return convertView;
	}
}
