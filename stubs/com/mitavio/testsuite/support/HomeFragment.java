// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): the home list, a row per mediated network with
// its state; a row opens the network's detail screen.
package com.mitavio.testsuite.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitavio.testsuite.activities.TsDetailActivity;

import java.util.List;

public class HomeFragment extends Fragment {
    public SearchData searchData;
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        searchData = new SearchData(this);
        show(MediationManager.getMediations());
        return rows;
    }

    void show(List<MediationInfo> mediations) {
        rows.removeAllViews();
        for (MediationInfo info : mediations) {
            TextView row = new TextView(rows.getContext());
            row.setText(info.name + " - " + info.status);
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(v -> startActivity(new Intent(v.getContext(), TsDetailActivity.class)
                    .putExtra("mediation_id", info.id)));
            rows.addView(row);
        }
    }
}
