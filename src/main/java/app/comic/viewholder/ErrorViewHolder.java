/*
 * Adds nothing to BaseViewHolder; it only gives error rows their own holder type.
 */
package app.comic.viewholder;

import android.view.View;

public class ErrorViewHolder extends BaseViewHolder {

    public ErrorViewHolder(View itemView) {
        super(itemView);
    }
}
