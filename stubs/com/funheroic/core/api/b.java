// Stand-in for the MobPower SDK's ad error (com.funheroic.core.api.b, short name as its callers use it).
package com.funheroic.core.api;

public class b {
    private final String message;

    public b(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String b() {
        return message;
    }
}
