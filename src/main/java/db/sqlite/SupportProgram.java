/*
 * Binds typed values or null to indexed SQL parameters and, being Closeable, can be closed.
 */
package db.sqlite;

import java.io.Closeable;

public interface SupportProgram extends Closeable {

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);
}
