/*
 * Holds the cover, title, info, date and status views plus the select checkbox of a bookcase row,
 * each looked up by id once when the holder is built.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.bookcase.R;

public class BookcaseItemViewHolder extends BaseViewHolder {

    public SimpleDraweeView cover;

    public TextView title;

    public TextView info;

    public TextView date;

    public TextView status;

    public CheckBox selectBox;

    /**
     * An id missing from the inflated layout leaves its field null, so every caller of a field
     * depends on the layout having it.
     */
    public BookcaseItemViewHolder(View itemView) {
        super(itemView);
        this.cover = itemView.findViewById(R.id.cover);
        this.title = itemView.findViewById(R.id.title);
        this.info = itemView.findViewById(R.id.info);
        this.date = itemView.findViewById(R.id.date);
        this.status = itemView.findViewById(R.id.status);
        this.selectBox = itemView.findViewById(R.id.select_box);
    }
}
