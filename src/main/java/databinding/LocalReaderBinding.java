/*
 * Inflates the local reader layout with no parent and resolves every one of its views in the
 * constructor. The nested table of contents gets its own TocBinding. getRoot returns the inflated
 * root, which has no parent yet.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysato.comic.R;

/**
 * Views of layout/local_reader: the chapter page, its bars, settings and contents.
 */
public final class LocalReaderBinding {
    private final View rootView;
    public final WebView webView;
    public final View topBar;
    public final View bottomBar;
    public final View backButton;
    public final TextView bookName;
    public final TextView chapterTitle;
    public final View settingsPanel;
    public final View fontDecreaseButton;
    public final View fontIncreaseButton;
    public final TextView fontSizeText;
    public final View tocButton;
    public final View previousButton;
    public final View nextButton;
    public final View settingsButton;
    public final TocBinding toc;

    private LocalReaderBinding(View rootView) {
        this.rootView = rootView;
        // findViewById leaves a field null when its id is absent; of these lookups, only the
        // contents lookup fails outright.
        this.webView = rootView.findViewById(R.id.web_view);
        this.topBar = rootView.findViewById(R.id.top_bar);
        this.bottomBar = rootView.findViewById(R.id.bottom_bar);
        this.backButton = rootView.findViewById(R.id.back_button);
        this.bookName = rootView.findViewById(R.id.book_name);
        this.chapterTitle = rootView.findViewById(R.id.chapter_title);
        this.settingsPanel = rootView.findViewById(R.id.settings_panel);
        this.fontDecreaseButton = rootView.findViewById(R.id.font_decrease_button);
        this.fontIncreaseButton = rootView.findViewById(R.id.font_increase_button);
        this.fontSizeText = rootView.findViewById(R.id.font_size_text);
        this.tocButton = rootView.findViewById(R.id.toc_button);
        this.previousButton = rootView.findViewById(R.id.previous_button);
        this.nextButton = rootView.findViewById(R.id.next_button);
        this.settingsButton = rootView.findViewById(R.id.settings_button);
        // The toc view is found first and handed to TocBinding.bind, which looks up the list and
        // header texts beneath it. If toc is absent, bind receives null and the first findViewById
        // call in its constructor throws NullPointerException.
        this.toc = TocBinding.bind(rootView.findViewById(R.id.toc));
    }

    public View getRoot() {
        return rootView;
    }

    public static LocalReaderBinding inflate(LayoutInflater inflater) {
        // A null parent means the root keeps no container layout parameters until the caller adds
        // it somewhere.
        return new LocalReaderBinding(inflater.inflate(R.layout.local_reader, null, false));
    }
}
