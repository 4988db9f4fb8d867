/*
 * Binds a titled recommendation section whose items show in a nested grid. Each bind chooses a
 * one-, two- or three-column layout from the section's listNum, builds a fresh RecommendAdapter
 * with a matching spacing decoration, and fills it from the section's cartoon array. A full bind
 * also sets up the change arrow; for sections that take turns, tapping it forwards the tap to the
 * listener, spins the arrow and reports analytics. A payload bind refreshes the contents but
 * leaves the arrow as it was. A "more" link, when present, opens through the navigator and is
 * reported.
 */
package app.home2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.home.R;

import java.util.Arrays;
import java.util.List;

import app.analytics.ShareTrackerHub;
import app.home.MangaNavigator;
import app.home.model.HomeListResult;
import app.settings.UserSettings;
import com.drakeet.multitype.ItemViewBinder;
import app.comic.util2.SpmReporter;

public class RecommendSectionAdapter extends ItemViewBinder {
    /**
     * May be null; the arrow's click handler checks for that before forwarding.
     */
    private OnSectionClickListener clickListener;
    private int categoryId;

    public RecommendSectionAdapter(int categoryId, OnSectionClickListener clickListener) {
        this.categoryId = categoryId;
        this.clickListener = clickListener;
    }

    /**
     * Receives the arrow layout view, whose tag holds the section data.
     */
    public interface OnSectionClickListener {
        void onSectionClick(View view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        bindSection((SectionViewHolder) holder, (HomeListResult.HomeListData) data);
    }

