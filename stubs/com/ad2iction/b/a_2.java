// Stand-in for the Ad2iction SDK's ad-placing list adapter, under the short name its caller uses: wraps the app's
// adapter; a(unitId) loads on the main looper and places one placeholder ad row (drawn by the renderer u) at the
// positioning's row, then tells the listener which row it took.
package com.ad2iction.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class a_2 extends BaseAdapter {
    public interface AdLoadedListener {
        void onAdLoaded(int position);
    }

    private final BaseAdapter content;
    private final s positioning;
    private AdLoadedListener listener;
    private u renderer;
    private String unitId;
    private int adPosition = -1;

    public a_2(Activity activity, BaseAdapter content, s positioning) {
        this.content = content;
        this.positioning = positioning;
    }

    public void a(AdLoadedListener listener) {
        this.listener = listener;
    }

    public void a(u renderer) {
        this.renderer = renderer;
    }

    public void a(String unitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (renderer == null || positioning.position < 0) return;
            this.unitId = unitId;
            adPosition = Math.min(positioning.position, content.getCount());
            notifyDataSetChanged();
            if (listener != null) listener.onAdLoaded(adPosition);
        });
    }

    private int contentPosition(int position) {
        return adPosition >= 0 && position > adPosition ? position - 1 : position;
    }

    @Override
    public int getCount() {
        return content.getCount() + (adPosition >= 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position == adPosition ? null : content.getItem(contentPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position == adPosition ? -1 : content.getItemId(contentPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return content.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == adPosition ? content.getViewTypeCount() : content.getItemViewType(contentPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == adPosition) {
            return convertView != null ? convertView : renderer.render(parent, unitId);
        }
        return content.getView(contentPosition(position), convertView, parent);
    }
}
