package com.sysato.comic.community.feed

import androidx.fragment.app.Fragment
import app.community.feed.RecommendFeedFragment
import community.forum.ForumSpecialPostsFragment

/**
 * The older community screen's two feed pages: the followed users' posts (attention) or the
 * recommend feed, the pages the community tab shows under the same names.
 */
object FeedFragments {
    @JvmStatic
    fun create(attention: Boolean): Fragment =
        if (attention) ForumSpecialPostsFragment.create() else RecommendFeedFragment.newInstance(1)
}
