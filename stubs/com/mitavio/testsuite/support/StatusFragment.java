// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): a network's state tab (a text of the network
// that the arguments' mediation_id names).
package com.mitavio.testsuite.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class StatusFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MediationInfo info = MediationManager.getMediationInfo(requireArguments().getInt("mediation_id", -1));
        TextView status = new TextView(inflater.getContext());
        status.setPadding(32, 32, 32, 32);
        if (info != null) {
            status.setText(text(info));
        }
        return status;
    }

    CharSequence text(MediationInfo info) {
        return info.name + ": " + info.status;
    }
}
