/*
 * Compares a supplied hash string with an expected one, returning 1 on a case-insensitive match
 * after trimming and 3 otherwise; Factory creates instances.
 */
package app.util3;

import java.io.File;

public class HashVerifier implements HashChecker {

    static class Factory implements HashChecker.Factory {
        @Override
        public HashChecker create() {
            return new HashVerifier();
        }
    }

    @Override
    public int matchHash(String str, File file, String str2, String str3) {
        // A null hash becomes empty so trim cannot throw.
        if (str2 == null) {
            str2 = "";
        }
        return str2.trim().equalsIgnoreCase(str3) ? 1 : 3;
    }
}
