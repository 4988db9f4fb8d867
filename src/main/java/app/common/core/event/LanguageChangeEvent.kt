package app.common.core.event

/**
 * Posted on the EventBus when the user picks another language: who changed it and the new value.
 */
class LanguageChangeEvent(val source: String, val language: String)
