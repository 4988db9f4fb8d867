/*
 * Holder for a header row that keeps only the row view itself.
 */
package app.comic.viewholder;

import android.view.View;

public class HeaderViewHolder extends BaseViewHolder {

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
