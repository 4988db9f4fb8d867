/*
 * A SupportProgram that can also run as an update or delete returning an int, or as an insert
 * returning a long.
 */
package db.sqlite;

public interface SupportStatement extends SupportProgram {
    int executeUpdateDelete();

    long executeInsert();
}
