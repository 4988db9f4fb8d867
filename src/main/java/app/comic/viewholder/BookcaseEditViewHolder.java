/*
 * Holds the cover, four text views and the select checkbox of an editable bookcase row, all found
 * by id once so binding code reuses the references. Next to the plain bookcase row it has tag and
 * extra text views in place of a status view.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.bookcase.R;

public class BookcaseEditViewHolder extends BaseViewHolder {

    public SimpleDraweeView cover;

    public TextView title;

    public TextView info;

    public TextView date;

    public TextView tag;

    public TextView extra;

    public CheckBox selectBox;

    /**
     * findViewById returns null for an id the inflated layout lacks, so that layout must contain
     * all seven ids.
     */
    public BookcaseEditViewHolder(View itemView) {
        super(itemView);
        this.cover = itemView.findViewById(R.id.cover);
        this.title = itemView.findViewById(R.id.title);
        this.info = itemView.findViewById(R.id.info);
        this.date = itemView.findViewById(R.id.date);
        this.tag = itemView.findViewById(R.id.tag);
        this.extra = itemView.findViewById(R.id.extra);
        this.selectBox = itemView.findViewById(R.id.select_box);
    }

}
