/*
 * Binds a footer row that shows a title text and forwards clicks and touches to listeners held by
 * the adapter. The holder reads clickListener and touchListener each time an event arrives rather
 * than copying them, so the setters may be called at any point and also affect rows that already
 * exist.
 */
package app.comic.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.base.ui.R;

import com.drakeet.multitype.ItemViewBinder;

public class FooterAdapter extends ItemViewBinder {
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    public FooterAdapter() {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((FooterViewHolder) holder, (TitleItem) item);
    }

    public void bindItem(FooterViewHolder holder, TitleItem item) {
        holder.bind(item);
    }

    @Override
    public FooterViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_footer, parent, false);
        return new FooterViewHolder(v);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        private TextView titleView;
        private View actionView;

        public FooterViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.Z0);
            actionView = v.findViewById(R.id.I);
            // The touch listener goes on the row root once per holder; the click listeners are set
            // again on every bind, on the title and action views.
            v.setOnTouchListener(this);
        }

        public void bind(TitleItem item) {
            titleView.setOnClickListener(this);
            actionView.setOnClickListener(this);
            
            if (TextUtils.isEmpty(item.text)) {
                // Null or empty text falls back to string resource a.
                titleView.setText(R.string.a);
            } else {
                titleView.setText(item.text);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no listener the touch is reported as unhandled, so the row's normal touch
            // handling continues.
            if (touchListener != null) return touchListener.onTouch(v, event);
            return false;
        }
    }
}
