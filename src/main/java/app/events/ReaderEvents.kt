package app.events

/** The reader's colours changed: open pages restyle their rows. */
class ChangeColorEvent

/** A like of the shown chapter went through: its episode row shows the new count. */
class LikeSuccessEvent

/** The clock in the reader's footer moves on a minute. */
class UpdateSystemTimeEvent

/** The chapter title the reader's footer shows. */
class UpdateSecondaryTitleEvent(val title: String?)
