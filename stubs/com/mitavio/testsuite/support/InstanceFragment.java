// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): a network's ad instances tab, one line each.
package com.mitavio.testsuite.support;

import android.text.TextUtils;

public class InstanceFragment extends StatusFragment {
    @Override
    CharSequence text(MediationInfo info) {
        return TextUtils.join("\n", info.instances);
    }
}
