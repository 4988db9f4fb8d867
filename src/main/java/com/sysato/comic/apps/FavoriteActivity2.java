/*
 * Builds a back button, a title and a tabbed pager whose tab strip is bound to the pager, and
 * shows an empty note for whichever page is current. Subclasses supply the adapter and set the
 * title resource before this onCreate runs. Tapped rows pass their ComicDetail tag to openDetail.
 * The empty note is checked again both when the page changes and, posted to the pager, after a
 * list loads, so both paths read the same fragment map of the adapter.
 */
package com.sysato.comic.apps;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sysato.comic.R;
import com.sysato.comic.models.ComicDetailResult;

import java.util.ArrayList;

/**
 * The older favorites and history pages' base (FavoriteActivity, HistoryActivity): a title, the
 * comic, video and book tabs, one list page each; a row tapped opens its work.
 */
public class FavoriteActivity2 extends BaseActivity {

    /** A page's list as loaded. */
    public interface ListLoadCallback {
        void onLoaded(ArrayList list);
    }

    protected ViewPager viewPager;
    protected FavoritePagerAdapter2 pagerAdapter;
    private int titleRes;

    /**
     * Rows whose tag is not a ComicDetail, including a null tag, are ignored.
     */
    protected View.OnClickListener itemClickListener = v -> {
        if (v.getTag() instanceof ComicDetailResult.ComicDetail) {
            openDetail((ComicDetailResult.ComicDetail) v.getTag(), null);
        }
    };

    /** A list loaded: the empty note follows the page shown, once its list holds what was loaded. */
    protected ListLoadCallback loadCallback = list -> viewPager.post(this::showEmptyNote);

    /**
     * Only read in onCreate, so a call after super.onCreate leaves the title unchanged.
     */
    protected void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    protected void showToastRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_pages);
        // A zero resource means no title was set, and the layout's own text stays.
        if (titleRes != 0) ((TextView) findViewById(R.id.pages_title)).setText(titleRes);
        findViewById(R.id.pages_back).setOnClickListener(v -> finish());
        viewPager = findViewById(R.id.pages_pager);
        ((TabLayout) findViewById(R.id.pages_tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showEmptyNote();
            }
        });
    }

    /** Shows the empty note while the page shown lists nothing. */
    private void showEmptyNote() {
        // Before an adapter is set, while the current position has no fragment stored, or before
        // that fragment's view exists, the note is hidden.
        Fragment page = pagerAdapter == null ? null : pagerAdapter.fragments.get(viewPager.getCurrentItem());
        View list = page == null ? null : page.getView();
        // A list with no adapter, or a root view that is not a RecyclerView, counts as not empty.
        boolean empty = list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null
                && ((RecyclerView) list).getAdapter().getItemCount() == 0;
        findViewById(R.id.pages_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** The pages (0 comic, 1 video, 2 book), kept by position; the subclasses answer for their fragments. */
    abstract static class FavoritePagerAdapter2 extends FragmentPagerAdapter {
        /**
         * showEmptyNote looks up the current page here by position, so a page missing from this
         * map never shows the empty note.
         */
        final SparseArray<Fragment> fragments = new SparseArray<>();
        View.OnClickListener clickListener;
        ListLoadCallback loadCallback;
        private final Context context;

        FavoritePagerAdapter2(FragmentManager fm, Context context) {
            // Only the fragment on screen is moved to the resumed state; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
        }

        abstract boolean isPageEditing(int position);

        abstract void setLoadCallback(ListLoadCallback callback);

        abstract void setItemClickListener(View.OnClickListener listener);

        abstract void clearSelected(int position);

        abstract void setPageEditing(int position, boolean isEdit);

        abstract boolean isAllSelected(int position);

        abstract int countSelected(int position);

        abstract void selectAll(int position, boolean isSelected);

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab titles array needs an entry for every page position, 0 to 2.
            return context.getResources().getStringArray(R.array.pages_tabs)[position];
        }
    }
}
