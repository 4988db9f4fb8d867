/*
 * Shows a full-screen loading indicator as a list row. Each holder wraps a fresh LoadingView sized
 * to the screen's width and height, and each bind asks that view to reset its measured height.
 */
package app.comic.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.sysato.comic.layouts.LoadingView;

import com.drakeet.multitype.ItemViewBinder;

public class LoadingAdapter extends ItemViewBinder {

    public LoadingAdapter() {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindLoading((LoadingViewHolder) holder, (LoadingItem) item);
    }

    public void bindLoading(LoadingViewHolder holder, LoadingItem item) {
        View itemView = holder.itemView;
        // The check guards the cast; holders made by onCreateViewHolder wrap a LoadingView.
        if(itemView instanceof LoadingView) {
            ((LoadingView) itemView).resetMeasuredHeight();
        }
    }

    @Override
    public LoadingViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        LoadingView loadingView = new LoadingView(parent.getContext());
        loadingView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
        return new LoadingViewHolder(loadingView);
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
