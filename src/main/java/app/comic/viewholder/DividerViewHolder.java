/*
 * Holder with only its row view and no child lookups.
 */
package app.comic.viewholder;

import android.view.View;

public class DividerViewHolder extends BaseViewHolder {
    public DividerViewHolder(View itemView) {
        super(itemView);
    }
}
