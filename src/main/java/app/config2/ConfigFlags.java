/*
 * Read-only view of a set of state flags and counters, with a nested setter interface whose
 * methods apply, reset, clear, commit or restore that state, optionally with a code, range, time
 * span, StateInfo, flag or index.
 */
package app.config2;

import app.state.StateInfo;

public interface ConfigFlags {
    boolean isAllowed();

    boolean isLoaded();

    int getCount();

    int getLevel();

    boolean isRunning();

    boolean isClosed();

    boolean isActive();

    boolean isPaused();

    /**
     * Every setter method takes the target flags object as its first argument instead of holding
     * one.
     */
    interface ConfigFlagsSetter {
        void applyState(ConfigFlags flags);

        void applyStateWithCode(ConfigFlags flags, int code);

        void applyStateWithRange(ConfigFlags flags, int from, int to);

        void applyStateWithFlags(ConfigFlags flags, int first, int second, int third);

        void applyStateAt(ConfigFlags flags, long time);

        void applyStateBetween(ConfigFlags flags, long from, long to);

        void applyStateWith(ConfigFlags flags, StateInfo other);

        void applyStateEnabled(ConfigFlags flags, boolean enabled);

        void resetState(ConfigFlags flags);

        void clearState(ConfigFlags flags);

        void commitState(ConfigFlags flags);

        void restoreState(ConfigFlags flags);

        void restoreStateAt(ConfigFlags flags, int index);
    }
}
