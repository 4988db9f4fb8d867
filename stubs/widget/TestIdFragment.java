// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// a network's test id tab (the SDK stand-in's network has no test ids, so it is never shown).
package widget;

import androidx.fragment.app.Fragment;

public class TestIdFragment extends Fragment {
}
