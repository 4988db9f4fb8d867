/*
 * Contract for dispatching a state transition with its action, and for adding or removing
 * Function1 callbacks tied to a state.
 */
package store;

import state.StoreState;
import action.StoreAction;
import kotlin.jvm.functions.Function1;

public interface StoreObserver {
    void dispatch(StoreState state, StoreState newState, StoreAction action);
    void subscribe(StoreState state, Function1 callback);
    void unsubscribe(StoreState state, Function1 callback);
}
