/*
 * Binds one comment of an episode's comment section, and can recolour the comment alone when only
 * the theme changes. A full bind sets the avatar, name, text, and like count and state. It then
 * tags four views with the comment and gives each one its listener, so a shared listener can read
 * the comment from the clicked view's tag. A partial bind with the text-colour payload reruns only
 * the colour step; any other payload, or none, does a full bind.
 */
package app.comic.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewBinder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.ui.R;

import java.util.List;

import app.home.model.EpisodeCommentResult;

/**
 * A comment row of an episode's comment section: the avatar (header click), the name and text
 * (item click), the likes (action click) and a more button, each tagged with its comment. The
 * comment's position holds the reader's theme index; 4 is the dark theme.
 */
public class RecommendItemBinder extends ItemViewBinder<EpisodeCommentResult.EpisodeComment, RecommendItemBinder.CommentHolder> {
    private View.OnClickListener headerClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener actionClickListener;

    public void setHeaderClickListener(View.OnClickListener l) {
        headerClickListener = l;
    }

    public void setMoreClickListener(View.OnClickListener l) {
        moreClickListener = l;
    }

    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    public void setActionClickListener(View.OnClickListener l) {
        actionClickListener = l;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CommentHolder(inflater.inflate(R.layout.section_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, EpisodeCommentResult.EpisodeComment item) {
        holder.avatar.setImageURI(item.imageUrl);
        holder.name.setText(item.nickname);
        holder.content.setText(item.content);
        holder.like.setText(String.valueOf(item.likeCount));
        holder.like.setSelected(item.isLiked());
        // The two arrays pair by index: the avatar with the header listener, the whole row with
        // the item listener, like with action, and more with more. Reordering one array without
        // the other swaps the handlers.
        View[] views = {holder.avatar, holder.itemView, holder.like, holder.more};
        View.OnClickListener[] listeners = {headerClickListener, itemClickListener, actionClickListener, moreClickListener};
        for (int i = 0; i < views.length; i++) {
            views[i].setTag(item);
            views[i].setOnClickListener(listeners[i]);
        }
        applyColor(holder, item);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, EpisodeCommentResult.EpisodeComment item, @NonNull List<?> payloads) {
        // Only the first payload is checked. For example, ["payload_change_text_color"] recolours
        // the name and text without touching the image or the listeners, while an empty list falls
        // through to the full bind.
        if (!payloads.isEmpty() && "payload_change_text_color".equals(payloads.get(0))) {
            applyColor(holder, item);
        } else {
            onBindViewHolder(holder, item);
        }
    }

    /**
     * Picks the light colour when position equals 4 and the title colour otherwise, and applies it
     * to the name and text only; the like count keeps its layout colour.
     */
    private static void applyColor(CommentHolder holder, EpisodeCommentResult.EpisodeComment item) {
        int color = ContextCompat.getColor(holder.itemView.getContext(),
                item.position == 4 ? com.bravovio.comic.base.res.R.color.theme_light : R.color.text_title);
        holder.name.setTextColor(color);
        holder.content.setTextColor(color);
    }

    /**
     * Looks the five views up once per inflated row, so binds do no lookups.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView content;
        final TextView like;
        final View more;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            content = itemView.findViewById(R.id.message);
            like = itemView.findViewById(R.id.like_action);
            more = itemView.findViewById(R.id.comment_more);
        }
    }
}
