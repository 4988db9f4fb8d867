/*
 * Stand-in for hongyangAndroid's flowlayout library (com.zhy:flowlayout-lib, not served by the
 * registry): a FlowLayout of an adapter's tags; a tap chooses a tag or takes it back, and the
 * listener hears the chosen positions.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter adapter;
    private OnSelectListener listener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        bind();
    }

    @SuppressWarnings("unchecked")
    void bind() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.preselected);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            view.setSelected(selected.contains(i));
            // A tap adds a tag to the chosen set, or removes it, with no cap on how many are
            // chosen, unlike the library's TagFlowLayout, which can cap the count through its
            // max_select attribute; that attribute is not read here.
            view.setOnClickListener(v -> {
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                v.setSelected(selected.contains(position));
                if (listener != null) {
                    listener.onSelected(new HashSet<>(selected));
                }
            });
            addView(view);
        }
    }
}
