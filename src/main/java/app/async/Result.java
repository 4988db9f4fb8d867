/*
 * Read-only view of a value along with its cancel, resume and select clauses.
 */
package app.async;

import app.select.SelectClause;

public interface Result {
    SelectClause getCancelClause();

    SelectClause getResumeClause();

    SelectClause getSelectClause();

    Object getValue();
}
