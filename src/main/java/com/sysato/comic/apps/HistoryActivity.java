/*
 * Shows browsing history in the same three-page pager layout as favorites: comic at 0, video at 1
 * and book at 2. The adapter creates and caches one history fragment per page and gives each an
 * argument bundle with history_adapter_type_tag set to 1. Activity results are forwarded to the
 * page currently shown before the parent handles them. Editing and selection hooks act on the
 * cached page as a ComicListFragment, as in the favorites adapter, while the click listener and
 * load callback are ignored.
 */
package com.sysato.comic.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.apps.fragments.ComicListFragment;
import com.sysato.comic.apps.fragments.history.BookHistoryFragment;
import com.sysato.comic.apps.fragments.history.ComicHistoryFragment;
import com.sysato.comic.apps.fragments.history.VideoHistoryFragment;

/**
 * 浏览历史activity
 * 
 */
public class HistoryActivity extends FavoriteActivity2 {
	@Override public void onCreate(Bundle savedInstanceState) {
		setTitleRes(R.string.person_history_text);
		super.onCreate(savedInstanceState);
		
		pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        // Unlike the favorites screen, no listener, callback or offscreen page limit is set, so
        // the pager keeps its default limit.
        viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Only the page at the current pager position gets the result. A null fragments collection, or
	 * a page that was never created, skips the forwarding, and super still runs afterwards.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pagerAdapter.fragments != null) {
			int position = viewPager.getCurrentItem();
			Fragment f = pagerAdapter.fragments.get(position);
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private static class HistoryPagerAdapter extends FavoritePagerAdapter2 {

		HistoryPagerAdapter(FragmentManager fm, Context context) {
			super(fm, context);
		}
		
		@Override
		boolean isPageEditing(int position) {
			Fragment fragment = fragments.get(position);
			return fragment != null && ((ComicListFragment) fragment).isAtTop();
		}

		/**
		 * This method and setItemClickListener below ignore their argument, so history pages get
		 * neither a load callback nor a click listener from the adapter.
		 */
		@Override
		void setLoadCallback(ListLoadCallback callback) {

		}

		@Override
		void setItemClickListener(View.OnClickListener listener) {

		}

		/**
		 * Each hook from here on returns false or 0, or does nothing, for a position whose page
		 * has not been created yet.
		 */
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
		 * Reuses or creates the page and gives it a fresh bundle holding only
		 * history_adapter_type_tag = 1, the same value for all three pages. Positions outside 0 to
		 * 2 return null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args = new Bundle(1);
			switch (position) {
			case 0: {
				ComicHistoryFragment f = (ComicHistoryFragment) this.fragments.get(position);
				if (f == null) {
					f = ComicHistoryFragment.newInstance();
					this.fragments.put(0, f);
				}
				args.putInt("history_adapter_type_tag", 1);
				f.setArguments(args);
				fragment = f;
				break;
			}
			case 1: {
				VideoHistoryFragment f = (VideoHistoryFragment) this.fragments.get(position);
				if (f == null) {
					f = VideoHistoryFragment.newInstance();
					this.fragments.put(1, f);
				}
				args.putInt("history_adapter_type_tag", 1);
				f.setArguments(args);
				fragment = f;
				break;
			}
			case 2: {
				BookHistoryFragment f = (BookHistoryFragment) this.fragments.get(position);
				if (f == null) {
					f = BookHistoryFragment.newInstance();
					this.fragments.put(2, f);
				}
				args.putInt("history_adapter_type_tag", 1);
				f.setArguments(args);
				fragment = f;
				break;
			}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Three pages, one per case in getItem.
			return 3;
		}
	}
}
