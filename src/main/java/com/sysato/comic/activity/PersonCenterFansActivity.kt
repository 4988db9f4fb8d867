package com.sysato.comic.activity

import com.sysato.comic.mine.R

/**
 * One user's fans (route manga://app/person/center/fans, from the person centre's fans count):
 * the follow page's list of type 1.
 */
class PersonCenterFansActivity : PersonCenterFollowActivity() {
    override val listType = 1
    override val titleId = R.string.mine_fans_title
}
