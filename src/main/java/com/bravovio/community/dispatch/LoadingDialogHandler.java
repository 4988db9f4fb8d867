/*
 * Shows and hides one non-cancelable progress dialog fragment, looked up by
 * ProgressDialogFragment.TAG, while an action runs. onStart displays it and onFinish removes it.
 * Only AppCompatActivity contexts are handled, because the dialog needs their support fragment
 * manager; for any other context both calls do nothing.
 */
package com.bravovio.community.dispatch;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sysato.kankan.dialog.ProgressDialogFragment;
import com.bravovio.action.ActionListener;
import com.bravovio.community.R;

public class LoadingDialogHandler implements ActionListener {
    @Override
    public void onStart(Context context, Bundle args) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            // Looking the dialog up by tag reuses one already in the manager, so repeated onStart
            // calls don't add a second one.
            ProgressDialogFragment progressDialog = (ProgressDialogFragment) fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG);
            if (progressDialog == null)
                progressDialog = new ProgressDialogFragment();
            progressDialog.setMessage(R.string.community_loading_action);
            progressDialog.setCancelable(false);
            // The dialog is added only when it is not yet shown and the activity is not finishing.
            // commitAllowingStateLoss queues the add rather than running it at once and tolerates
            // a saved state. If the activity is finishing while the dialog is up, it is dismissed
            // instead.
            if (!progressDialog.isAdded() && !((AppCompatActivity) context).isFinishing()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(progressDialog, ProgressDialogFragment.TAG);
                ft.commitAllowingStateLoss();
            } else if (progressDialog.isAdded() && ((AppCompatActivity) context).isFinishing())
                progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFinish(Context context, Bundle args) {
        if (context instanceof AppCompatActivity) {
            ProgressDialogFragment progressDialog = (ProgressDialogFragment) ((AppCompatActivity) context).getSupportFragmentManager()
                    .findFragmentByTag(ProgressDialogFragment.TAG);
            // Dismissing only an added dialog means extra onFinish calls do nothing, which matters
            // because VideoInfoTask can call onFinish more than once.
            if (progressDialog != null && progressDialog.isAdded())
                progressDialog.dismissAllowingStateLoss();
        }
    }
}
