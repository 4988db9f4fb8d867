/*
 * Shows a titled post-list page by placing a PostListFragment into fl_container and attaching a
 * lifecycle PageObserver. The fragment gets one int argument under the key "type".
 */
package com.sysato.comic.community.mypost

import android.os.Bundle
import com.sysato.comic.R
import com.sysato.comic.activity.PageBaseActivity
import com.sysato.comic.apps.fragments.post.PostListFragment
import com.sysato.comic.page.lifecycle.PageObserver

/**
 * 圈子中我的帖子界面
 */
class MyPostsActivity : PageBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPageTitle(R.string.community_my_post_title)
        setContentView(R.layout.activity_my_posts)
        val list = PostListFragment()
        list.arguments =  Bundle(1).apply { putInt("type", 11) }
        // replace removes any fragment already in fl_container, so the container holds only this
        // list.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, list).commit()
        val observer =
            PageObserver(this, "57")
        this.lifecycle.addObserver(observer)
    }

    companion object
}
