/*
 * Supplies SQL text plus a bindTo step that pushes its arguments into a SupportProgram.
 */
package db.sqlite;

public interface SupportQuery {

    void bindTo(SupportProgram program);

    String getSql();
}
