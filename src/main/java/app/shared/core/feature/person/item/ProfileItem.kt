/*
 * Fixed set of user center rows, each a singleton carrying its title string resource.
 */
package app.shared.core.feature.person.item

import media.ake.showfun.main.R

/**
 * The rows of the user center below the account.
 */
sealed class ProfileItem(val titleRes: Int) {
    object Feedback : ProfileItem(R.string.person_feedback)
    object Message : ProfileItem(R.string.person_message) {
        /**
         * Mutable flag on the shared singleton, read by ProfileBinder to show the unread dot.
         */
        var isUnread = false
    }
    object AboutUs : ProfileItem(R.string.person_about_us)
    object SwitchLanguage : ProfileItem(R.string.person_switch_language)
    object ShareLink : ProfileItem(R.string.person_share_link)
    object Logout : ProfileItem(R.string.person_logout)
}
