/*
 * Looks up each view of a comment row once, in the constructor, and keeps it in a public field.
 * The comment adapter's bind code then sets text, pictures and listeners through those fields
 * without searching the row again. Each field holds whatever findViewById returned, so a row
 * layout lacking one of these ids leaves that field null.
 */
package lib.comic.base.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.comment.R;

import app.comic.viewholder.BaseViewHolder;

/** One comment row of a detail's comment list (layout base_ui_activity_episode_comment_list_item). */
public class CommentViewHolder extends BaseViewHolder {
    public SimpleDraweeView avatar;
    public TextView nicknameView;
    public TextView contentView;
    public TextView levelView;
    public ImageView vipIcon;
    public ImageView roleIcon;
    /**
     * Three medal slots, filled from the ids medal_first, medal_second and medal_third in that
     * order.
     */
    public SimpleDraweeView medalView1;
    public SimpleDraweeView medalView2;
    public SimpleDraweeView medalView3;
    /**
     * Held as a plain View, so option_button may be any view type in the layout.
     */
    public View moreButton;
    public ImageView labelView;
    public TextView likeView;
    public TextView episodeView;
    public TextView timeView;
    public TextView replyCountView;

    public CommentViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.avatar);
        nicknameView = itemView.findViewById(R.id.nick_name);
        contentView = itemView.findViewById(R.id.content);
        levelView = itemView.findViewById(R.id.level);
        vipIcon = itemView.findViewById(R.id.vip_icon);
        roleIcon = itemView.findViewById(R.id.role_icon);
        medalView1 = itemView.findViewById(R.id.medal_first);
        medalView2 = itemView.findViewById(R.id.medal_second);
        medalView3 = itemView.findViewById(R.id.medal_third);
        moreButton = itemView.findViewById(R.id.option_button);
        labelView = itemView.findViewById(R.id.label_icon);
        likeView = itemView.findViewById(R.id.like_button);
        episodeView = itemView.findViewById(R.id.episode_name);
        timeView = itemView.findViewById(R.id.update_time);
        replyCountView = itemView.findViewById(R.id.reply_button);
    }
}
