package app.common.core.notice

/**
 * The user's unread messages, for the dot on the home's avatar.
 */
data class MessageSummary(val unreadCount: Int)
