// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): the home list's search, which keeps the
// networks whose name holds the typed text.
package com.mitavio.testsuite.support;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchData {
    private final HomeFragment list;

    public SearchData(HomeFragment list) {
        this.list = list;
    }

    public class SearchDataFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            List<MediationInfo> found = new ArrayList<>();
            String query = text.toString().toLowerCase(Locale.ROOT);
            for (MediationInfo info : new ArrayList<>(MediationManager.getMediations())) {
                if (info.name.toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(info);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            list.show((List<MediationInfo>) results.values);
        }
    }
}
