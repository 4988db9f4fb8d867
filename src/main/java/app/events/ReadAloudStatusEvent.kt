package app.events

/**
 * 朗读状态
 */
data class ReadAloudStatusEvent(val type: ReadAloudAction, val curParagraphIndex: Int = -1)
