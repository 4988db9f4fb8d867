/*
 * Adds nothing to EventSource.Listener, so subclasses implement all of its abstract methods.
 */
package app.listener;

import app.events.EventSource;

public abstract class AbstractPlaybackListener implements EventSource.Listener {
}
