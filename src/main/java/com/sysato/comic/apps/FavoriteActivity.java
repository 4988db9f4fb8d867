/*
 * Shows the user's favorites in a three-page pager: comic at position 0, video at 1 and book at 2,
 * each a fragment the adapter caches in its fragments collection. onCreate builds the adapter and
 * hands it the click listener and load callback, which it passes on to every page. For a logged-in
 * user, onCreate also starts a cloud favorite sync with this activity as the callback. When the
 * sync reports its counts, each page whose count is above zero is told to reload. The adapter's
 * editing and selection hooks call ComicListFragment methods on the cached page.
 */
package com.sysato.comic.apps;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.apps.fragments.ComicListFragment;
import com.sysato.comic.apps.fragments.favorite.BookFavoriteFragment;
import com.sysato.comic.apps.fragments.favorite.ComicFavoriteFragment;
import com.sysato.comic.apps.fragments.favorite.VideoFavoriteFragment;
import com.sysato.comic.logics.FavoriteSync;
import com.sysato.comic.models.UserSession;

/**
 * 我的收藏activity
 *
 */

public class FavoriteActivity extends FavoriteActivity2 implements FavoriteSync.SyncCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setTitleRes(R.string.person_favorite_text);
        super.onCreate(savedInstanceState);

        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), getApplicationContext());
        // Listener and callback are stored on the adapter before it is attached, so the first
        // getItem calls already pass them on to the pages.
        pagerAdapter.setItemClickListener(itemClickListener);
        pagerAdapter.setLoadCallback(loadCallback);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every other page alive while one is shown, so the
        // cached fragments stay in place for the sync refresh below.
        viewPager.setOffscreenPageLimit(3);

        // Sync runs only for a logged-in user. The toast appears only while a sync has not yet
        // completed, but the sync is started in either case with this activity as the callback.
        if (UserSession.isLoggedIn()) {
            if (!FavoriteSync.isSyncDone()) {
                showToastRes(this, R.string.sycn_cloud_favorite);
            }
            FavoriteSync.startSyncWithCallback(this);
        }
    }

    /**
     * Reloads each page whose synced count is above zero. For example, counts (3, 0, 1) reload the
     * comic page at 0 and the video page at 1 and leave the book page alone. A page that getItem
     * has not created yet is null and is skipped.
     */
    @Override
    public void onItemsSynced(int comicCount, int bookCount, int videoCount) {
        if (bookCount > 0) {
            // Book favorites sit at position 2 and videos at 1, matching the cases in getItem.
            Fragment fragment = pagerAdapter.fragments.get(2);
            if (fragment != null) {
                ((ComicListFragment) fragment).onRetry();
            }
        }
        if (comicCount > 0) {
            Fragment fragment = pagerAdapter.fragments.get(0);
            if (fragment != null) {
                ((ComicListFragment) fragment).onRetry();
            }
        }
        if (videoCount > 0) {
            Fragment fragment = pagerAdapter.fragments.get(1);
            if (fragment != null) {
                ((ComicListFragment) fragment).onRetry();
            }
        }
    }

    /**
     * Each hook looks up the cached page and calls into it as a ComicListFragment, so every stored
     * page must be one. A position with no page yet gives false, 0 or no action.
     */
    private static class FavoritePagerAdapter extends FavoritePagerAdapter2 {

        FavoritePagerAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        boolean isPageEditing(int position) {
            Fragment fragment = fragments.get(position);
            return fragment != null && ((ComicListFragment) fragment).isAtTop();
        }

        @Override
        void setLoadCallback(ListLoadCallback callback) {
            // Kept here and handed to each page whenever getItem returns it.
            loadCallback = callback;
        }

        @Override
        void setItemClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        void clearSelected(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                ((ComicListFragment) fragment).setLoadMoreEnabled(false);
            }
        }

        @Override
        void setPageEditing(int position, boolean isEdit) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                ((ComicListFragment) fragment).setRefreshing(isEdit);
            }
        }

        @Override
        boolean isAllSelected(int position) {
            Fragment fragment = fragments.get(position);
            return fragment != null && ((ComicListFragment) fragment).hasItems();
        }

        @Override
        int countSelected(int position) {
            Fragment fragment = fragments.get(position);
            return fragment != null ? ((ComicListFragment) fragment).getItemCount() : 0;
        }

        @Override
        void selectAll(int position, boolean isSelected) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                ComicListFragment f = (ComicListFragment) fragment;
                f.setLoadMoreEnabled(isSelected);
            }
        }

        /**
         * Returns the cached page for the position, or creates and caches it. It then passes the
         * current listener and callback and an empty argument bundle. Any position outside 0 to 2
         * falls through the switch and returns null; getCount keeps the pager inside that range.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle(1);
            switch (position) {
                case 0: {
                    ComicFavoriteFragment f = (ComicFavoriteFragment) this.fragments.get(position);
                    if (f == null) {
                        f = ComicFavoriteFragment.newInstance();
                        this.fragments.put(0, f);
                    }
                    f.setItemClickListener(clickListener);
                    f.onItemBound(loadCallback);
                    f.setArguments(args);
                    fragment = f;
                    break;
                }
                case 1: {
                    VideoFavoriteFragment f = (VideoFavoriteFragment) this.fragments.get(position);
                    if (f == null) {
                        f = VideoFavoriteFragment.newInstance();
                        this.fragments.put(1, f);
                    }
                    f.setArguments(args);
                    f.setItemClickListener(clickListener);
                    f.onItemBound(loadCallback);
                    fragment = f;
                    break;
                }
                case 2: {
                    BookFavoriteFragment f = (BookFavoriteFragment) this.fragments.get(position);
                    if (f == null) {
                        f = BookFavoriteFragment.newInstance();
                        this.fragments.put(2, f);
                    }
                    f.setArguments(args);
                    f.setItemClickListener(clickListener);
                    f.onItemBound(loadCallback);
                    fragment = f;
                    break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed page count matching the three cases in getItem.
            return 3;
        }
    }

}
