// Stand-in for the mediation SDK's error.
package com.mitavio.sdk.utils.error;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
