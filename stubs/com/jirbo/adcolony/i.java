// Stand-in for the AdColony SDK's ad listener (com.jirbo.adcolony.i, short name as its callers use it).
package com.jirbo.adcolony;

public interface i {
    /** The showing has ended (shown, skipped or not shown). */
    void a(g ad);

    /** The ad has started. */
    void b(g ad);
}
