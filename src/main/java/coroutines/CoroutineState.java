package coroutines;

import enums.EnumEntries;
import enums.EnumEntriesFactory;

/**
 * Suspension markers; COROUTINE_SUSPENDED is the value coroutineSuspended hands out.
 */
public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final EnumEntries entries = EnumEntriesFactory.create(values());
}
