/*
 * Registers person-center and settings routes on an app.router Router, each target named by a
 * class-name string. PersonCenterActivity is reached through three entries. One is the fixed manga
 * app /person/center path. The other two are truecolor.manga personCenter patterns whose braced
 * segments name variable parts.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_24365e0f8fd5cc0105486d63924dfa4d : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/person/center","com.sysato.comic.activity.PersonCenterActivity", false)
        // The pattern with one placeholder takes only {user_id}. The next entry adds {position} as
        // a second segment.
        store.register("truecolor.manga","personCenter","/{user_id}","com.sysato.comic.activity.PersonCenterActivity", false)
        store.register("truecolor.manga","personCenter","/{user_id}/{position}","com.sysato.comic.activity.PersonCenterActivity", false)
        // The fans, follow, watched, level and blacklist entries each extend /person/center with
        // one literal segment and point at a separate class.
        store.register("manga","app","/person/center/fans","com.sysato.comic.activity.PersonCenterFansActivity", false)
        store.register("manga","app","/person/center/follow","com.sysato.comic.activity.PersonCenterFollowActivity", false)
        store.register("manga","app","/person/center/watched","com.sysato.comic.activity.PersonCenterWatchedChildActivity", false)
        store.register("manga","app","/person/center/level","com.sysato.comic.person.PersonLevelActivity", false)
        store.register("manga","app","/mine","com.sysato.comic.fragment.MineFragment", false)
        store.register("manga","app","/person/center/blacklist","com.sysato.comic.person.blocklist.PersonCenterBlacklistActivity", false)
        store.register("manga","app","/information","com.sysato.comic.apps.InformationActivity", false)
        // /person/center/edit/nickname and /person/center/edit are separate path strings mapped to
        // different classes.
        store.register("manga","app","/person/center/edit/nickname","com.sysato.comic.apps.PersonEditNameActivity", false)
        store.register("manga","app","/person/center/edit","com.sysato.comic.apps.PersonUserSettingActivity", false)
        // The settings account binding path and plain /settings likewise target different classes.
        store.register("manga","app","/settings/account/bind","com.sysato.comic.apps.SettingOtherAccountLoginActivity", false)
        store.register("manga","app","/settings","com.sysato.comic.apps.SettingsActivity", false)   }
}
