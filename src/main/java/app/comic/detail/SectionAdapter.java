/*
 * Binds one section row: a header with a title, a "more" label counting the items beyond three,
 * and a nested vertical list with its own MultiTypeAdapter. A full bind rebuilds the holder's
 * child list from the section's items, or uses a single FolderDao placeholder when that list is
 * empty, and stamps the section's colour index onto each child. The colour pass then recolours the
 * header and labels. It also pushes the same index into every child and asks the nested adapter
 * for payload-only updates. Four of the listeners are copied into each holder once, so they must
 * be set before holders are created.
 */
package app.comic.detail;


import com.drakeet.multitype.ItemViewBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import android.content.Context;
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

import app.home.model.EpisodeCommentResult;
import app.util2.ResourceStrings;

public class SectionAdapter extends ItemViewBinder {
    /**
     * The header, more, item and action listeners are copied into each holder's nested binder when
     * the holder is built. closeClickListener is instead read at every bind and goes on the more
     * label.
     */
    private View.OnClickListener headerClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener closeClickListener;
    private View.OnClickListener actionClickListener;

    public void setMoreClickListener(View.OnClickListener l) {
        moreClickListener = l;
    }
    public void setHeaderClickListener(View.OnClickListener l) {
        headerClickListener = l;
    }
    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    public void setCloseClickListener(View.OnClickListener l) {
        closeClickListener = l;
    }

    public void setActionClickListener(View.OnClickListener l) {
        actionClickListener = l;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((SectionHolder) holder, (SectionData) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindItemWithPayloads((SectionHolder) holder, (SectionData) item, payloads);
    }

    public void bindItem(SectionHolder holder, SectionData item) {
        holder.bind(item);
    }

    @SuppressWarnings("unchecked")
    public void bindItemWithPayloads(SectionHolder holder, SectionData item, List payloads) {
        // Empty payloads mean a full update, which the MultiType base class routes to the
        // two-argument onBindViewHolder. A non-empty list is judged by its first element only, and
        // only the text-colour marker triggers any work.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads);
        } else {
            Object payloadType = payloads.get(0);
            if (payloadType.equals("payload_change_text_color")) {
                holder.applyColorScheme(item);
            }
        }
    }

