/*
 * Looks up the avatar, name and message views of a receiver row by id, then applies the
 * DraweeStyleUtils rounded style to the avatar once while the holder is being built.
 */
package app.comic.viewholder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.reward.R;

import app.comic.util2.DraweeStyleUtils;

public class RewardReceiverViewHolder extends BaseViewHolder {

    public SimpleDraweeView avatar;

    public TextView nameText;

    public TextView messageText;

    public RewardReceiverViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.avatar);
        nameText = itemView.findViewById(R.id.name);
        messageText = itemView.findViewById(R.id.message);
        DraweeStyleUtils.applyRoundedImageStyle(avatar);
    }
}
