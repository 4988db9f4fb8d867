package app.common.core.event

/**
 * Posted on the EventBus when the user picks another language.
 */
class LanguageChangeEvent
