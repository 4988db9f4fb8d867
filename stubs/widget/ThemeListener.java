// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// a screen that takes the colours of the mediations' state.
package widget;

import com.mitavio.testsuite.support.StatusType;

public interface ThemeListener {
    void onStatusChanged(StatusType status);
}
