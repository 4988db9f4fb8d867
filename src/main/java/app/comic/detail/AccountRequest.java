/*
 * Binds FolderDao items to a single TextView row inflated from section_empty, choosing the text
 * colour from the item's colour index on each bind.
 */
package app.comic.detail;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewBinder;
import com.sysato.comic.base.ui.R;

/** Shows a FolderDao: the note that an episode has no comments yet, light on the dark theme (4). */
public class AccountRequest extends ItemViewBinder<FolderDao, AccountRequest.EmptyHolder> {
    @NonNull
    @Override
    public EmptyHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The cast needs the root of section_empty to be a TextView, which the holder then keeps
        // as its text.
        return new EmptyHolder((TextView) inflater.inflate(R.layout.section_empty, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyHolder holder, FolderDao item) {
        // The colour is set on every bind because recycled holders keep their previous colour; any
        // index other than 4 gets text_title.
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(),
                item.colorIndex == 4 ? com.bravovio.comic.base.res.R.color.theme_light : R.color.text_title));
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        final TextView text;

        EmptyHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
