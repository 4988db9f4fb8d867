/*
 * Holder for a spacer row with just its row view.
 */
package app.comic.viewholder;

import android.view.View;

public class SpacerViewHolder extends BaseViewHolder {

    public SpacerViewHolder(View itemView) {
        super(itemView);
    }
}
