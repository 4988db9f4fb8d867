/*
 * Reacts to a button press in a permission rationale dialog. The constructors resolve the host
 * that asked: a support dialog uses its parent fragment when it has one and otherwise its
 * activity, while a framework dialog always uses its activity. The positive button asks
 * EasyPermissions for the permissions again and stores 2 under each permission's name in
 * AppPreferences. Any other button reports the whole permission list as denied to the optional
 * callback.
 */
package com.sysato.comic.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sysato.comic.logics.AppPreferences;

import java.util.Arrays;

/**
 * Handle clicks on the positive and negative buttons for a dialog.
 */
class PermissionDialogListener implements DialogInterface.OnClickListener {

    /**
     * Holds either an Activity or a support Fragment; onClick casts it back to one of these two
     * types.
     */
    private Object host;
    private RationaleDialogArgs request;
    private EasyPermissions.PermissionCallbacks callback;

    PermissionDialogListener(RationaleSupportDialogFragment support, RationaleDialogArgs request,
            EasyPermissions.PermissionCallbacks callback) {
        this.host = support.getParentFragment() != null ? support.getParentFragment() : support.getActivity();
        this.request = request;
        this.callback = callback;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    PermissionDialogListener(RationaleDialogFragment support, RationaleDialogArgs request,
            EasyPermissions.PermissionCallbacks callback) {
        this.host = support.getActivity();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            EasyPermissions.requestPermissions(host, request.permissions, request.requestCode);
            // The context is resolved per permission; a fragment host that is no longer attached
            // gives null, and that write is skipped.
            for (String permission : request.permissions) {
                Context context;
                if (host instanceof Activity) {
                    context = ((Activity) host).getApplicationContext();
                } else {
                    context = ((Fragment) host).getContext();
                }
                if (context != null) {
                    if (AppPreferences.getIntPreference(context, permission) != 2) {
                        AppPreferences.setIntPreference(context, permission, 2);
                    }
                }
            }
        } else {
            // The negative button and any other non-positive button both count as a denial.
            notifyDenied();
        }
    }

    /**
     * With no callback the denial is dropped silently.
     */
    private void notifyDenied() {
        if (callback != null) {
            callback.onPermissionsDenied(request.requestCode, Arrays.asList(request.permissions));
        }
    }
}