    public void bindSection(SectionViewHolder holder, HomeListResult.HomeListData data) {
        // true means the arrow's visibility and click handler are set up as well.
        holder.bindData(data, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data, List payloads) {
        bindSectionWithPayloads((SectionViewHolder) holder, (HomeListResult.HomeListData) data, payloads);
    }

    public void bindSectionWithPayloads(SectionViewHolder holder, HomeListResult.HomeListData data, List payloads) {
        // Non-empty payloads mean a content-only refresh, so bindData is called with refreshArrow
        // false.
        if (payloads.size() > 0) {
            holder.bindData(data, false);
        } else {
            super.onBindViewHolder(holder, data, payloads);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView moreView;
        private RecyclerView sectionRecyclerView;
        private LinearLayout arrowLayout;
        private RecommendAdapter sectionAdapter;
        private ImageView arrowImage;

        public SectionViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.j);
            titleView = (TextView) itemView.findViewById(R.id.j);
            moreView = (TextView) itemView.findViewById(R.id.l);
            sectionRecyclerView = (RecyclerView) itemView.findViewById(R.id.H);
            arrowLayout = (LinearLayout) itemView.findViewById(R.id.a);
            arrowImage = (ImageView) itemView.findViewById(R.id.I);
        }

        public void bindData(HomeListResult.HomeListData data, boolean refreshArrow) {
            // Returns without touching any view, so the holder keeps whatever it showed before.
            if (data == null || data.cartoonData == null) {
                return;
            }
            titleView.setText(data.title);

            GridLayoutManager layoutManager;
            RecyclerView.ItemDecoration itemDecoration;
            // listNum 1 gives one column and 2 gives two; any other value, including 0 or 4, falls
            // through to three.
            if (data.listNum == 1) {
                // The nested adapter gets the column count, the page's category and the section's
                // own id.
                sectionAdapter = new RecommendAdapter(1, categoryId, data.categoryId);
                layoutManager = new GridLayoutManager(itemView.getContext(), 1);
                itemDecoration = new SingleItemSpacingDecoration(itemView.getContext());
            } else if (data.listNum == 2) {
                sectionAdapter = new RecommendAdapter(2, categoryId, data.categoryId);
                layoutManager = new GridLayoutManager(itemView.getContext(), 2);
                itemDecoration = new TwoColumnSpacingDecoration(itemView.getContext());
            } else {
                sectionAdapter = new RecommendAdapter(3, categoryId, data.categoryId);
                layoutManager = new GridLayoutManager(itemView.getContext(), 3);
                itemDecoration = new ThreeColumnSpacingDecoration(itemView.getContext());
            }

            sectionRecyclerView.setLayoutManager(layoutManager);
            // A new adapter and layout manager are set on every bind, replacing those from the
            // previous bind.
            sectionRecyclerView.setAdapter(sectionAdapter);

            // Drops the decoration added by an earlier bind so spacing does not accumulate across
            // rebinds.
            final int itemDecorationCount = sectionRecyclerView.getItemDecorationCount();
            if (itemDecorationCount > 0) {
                for (int i = 0; i < itemDecorationCount; i++) {
                    sectionRecyclerView.removeItemDecorationAt(i);
                }
            }
            sectionRecyclerView.addItemDecoration(itemDecoration);
            // Arrays.asList wraps the cartoon array as a fixed-size list backed by that array.
            sectionAdapter.setItems(Arrays.asList(data.cartoonData));
            sectionAdapter.notifyDataSetChanged();
            if (refreshArrow) {
                // Only sections that take turns show the change arrow; the others hide it.
                if (data.isTakeTurns()) {
                    arrowLayout.setVisibility(View.VISIBLE);
                    // The tag lets the listener identify which section's arrow was tapped.
                    arrowLayout.setTag(data);
                    arrowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onSectionClick(view);
                            }
                            // Every tap animates from 0 to -180 degrees, so a repeated tap
                            // restarts from 0 rather than continuing to turn.
                            ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowImage, "rotation", 0f, -180);
                            rotation.setInterpolator(new LinearInterpolator());
                            rotation.setDuration(500);
                            rotation.start();
                            ShareTrackerHub.trackHomeSectionContentChange(itemView.getContext(), categoryId, data.categoryId);
                            Bundle params = new Bundle();
                            params.putInt("category_id", categoryId);
                            params.putInt("section_id", data.categoryId);
                            params.putInt("gender", UserSettings.getUserGender(itemView.getContext()));
                            SpmReporter.reportClick("home_recommend.change.0", params);

                        }
                    });
                } else {
                    arrowLayout.setVisibility(View.GONE);
                }
            }

            // A null or empty link hides "more" entirely.
            if (TextUtils.isEmpty(data.moreLink)) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
                moreView.setTag(data);
                moreView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            HomeListResult.HomeListData data = (HomeListResult.HomeListData) v.getTag();

            // The tap opens and reports only inside a BaseDialogActivity; elsewhere it does
            // nothing.
            if (itemView.getContext() instanceof BaseDialogActivity) {
                MangaNavigator.openUrlWithSpmid(itemView.getContext(), data.moreLink, SpmReporter.buildMainSpm("home_recommend.more.0"));
                Bundle params = new Bundle();
                params.putInt("category_id", categoryId);
                params.putInt("section_id", data.categoryId);
                params.putInt("gender", UserSettings.getUserGender(itemView.getContext()));
                SpmReporter.reportClick("home_recommend.more.0", params);
            }
        }
    }

    @Override
    public SectionViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home2_section, parent, false);
        return new SectionViewHolder(view);
    }

    private class SingleItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int bottomSpacing;

        private SingleItemSpacingDecoration(Context context) {
            // A single column needs only bottom spacing, with no horizontal offsets.
            this.bottomSpacing = (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.h);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 0;
            outRect.bottom = bottomSpacing;
            outRect.left = 0;
            outRect.right = 0;
        }
    }

    private class TwoColumnSpacingDecoration extends RecyclerView.ItemDecoration {
        private int bottomSpacing;
        private int columnSpacing;

        private TwoColumnSpacingDecoration(Context context) {
            this.bottomSpacing = (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.h);
            this.columnSpacing = (int) context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.g);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Even positions are the left column. For example, with a spacing of 12 the left cell
            // gets right 6 and the right cell gets left 6, so the gap between them is 12.
            int position = parent.getChildAdapterPosition(view);
            outRect.top = 0;
            outRect.bottom = bottomSpacing;
            if (position % 2 == 0) {
                outRect.left = 0;
                outRect.right = columnSpacing / 2;
            } else {
                outRect.left = columnSpacing / 2;
                outRect.right = 0;
            }
        }
    }

    private class ThreeColumnSpacingDecoration extends RecyclerView.ItemDecoration {
        private int columnSpacing;
        private int bottomSpacing;

        private ThreeColumnSpacingDecoration(Context context) {
            this.bottomSpacing = (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.h);
            this.columnSpacing = (int) context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.g);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            outRect.top = 0;
            outRect.bottom = bottomSpacing;
            // With a spacing of 12, column 0 gets (0, 8), column 1 gets (4, 4) and column 2 gets
            // (8, 0). Each cell gives up 8 px, so the widths stay equal and each gap is 12.
            int columnPosition = position % 3;
            if (columnPosition == 0) {
                outRect.left = 0;
                outRect.right = columnSpacing * 2 / 3;
            } else if (columnPosition == 1) {
                outRect.left = columnSpacing / 3;
                outRect.right = columnSpacing / 3;
            } else {
                outRect.left = columnSpacing * 2 / 3;
                outRect.right = 0;
            }
        }
    }
}
