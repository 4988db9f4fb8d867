/*
 * The row view must itself be a TextView, cast once into label; any other view throws
 * ClassCastException.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends BaseViewHolder {

    public TextView label;

    public TextViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView;
    }
}
