package mine.recommend

/**
 * The English membership row (LoginPromptDelegate).
 */
class LoginPromptItem
