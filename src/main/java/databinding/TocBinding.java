/*
 * Wraps an existing contents view without inflating anything and resolves its container, title,
 * count text and list beneath it.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.R;

/**
 * Views of layout/toc: the local reader's table of contents.
 */
public final class TocBinding {
    private final View rootView;
    public final View tocContainer;
    public final TextView tocTitleText;
    public final TextView tocCountText;
    public final RecyclerView tocList;

    /**
     * bind passes the view straight to this constructor. A null rootView makes the first
     * findViewById throw NullPointerException, and an absent id leaves its field null.
     */
    private TocBinding(View rootView) {
        this.rootView = rootView;
        this.tocContainer = rootView.findViewById(R.id.toc_container);
        this.tocTitleText = rootView.findViewById(R.id.toc_title_text);
        this.tocCountText = rootView.findViewById(R.id.toc_count_text);
        this.tocList = rootView.findViewById(R.id.toc_list);
    }

    public View getRoot() {
        return rootView;
    }

    public static TocBinding bind(View rootView) {
        return new TocBinding(rootView);
    }
}
