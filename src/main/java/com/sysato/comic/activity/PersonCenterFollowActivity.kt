package com.sysato.comic.activity

import android.os.Bundle
import app.activity.BaseToolbarActivity
import app.args.ActivityExtras
import com.sysato.comic.mine.R
import person.center.PersonFollowFragment

/**
 * The users one user follows (route manga://app/person/center/follow, from the person centre's
 * follow count): PersonFollowFragment's list of listType under a toolbar titled titleId.
 */
open class PersonCenterFollowActivity : BaseToolbarActivity() {
    protected open val listType = 0
    protected open val titleId = R.string.mine_follows_title

    override fun onCreate(savedInstanceState: Bundle?) {
        setTitleRes(titleId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.person_follow_activity)
        if (savedInstanceState == null) {
            val userId = ActivityExtras.getIntExtra(this, null, "user_id", 0)
            supportFragmentManager.beginTransaction()
                .replace(R.id.person_follow_content, PersonFollowFragment.newInstance(userId, listType))
                .commit()
        }
    }
}
