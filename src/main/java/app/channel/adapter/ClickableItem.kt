package app.channel.adapter

/**
 * The folder picker's first entry, bound by ClickableItemAdapter: no folder at all.
 */
class ClickableItem
