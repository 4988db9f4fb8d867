/*
 * Holds the cover, avatar and four text views of a reward detail row, each found by id once when
 * the holder is built. The casts match the field types, so an id bound to another view type throws
 * ClassCastException, and a missing id leaves the field null.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.reward.R;

public class RewardDetailViewHolder extends BaseViewHolder {

    public SimpleDraweeView coverImage;

    public SimpleDraweeView avatar;

    public TextView nameText;

    public TextView amountText;

    public TextView timeText;

    public TextView messageText;

    public RewardDetailViewHolder(View itemView) {
        super(itemView);
        coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover_image);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        nameText = (TextView) itemView.findViewById(R.id.reward_name);
        amountText = (TextView) itemView.findViewById(R.id.reward_amount);
        timeText = (TextView) itemView.findViewById(R.id.reward_time);
        messageText = (TextView) itemView.findViewById(R.id.reward_message);
    }
}
