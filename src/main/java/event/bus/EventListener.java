/*
 * Callback receiving each object posted on an EventBus, together with that bus.
 */
package event.bus;

public interface EventListener {
    void onEvent(EventBus eventBus, Object obj);
}
