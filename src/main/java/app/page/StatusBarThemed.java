package app.page;

/**
 * A dock tab that tells the main screen whether the status bar over it takes dark text.
 */
public interface StatusBarThemed {
    boolean isDarkStatusBar();
}
