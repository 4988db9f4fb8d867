/*
 * Keeps listeners in a CallbackList and delivers every posted object to each of them, passing the
 * bus itself along.
 */
package event.bus;

import util.CallbackList;

public class EventBus {
    private CallbackList listeners = new CallbackList();

    public void register(EventListener eventListener) {
        this.listeners.add(eventListener);
    }

    public void post(Object obj) {
        // Delivery walks the array from begin() up to size, and end() is called after the loop to
        // close the pass.
        Object[] snapshot = this.listeners.begin();
        int count = this.listeners.size;
        for (int i = 0; i < count; i++) {
            ((EventListener) snapshot[i]).onEvent(this, obj);
        }
        this.listeners.end();
    }

    public void registerFirst(EventListener eventListener) {
        this.listeners.insert(eventListener, true);
    }

    public void clear() {
        this.listeners.clear();
    }
}
