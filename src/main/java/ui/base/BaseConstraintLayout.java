/*
 * Abstract ConstraintLayout base implementing H_2, with a class-wide dirty flag that starts false.
 */
package ui.base;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.H_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements H_2 {
    public static boolean dirty = false;
    protected BaseConstraintLayout() {
        super(null);
    }
}
