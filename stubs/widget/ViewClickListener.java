// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the search field's close button: clears the text and gives the toolbar back.
package widget;

import android.view.View;

import com.mitavio.testsuite.views.SearchView;

public class ViewClickListener implements View.OnClickListener {
    private final SearchView searchView;

    public ViewClickListener(SearchView searchView, int which) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View view) {
        searchView.searchEditText.setText("");
        searchView.setVisibility(View.GONE);
        ((SearchActionAdapter) searchView.actionListener).owner.toolbar.setVisibility(View.VISIBLE);
    }
}
