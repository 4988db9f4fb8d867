/*
 * The row view must itself be a LoadingView; the cast throws ClassCastException otherwise.
 */
package app.comic.viewholder;

import android.view.View;

import com.sysato.comic.layouts.LoadingView;

public class LoadingViewHolder extends BaseViewHolder {

    public LoadingView loading;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        loading = (LoadingView) itemView;
    }
}
