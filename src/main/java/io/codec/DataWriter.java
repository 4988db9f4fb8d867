/*
 * Output sink that takes single chars, longs, raw text and string values.
 */
package io.codec;

public interface DataWriter {
    public void writeChar(char c);

    public void writeLong(long value);

    public void writeRaw(String text);

    public void writeString(String text);
}
