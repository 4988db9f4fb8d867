/*
 * Binds the episode panel: a ConstraintLayout root with a cover image, a count label and the
 * episode RecyclerView. inflate builds the tree without attaching it, adds it to parent when
 * asked, then calls bind. bind finds the three children in order and builds the binding only when
 * none is missing.
 */
package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.video.R;

public final class VideoEpisodesBinding {
    private final ConstraintLayout rootView;

    public final AppCompatImageView coverImage;

    public final TextView countText;

    public final RecyclerView episodeList;

    /**
     * The parameter order (coverImage, episodeList, countText) differs from the field order.
     * Because the three types all differ, a swap here would not compile.
     */
    private VideoEpisodesBinding(ConstraintLayout rootView, AppCompatImageView coverImage,
            RecyclerView episodeList, TextView countText) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.episodeList = episodeList;
        this.countText = countText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoEpisodesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.video_episodes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoEpisodesBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.episodes_image;
            AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.episode_list;
            RecyclerView episodeList = ViewBindings.findChildViewById(rootView, id);
            if (episodeList == null) {
                break missingId;
            }

            id = R.id.label_text;
            // countText is found by label_text, the same ID VideoHeaderBinding uses for nameText.
            // Each search stays under its own binding's root.
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            return new VideoEpisodesBinding((ConstraintLayout) rootView, coverImage, episodeList,
                    countText);
        }
        // If episode_list and label_text are both missing, the message names episode_list, the
        // earlier lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
