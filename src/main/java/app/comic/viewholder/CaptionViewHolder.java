/*
 * Finds the caption TextView inside the row once, so binding code can set text without another
 * lookup.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;

public class CaptionViewHolder extends BaseViewHolder {

    public TextView caption;

    public CaptionViewHolder(View itemView) {
        super(itemView);
        caption = (TextView) itemView.findViewById(R.id.caption);
    }
}
