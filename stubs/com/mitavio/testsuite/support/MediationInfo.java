// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): one mediated network, its state, its test ids
// and its ad instances.
package com.mitavio.testsuite.support;

import java.util.ArrayList;
import java.util.List;

import widget.TestIdInfo;

public class MediationInfo {
    public final int id;
    public final String name;
    public StatusType status = StatusType.NONE;
    public final List<TestIdInfo> testIds = new ArrayList<>();
    public final List<String> instances = new ArrayList<>();

    public MediationInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isFailed() {
        return status == StatusType.FAILED;
    }
}
