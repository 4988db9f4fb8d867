package callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Hands the results of WebTasks fetches to the screens registered with it: each result (or the
 * ServiceError of a failed fetch) is posted on the event bus, where the screens' @Subscribe
 * methods for its type receive it.
 */
public class ResponseCallback {

    public void onResult(Object result) {
        if (result != null) {
            EventBus.getDefault().post(result);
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

    public void attach(Object subscriber) {
        register(subscriber);
    }

    public void detach(Object subscriber) {
        unregister(subscriber);
    }
}
