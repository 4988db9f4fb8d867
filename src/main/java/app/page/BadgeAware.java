package app.page;

/**
 * A dock tab that shows the unread count the main screen gives it.
 */
public interface BadgeAware {
    void setBadgeCount(int count);
}
