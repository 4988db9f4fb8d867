/*
 * Binds AdItem rows to a bare FrameLayout built in code. When a row is bound, the item's
 * NativeAdLoader draws its ad view into that container.
 */
package app.comic.detail;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewBinder;

/** Shows an AdItem: its loader fills the row once an ad is ready; until then the row stays empty. */
public class AdItemAdapter extends ItemViewBinder<AdItem, AdItemAdapter.AdHolder> {
    @NonNull
    @Override
    public AdHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        FrameLayout root = new FrameLayout(parent.getContext());
        // Full width and wrap height, so a container with no ad takes no height.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AdHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull AdHolder holder, AdItem item) {
        // A recycled holder may still carry an earlier ad's views; clearing them first keeps one
        // ad per row.
        holder.root.removeAllViews();
        // A null loader is skipped the same way as one whose ad is not ready.
        if (item.ad != null && item.ad.isAdReady()) {
            item.ad.fillNativeUi(holder.root);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final FrameLayout root;

        AdHolder(FrameLayout itemView) {
            super(itemView);
            root = itemView;
        }
    }
}
