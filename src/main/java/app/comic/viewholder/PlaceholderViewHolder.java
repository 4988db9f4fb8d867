/*
 * Holder for a placeholder row, keeping only the row view.
 */
package app.comic.viewholder;

import android.view.View;

public class PlaceholderViewHolder extends BaseViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
