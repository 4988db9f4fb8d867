/*
 * Abstract parent of the row holders here; it only passes the row view to RecyclerView.ViewHolder.
 */
package app.comic.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {


    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
