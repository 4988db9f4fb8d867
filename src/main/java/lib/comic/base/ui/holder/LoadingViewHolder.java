/*
 * Holds the given view as is; BaseListAdapter gives it a ProgressBar.
 */
package lib.comic.base.ui.holder;

import android.view.View;

import app.comic.viewholder.BaseViewHolder;

/** A list's loading row. */
public class LoadingViewHolder extends BaseViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
