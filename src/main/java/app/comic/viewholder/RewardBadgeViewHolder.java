/*
 * Caches the badge icon and label views by id at construction; an id missing from the layout
 * leaves its field null.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.reward.R;

public class RewardBadgeViewHolder extends BaseViewHolder {

    public ImageView icon;

    public TextView label;

    public RewardBadgeViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.badge_icon);
        label = (TextView) itemView.findViewById(R.id.badge_label);
    }
}
