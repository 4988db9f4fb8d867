/*
 * Binds the menu-grid row of the home feed: each ItemListHolder is shown as a nested five-column
 * grid whose NavAdapter receives the type id given to the constructor.
 */
package app.home2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.home.R;

import com.drakeet.multitype.ItemViewBinder;

import java.util.List;

public class RecommendGridBinder extends ItemViewBinder {

    private int typeId;

    public RecommendGridBinder(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        // The outer adapter registers this binder for ItemListHolder, so both casts match what it
        // passes in.
        bindItem((GridViewHolder) viewHolder, (ItemListHolder) item);
    }

    public void bindItem(GridViewHolder aViewHolder, ItemListHolder data) {
        aViewHolder.bindItems(data.items);
    }

    @Override
    public GridViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home2_menu_grid, parent, false);
        return new GridViewHolder(view);
    }

    //GridViewHolder
    class GridViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private NavAdapter gridAdapter;

        public GridViewHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.H);
            // Five columns in vertical orientation, so the entries wrap onto as many rows as
            // needed.
            GridLayoutManager homeGridLayoutManger = new GridLayoutManager(itemView.getContext(), 5);
            homeGridLayoutManger.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(homeGridLayoutManger);

            // Each holder creates its inner adapter once; rebinding only swaps the items.
            gridAdapter = new NavAdapter(itemView.getContext(), typeId);
            recyclerView.setAdapter(gridAdapter);
        }

        private void bindItems(List items) {
            // The whole inner grid is redrawn on every bind.
            gridAdapter.setItems(items);
            gridAdapter.notifyDataSetChanged();
        }
    }

}
