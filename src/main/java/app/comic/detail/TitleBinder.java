/*
 * Binds the reader's single message row. The inflated layout's root must itself be a TextView,
 * because the holder casts it directly. Each bind shows the item's text, or the retry string when
 * the text is null or empty, and attaches the stored click and touch listeners to the whole text.
 */
package app.comic.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewBinder;
import com.sysato.comic.base.ui.R;

/**
 * Shows a TitleItem, the reader's message row when an episode can't be shown: its text, or the
 * default one when it has none; a tap retries.
 */
public class TitleBinder extends ItemViewBinder<TitleItem, TitleBinder.TitleHolder> {
    private View.OnClickListener retryClickListener;
    private View.OnTouchListener touchListener;

    public void setRetryClickListener(View.OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @NonNull
    @Override
    public TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The cast throws if the layout's root is not a TextView.
        return new TitleHolder((TextView) inflater.inflate(R.layout.read_message_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TitleHolder holder, TitleItem item) {
        // TextUtils.isEmpty covers both null and "", so either one shows the retry message.
        if (TextUtils.isEmpty(item.text)) {
            holder.text.setText(R.string.read_failed_retry);
        } else {
            holder.text.setText(item.text);
        }
        holder.text.setOnClickListener(retryClickListener);
        // If the touch listener returns true it consumes the event, and the retry click then does
        // not fire.
        holder.text.setOnTouchListener(touchListener);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TitleHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
