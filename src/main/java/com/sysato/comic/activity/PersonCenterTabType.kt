/*
 * Defines five person-center tabs, each pairing an id from 1 to 5 with its title string resource.
 */
package com.sysato.comic.activity

import androidx.annotation.StringRes
import com.sysato.comic.mine.R

enum class PersonCenterTabType(val id:Int,@StringRes val titleId:Int) {
    TYPE_TREND(1,R.string.mine_person_center_tab_trend),
    TYPE_RECENTLY(2,R.string.mine_person_center_tab_watched_recently),
    TYPE_WATCHED(3,R.string.mine_person_center_tab_watched),
    TYPE_POST(4,R.string.mine_person_center_tab_post),
    TYPE_MEDAL(5,R.string.mine_person_center_tab_medal)
}