    @Override
    public SectionHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_list, parent, false);
        return new SectionHolder(view);
    }

    /**
     * Owns its nested adapter and child list for its whole life. Rebinding replaces the list's
     * contents, not the adapter.
     */
    class SectionHolder extends RecyclerView.ViewHolder {
        private Context context;
        private View headerView;
        private TextView titleView;
        private TextView moreView;
        private RecyclerView listView;

        private MultiTypeAdapter adapter;
        /**
         * The same list object is handed to the nested adapter on each bind, so it is cleared and
         * refilled in place.
         */
        private List items = new ArrayList();

        public SectionHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            headerView = itemView.findViewById(R.id.section_header);
            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.tv_more);
            listView = itemView.findViewById(R.id.rv_section_list);
            adapter = new MultiTypeAdapter();
            // FolderDao rows, which serve as the placeholder for an empty section, use the
            // AccountRequest binder.
            adapter.register(FolderDao.class, new AccountRequest());
            // The listeners are read from the outer fields at this moment. A listener set after
            // this holder exists does not reach its nested rows.
            RecommendItemBinder binder = new RecommendItemBinder();
            binder.setHeaderClickListener(headerClickListener);
            binder.setMoreClickListener(moreClickListener);
            binder.setItemClickListener(itemClickListener);
            binder.setActionClickListener(actionClickListener);
            adapter.register(EpisodeCommentResult.EpisodeComment.class, binder);
            listView.setAdapter(adapter);
            listView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }

        /**
         * Cases 0 to 3 share the title and more-label colours and differ only in the header
         * background. Case 4 makes the title and more label light over a theme_bg_4 header. Any
         * index outside 0 to 4 throws, and since bind ends here, the whole bind throws.
         */
        public void applyColorScheme(SectionData item) {
            switch (item.colorIndex) {
                case 0:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                    // Each child gets the section's index so its own binder can recolour it.
                    // EpisodeComment stores it in position, the field
                    // ThemeItemHolder.applyColorScheme switches on, and FolderDao takes it through
                    // setColorIndex. Children of other types are skipped.
                    for (int i = 0; i < items.size(); i++) {
                        Object childItem = items.get(i);
                        if (childItem instanceof EpisodeCommentResult.EpisodeComment) {
                            ((EpisodeCommentResult.EpisodeComment) childItem).position = item.colorIndex;
                            // Asks the nested adapter for a partial update carrying the
                            // text-colour marker instead of a full rebind.
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        } else
                        if (childItem instanceof FolderDao) {
                            ((FolderDao) childItem).setColorIndex(item.colorIndex);
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        }
                    }
                    moreView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.text_more));
                    headerView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                    break;
                case 1:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                    for (int i = 0; i < items.size(); i++) {
                        Object childItem = items.get(i);
                        if (childItem instanceof EpisodeCommentResult.EpisodeComment) {
                            ((EpisodeCommentResult.EpisodeComment) childItem).position = item.colorIndex;
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        } else
                        if (childItem instanceof FolderDao) {
                            ((FolderDao) childItem).setColorIndex(item.colorIndex);
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        }
                    }
                    moreView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.text_more));
                    headerView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_1));
                    break;
                case 2:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                    for (int i = 0; i < items.size(); i++) {
                        Object childItem = items.get(i);
                        if (childItem instanceof EpisodeCommentResult.EpisodeComment) {
                            ((EpisodeCommentResult.EpisodeComment) childItem).position = item.colorIndex;
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        } else
                        if (childItem instanceof FolderDao) {
                            ((FolderDao) childItem).setColorIndex(item.colorIndex);
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        }
                    }
                    moreView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.text_more));
                    headerView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_2));
                    break;
                case 3:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                    for (int i = 0; i < items.size(); i++) {
                        Object childItem = items.get(i);
                        if (childItem instanceof EpisodeCommentResult.EpisodeComment) {
                            ((EpisodeCommentResult.EpisodeComment) childItem).position = item.colorIndex;
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        } else
                        if (childItem instanceof FolderDao) {
                            ((FolderDao) childItem).setColorIndex(item.colorIndex);
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        }
                    }
                    moreView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.text_more));
                    headerView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_3));
                    break;
                case 4:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                    for (int i = 0; i < items.size(); i++) {
                        Object childItem = items.get(i);
                        if (childItem instanceof EpisodeCommentResult.EpisodeComment) {
                            ((EpisodeCommentResult.EpisodeComment) childItem).position = item.colorIndex;
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        } else
                        if (childItem instanceof FolderDao) {
                            ((FolderDao) childItem).setColorIndex(item.colorIndex);
                            adapter.notifyItemChanged(i, "payload_change_text_color");
                        }
                    }
                    moreView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                    headerView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_4));
                    break;
                default:
                    throw new RuntimeException("error color index: "+item.colorIndex);
            }
        }

        /**
         * Rebuilds the nested list, updates the more label, then applies the colour scheme. That
         * step sends a second round of payload updates to the children just reset.
         */
        public void bind(SectionData item) {
            // A null item list leaves the nested list empty, with no placeholder.
            if (item.items == null) {
                items.clear();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else if (item.items.size() == 0) {
                items.clear();
                items.add(new FolderDao(item.colorIndex));
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else {
                items.clear();
                // A non-empty list must hold only EpisodeComment objects. Any other element makes
                // this cast throw ClassCastException after the old children were already cleared.
                for (Object childItem : item.items) {
                    ((EpisodeCommentResult.EpisodeComment) childItem).position = item.colorIndex;
                }
                items.addAll(item.items);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            // The label counts the items beyond the first three: a totalCount of 5 shows 2, and a
            // totalCount of 3 or less hides the label. The number comes from totalCount, not from
            // the size of items.
            if (item.totalCount > 3) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setText(ResourceStrings.getString(R.string.section_more_count, item.totalCount-3));
                // Clicks on the label go to closeClickListener as it stands at this bind.
                moreView.setOnClickListener(closeClickListener);
            } else {
                moreView.setVisibility(View.GONE);
            }
            applyColorScheme(item);
        }
    }
}
