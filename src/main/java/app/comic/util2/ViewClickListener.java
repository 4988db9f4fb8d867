/*
 * Click callback, with a variant that also passes a string tag alongside the clicked view.
 */
package app.comic.util2;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);

    void onClickWithTag(View view, String tag);
}
