package page

import app.page.BadgeAware

/**
 * A dock tab that shows the count of unread messages the dock hands it.
 */
interface BadgeCountListener : BadgeAware {
    fun onMessageCountChanged(count: Int)

    override fun setBadgeCount(count: Int) = onMessageCountChanged(count)
}
