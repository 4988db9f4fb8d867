package com.sysato.comic.apps.fragments.post

import android.os.Bundle
import app.account2.UserSession
import com.sysato.comic.apps.fragments.person.PersonCenterPostFragment

/**
 * A list of posts by the kind in its "type" argument; kind 11 (the only one given, by
 * MyPostsActivity) is the signed-in reader's own posts: one user's posts, as PersonCenterPostFragment
 * lists them.
 */
class PostListFragment : PersonCenterPostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.takeIf { it.getInt("type") == 11 }?.putString("user_id", UserSession.getInstance().userId.toString())
        super.onCreate(savedInstanceState)
    }
}
