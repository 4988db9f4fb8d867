/*
 * Holder that keeps just its row view and looks up no children.
 */
package app.comic.viewholder;

import android.view.View;

public class BlankViewHolder extends BaseViewHolder {


    public BlankViewHolder(View itemView) {
        super(itemView);
    }
}
