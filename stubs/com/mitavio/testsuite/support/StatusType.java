// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): a mediation's state, with the colour the suite's
// bars take for it (the home screen themes itself by the ordinal: 2 warning, 3 failed, 4 success).
package com.mitavio.testsuite.support;

import com.mitavio.testsuite.R;

public enum StatusType {
    NONE(R.color.adts_000), CHECKING(R.color.adts_000), WARNING(R.color.adts_F5A623), FAILED(R.color.adts_DF2E30),
    SUCCESS(R.color.adts_0CA050);

    public final int colorRes;

    StatusType(int colorRes) {
        this.colorRes = colorRes;
    }
}
