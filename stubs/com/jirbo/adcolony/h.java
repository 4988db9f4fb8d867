// Stand-in for the AdColony SDK's availability listener (com.jirbo.adcolony.h, short name as its callers use it).
package com.jirbo.adcolony;

public interface h {
    /** A zone became available (or not). */
    void a(boolean available, String zoneId);
}
