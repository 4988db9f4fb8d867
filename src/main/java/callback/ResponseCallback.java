package callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Hands the results of WebTasks fetches to the screens registered with it: each result (or the
 * ServiceError of a failed fetch) is posted on the event bus, where the screens' @Subscribe
 * methods for its type receive it. A callback that screens are attached to (a screen's presenter)
 * hands its results to those screens only.
 */
public class ResponseCallback {
    private EventBus attached;

    public void onResult(Object result) {
        if (result != null) {
            (attached != null ? attached : EventBus.getDefault()).post(result);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /** A subscriber with no @Subscribe method receives nothing and is not registered. */
    public void register(Object subscriber) {
        if (!isRegistered(subscriber)) {
            try {
                EventBus.getDefault().register(subscriber);
            } catch (EventBusException ignored) {
            }
        }
    }

    public void unregister(Object subscriber) {
        if (isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Attaches a screen to this callback only (its presenter); it is not put on the event bus. */
    public void attach(Object subscriber) {
        if (attached == null) {
            attached = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        }
        if (!attached.isRegistered(subscriber)) {
            try {
                attached.register(subscriber);
            } catch (EventBusException ignored) {
            }
        }
    }

    public void detach(Object subscriber) {
        if (attached != null && attached.isRegistered(subscriber)) {
            attached.unregister(subscriber);
        }
    }
}
