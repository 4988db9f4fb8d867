/*
 * Binds a row holding a title above a horizontal, snapping RecyclerView of recommendation items,
 * themed by a color index from 0 to 4. Each holder owns a MultiTypeAdapter with a
 * CartoonsRecommendAdapter registered for RecommendListResult.RecommendItem. A full bind copies
 * the group's tags into the holder's list, stamps each one with the color index, and applies the
 * colors. A payload bind carrying payload_change_text_color only reapplies colors and leaves the
 * nested list as it is.
 */
package app.comic.detail;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.base.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.home.model.RecommendListResult;
import com.drakeet.multitype.ItemViewBinder;
import com.drakeet.multitype.MultiTypeAdapter;

public class TagGroupBinder extends ItemViewBinder {
    /**
     * Read when each holder is constructed, so setColorClickListener has to be called before rows
     * are created; holders built earlier keep the listener they captured.
     */
    private View.OnClickListener colorClickListener;

    class TagGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;
        /**
         * Holder-owned list handed to the nested adapter; it is cleared and refilled on each full
         * bind.
         */
        private List items = new ArrayList();
        private MultiTypeAdapter adapter;
        private CartoonsRecommendAdapter tagBinder;

        public TagGroupViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false));
            // The snap helper settles scrolling so that one tag is centred.
            new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(recyclerView);
            adapter = new MultiTypeAdapter();
            tagBinder = new CartoonsRecommendAdapter(view.getContext());
            tagBinder.setItemClickListener(colorClickListener);
            adapter.register(RecommendListResult.RecommendItem.class,
                    tagBinder);
            // Every tag gets spacing on its left, right and bottom and none on top, so
            // neighbouring tags sit two spacings apart.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                private int spacing = (int) view.getContext().getResources()
                        .getDimension(com.bravovio.comic.base.res.R.dimen.tag_item_spacing);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.top = 0;
                    outRect.bottom = spacing;
                }
            });
        }

        public void bind(final TagGroupItem item) {
            // A group with null tags hides the whole row; an empty list still shows the title and
            // an empty strip.
            if (item.tags != null) {
                itemView.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                tagBinder.setRecommend(item.info);
                tagBinder.setPosition(item.count);
                items.clear();
                if(item.tags!=null){
                    // Each tag's rank field is overwritten with the group's color index before it
                    // is shown.
                    for (Object tag:item.tags) {
                        ((RecommendListResult.RecommendItem) tag).rank=item.colorIndex;
                    }
                    items.addAll(item.tags);
                }
                // The adapter is set again after notifying, which reattaches it to the
                // RecyclerView on every full bind.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                applyColorIndex(item);
            } else {
                itemView.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        /**
         * Cases 0 to 3 share the same title color and differ only in background; case 4 uses the
         * default theme color for the title. Each case restamps every tag's rank and sends a
         * per-item payload so the nested rows update their text color. Any other index throws a
         * RuntimeException.
         */
        public void applyColorIndex(TagGroupItem item) {
            switch (item.colorIndex) {
                case 0:
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_text));
                    for(int pos=0;pos<items.size();pos++){
                        RecommendListResult.RecommendItem recommendItem=(RecommendListResult.RecommendItem)items.get(pos);
                        recommendItem.rank=item.colorIndex;
                        adapter.notifyItemChanged(pos, "payload_change_text_color");
                    }
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                            com.bravovio.comic.base.res.R.color.reader_theme_default));
                    break;
                case 1:
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_text));
                    for(int pos=0;pos<items.size();pos++){
                        RecommendListResult.RecommendItem recommendItem=(RecommendListResult.RecommendItem)items.get(pos);
                        recommendItem.rank=item.colorIndex;
                        adapter.notifyItemChanged(pos, "payload_change_text_color");
                    }
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_1_background));
                    break;
                case 2:
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_text));
                    for(int pos=0;pos<items.size();pos++){
                        RecommendListResult.RecommendItem recommendItem=(RecommendListResult.RecommendItem)items.get(pos);
                        recommendItem.rank=item.colorIndex;
                        adapter.notifyItemChanged(pos, "payload_change_text_color");
                    }
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_2_background));
                    break;
                case 3:
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_text));
                    for(int pos=0;pos<items.size();pos++){
                        RecommendListResult.RecommendItem recommendItem=(RecommendListResult.RecommendItem)items.get(pos);
                        recommendItem.rank=item.colorIndex;
                        adapter.notifyItemChanged(pos, "payload_change_text_color");
                    }
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_3_background));
                    break;
                case 4:
                    title.setTextColor(ContextCompat.getColor(itemView.getContext(),
                            com.bravovio.comic.base.res.R.color.reader_theme_default));
                    for(int pos=0;pos<items.size();pos++){
                        RecommendListResult.RecommendItem recommendItem=(RecommendListResult.RecommendItem)items.get(pos);
                        recommendItem.rank=item.colorIndex;
                        adapter.notifyItemChanged(pos, "payload_change_text_color");
                    }
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.reader_theme_4_background));
                    break;
                default:
                    throw new RuntimeException("error color index: " + item.colorIndex);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindGroup((TagGroupViewHolder) holder, (TagGroupItem) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindGroupWithPayloads((TagGroupViewHolder) holder, (TagGroupItem) item,payloads);
    }

    public void bindGroup(TagGroupViewHolder holder, TagGroupItem item) {
        holder.bind(item);
    }

    public void bindGroupWithPayloads(TagGroupViewHolder holder,TagGroupItem item,List payloads){
        // With no payloads, the library's default hands off to the full bind. Otherwise only the
        // first payload is examined, and anything other than payload_change_text_color is ignored.
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder,item,payloads);
            return;
        }
        Object payload=payloads.get(0);
        if(payload.equals("payload_change_text_color")){
            holder.applyColorIndex(item);
        }
    }

    @Override
    public TagGroupViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with the parent but not attached, so RecyclerView supplies the row's layout
        // params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag_group, parent, false);
        TagGroupViewHolder holder = new TagGroupViewHolder(view);
        return holder;
    }

    public void setColorClickListener(View.OnClickListener listener){
        colorClickListener=listener;
    }
}
