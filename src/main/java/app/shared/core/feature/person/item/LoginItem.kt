package app.shared.core.feature.person.item

/**
 * The "log in" row of the user center, shown while logged out.
 */
class LoginItem
