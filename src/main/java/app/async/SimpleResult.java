/*
 * Immutable holder that hands back a value and three select clauses exactly as they were passed to
 * the constructor. It does no work of its own.
 */
package app.async;

import app.select.SelectClause;

public final class SimpleResult implements Selector {
    private final SelectClause cancelClause;
    private final SelectClause resumeClause;
    private final SelectClause selectClause;
    private final Object value;

    /**
     * Parameter order is cancel, select, resume, unlike the field order; swapping the last two
     * arguments would silently make getSelectClause and getResumeClause return each other's
     * clause.
     */
    public SimpleResult(Object value, SelectClause cancelClause, SelectClause selectClause, SelectClause resumeClause) {
        this.value = value;
        this.cancelClause = cancelClause;
        this.selectClause = selectClause;
        this.resumeClause = resumeClause;
    }

    @Override
    public SelectClause getCancelClause() {
        return this.cancelClause;
    }

    @Override
    public SelectClause getResumeClause() {
        return this.resumeClause;
    }

    @Override
    public SelectClause getSelectClause() {
        return this.selectClause;
    }

    @Override
    public Object getValue() {
        return this.value;
    }
}
