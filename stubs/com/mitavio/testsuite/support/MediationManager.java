// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite): the networks the SDK mediates and their states.
// The SDK stand-in (stubs/com/mitavio/sdk) mediates itself alone: it succeeds once OmAds was initialised, and its
// instances are the ad types that init preloads.
// The report upload is a plain stand-in of the SDK's report server (an ad mediation service, not rebuilt here): it
// sends nothing and always tells the screen the upload failed.
package com.mitavio.testsuite.support;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mitavio.sdk.OmAds;

import java.util.ArrayList;
import java.util.List;

import widget.ThemeListener;

public final class MediationManager {
    private static Application application;
    private static final List<MediationInfo> mediations = new ArrayList<>();

    private MediationManager() {
    }

    public static void init(Application app) {
        application = app;
        mediations.clear();
        MediationInfo sdk = new MediationInfo(0, "OmAds");
        sdk.status = OmAds.configuration == null ? StatusType.FAILED : StatusType.SUCCESS;
        for (OmAds.AD_TYPE type : OmAds.AD_TYPE.values()) {
            if (OmAds.configuration != null && OmAds.configuration.preloads(type)) {
                sdk.instances.add(type.name());
            }
        }
        mediations.add(sdk);
    }

    public static List<MediationInfo> getMediations() {
        return mediations;
    }

    public static MediationInfo getMediationInfo(int id) {
        for (MediationInfo info : mediations) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    /** Tells the screen the worst state among the networks, on the main thread. */
    public static void reportStatus(ThemeListener listener) {
        StatusType worst = StatusType.SUCCESS;
        for (MediationInfo info : mediations) {
            if (info.status == StatusType.FAILED || info.status == StatusType.WARNING && worst != StatusType.FAILED) {
                worst = info.status;
            }
        }
        StatusType status = worst;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStatusChanged(status));
    }

    /** The SDK's report server can't be had here (plain stand-in, see the top): the upload fails. */
    public static void uploadReport() {
        new Handler(Looper.getMainLooper()).post(() -> showToast(com.mitavio.testsuite.R.string.adts_upload_failed));
    }

    public static void showToast(int message) {
        if (application != null) {
            Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void release() {
        mediations.clear();
    }
}
