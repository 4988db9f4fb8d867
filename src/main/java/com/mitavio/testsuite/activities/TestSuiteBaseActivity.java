/*
 * Base activity shared by the test-suite screens: clicks on the upload button hand
 * MediationManager.uploadReport to TaskExecutor.executor instead of running it inline, and status
 * changes are ignored unless a subclass overrides onStatusChanged.
 */
package com.mitavio.testsuite.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.support.MediationManager;
import com.mitavio.testsuite.support.StatusType;

import widget.ClickHandler;
import widget.ReportHolder;
import widget.TaskExecutor;
import widget.ThemeListener;

public class TestSuiteBaseActivity extends AppCompatActivity implements ThemeListener, View.OnClickListener, ClickHandler {

    public ReportHolder uploadState;

    /**
     * Assigned by subclasses in onCreate, which register this activity as its click listener.
     */
    public ExtendedFloatingActionButton uploadFab;

    @Override
    public void onStatusChanged(StatusType status) {

    }

    @Override
    public void onClick(View view) {
        // Other views that use this activity as their listener fall through with no action.
        if (view.getId() == R.id.adts_upload_fab){
            TaskExecutor.executor.execute(MediationManager::uploadReport);
        }
    }


}
