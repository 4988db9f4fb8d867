// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the search field's owner, the home screen.
package widget;

import com.mitavio.testsuite.activities.TsHomeActivity;
import com.mitavio.testsuite.views.SearchView;

public class SearchActionAdapter implements SearchView.OnActionListener {
    public final TsHomeActivity owner;

    public SearchActionAdapter(TsHomeActivity owner) {
        this.owner = owner;
    }
}
