package lib.comic.base.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.comic.viewholder.BaseViewHolder;

/** A list's message row (empty or failed), a single text view. */
public class EmptyViewHolder extends BaseViewHolder {
    public TextView messageView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        messageView = (TextView) itemView;
    }
}
