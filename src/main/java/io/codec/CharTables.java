/*
 * Maps characters to bytes and ints to characters through lookup tables held by LoginPromptItem.
 */
package io.codec;

public abstract class CharTables {
    public static final byte charToByte(char c) {
        byte[] table = LoginPromptItem.byteTable;
        // Characters at or above '~' give byte 0 without touching the table.
        if (c < '~') {
            return table[c];
        }
        return (byte) 0;
    }

    public static final char intToChar(int value) {
        char[] table = LoginPromptItem.charTable;
        // Values of 117 or more give char 0 without touching the table.
        if (value < 117) {
            return table[value];
        }
        return (char) 0;
    }
}
