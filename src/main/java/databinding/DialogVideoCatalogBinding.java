package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** Typed references to dialog_fragment_video_episode: the video catalogue's episode list. */
public final class DialogVideoCatalogBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView videoEpisodeList;

    public DialogVideoCatalogBinding(ConstraintLayout rootView, RecyclerView videoEpisodeList) {
        this.rootView = rootView;
        this.videoEpisodeList = videoEpisodeList;
    }
}
