/*
 * Runs a splash-screen base that, on start, makes sure write-external-storage permission is held
 * before setting the app channel from ChannelHelper into AppConfig. If the permission is missing
 * it asks through EasyPermissions with request code 1111 and the subclass's rationale. The system
 * result arrives in onRequestPermissionsResult, which hands it to EasyPermissions so the granted
 * or denied callbacks fire. Each path ends in startNextIfReady, whose flag and argument decide
 * whether the channel is set.
 */
package com.bravovio;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.auth.AppConfig;
import java.util.List;

import channel.ChannelHelper;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class SplashBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public boolean permissionGranted;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the channel when permission was not yet recorded or when the caller reports a change.
     * After a permission result, the callbacks pass false while permissionGranted is already true,
     * so they skip, and the call with true sets the channel.
     */
    public final void startNextIfReady(boolean changed) {
        if (!permissionGranted || changed) {
            AppConfig.setChannel(ChannelHelper.getInstance(getApplicationContext()).channel);
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 1111) {
            for (String perm : perms) {
                // the result of the check is not used
                "android.permission.WRITE_EXTERNAL_STORAGE".equals(perm);
            }
        }
        startNextIfReady(false);
    }

    @Override
    public final void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 1111) {
            for (String perm : perms) {
                // the result of the check is not used
                "android.permission.WRITE_EXTERNAL_STORAGE".equals(perm);
            }
        }
        startNextIfReady(false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Set before forwarding so the callbacks EasyPermissions fires below see true, and the
        // channel is set only by the call on the next line rather than two or three times.
        permissionGranted = true;
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        startNextIfReady(true);
    }

    @Override
    public final void onStart() {
        super.onStart();

        String[] MUST_PERMISSIONS = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        String[] SHOULD_PERMISSIONS = new String[]{};
        // Mandatory and optional permissions are joined into one request array; with the optional
        // list empty, it holds one entry.
        String[] perms = new String[MUST_PERMISSIONS.length + SHOULD_PERMISSIONS.length];

        System.arraycopy(MUST_PERMISSIONS, 0, perms, 0, MUST_PERMISSIONS.length);
        System.arraycopy(SHOULD_PERMISSIONS, 0, perms, MUST_PERMISSIONS.length, SHOULD_PERMISSIONS.length);

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getRationale(), 1111, perms);
        } else {
            AppConfig.setChannel(ChannelHelper.getInstance(getApplicationContext()).channel);
        }
    }

    /**
     * Supplies the explanation text EasyPermissions shows when it asks for the permissions.
     */
    public abstract String getRationale();
}
