/*
 * Shows the same capture layout full screen with no title bar, but hands the camera preview to a
 * fragment from CameraFragments instead of driving the camera itself. onCreate sets the window
 * flags, sets the content, places the fragment into camera_container, and then initViews fills the
 * optional prompt and starts the scan line animation. The prompt follows the same rules as the
 * non-fragment capture screen: the whole area is hidden without scanner info, and the text or
 * button is hidden when its value is empty.
 */
package com.sysato.tv.phonepaysdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tv.phonepaysdk.R;
import com.sysato.tv.phonepaysdk.fragment.CameraFragments;
import com.sysato.tv.phonepaysdk.data.ScannerInfoProvider;
import com.sysato.tv.phonepaysdk.scan.ScanActionHandler;
import com.sysato.tv.phonepaysdk.model.ScannerInfoModel;

public class NexusCameraActivity extends Activity {

    private RelativeLayout captureContainer;
    private RelativeLayout cropView;
    private ImageView scanLine;

    private LinearLayout promptContainer;
    private TextView prompt;
    private Button promptButton;

    private ScannerInfoModel scannerInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_capture);

        Fragment cameraFragment = getCameraFragment();
        // A null fragment skips the transaction, and the screen shows the layout with no camera
        // content.
        if (cameraFragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // replace removes any fragment already in camera_container before adding this one, so
            // a recreated activity does not stack two camera fragments.
            fragmentTransaction.replace(R.id.camera_container, cameraFragment);
            // commit is asynchronous; the fragment is attached later on the main thread, after
            // initViews has run.
            fragmentTransaction.commit();
        }

        initViews();
    }

    private Fragment getCameraFragment() {
        return CameraFragments.create();
    }

    private void initViews() {
        promptContainer = (LinearLayout) findViewById(R.id.camera_prompt_container);
        prompt = (TextView) findViewById(R.id.camera_prompt);
        promptButton = (Button) findViewById(R.id.camera_prompt_btn);

        scannerInfoModel = ScannerInfoProvider.getScannerInfo();
        // With no model or no scannerInfo, the entire prompt area is hidden; otherwise the text
        // and button are each hidden on their own when empty.
        if (null != scannerInfoModel && null != scannerInfoModel.scannerInfo) {
            final ScannerInfoModel.ScannerInfo scannerInfo = scannerInfoModel.scannerInfo;
            if (!TextUtils.isEmpty(scannerInfo.info)) {
                prompt.setText(scannerInfo.info);
            } else {
                prompt.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(scannerInfo.url)) {
                // The click hands the captured URL to the ScanActionHandler singleton.
                promptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScanActionHandler.getInstance().handleAction(scannerInfo.url);
                    }
                });

                // An empty buttonValue keeps the button label from the layout.
                if (!TextUtils.isEmpty(scannerInfo.buttonValue)) {
                    promptButton.setText(scannerInfo.buttonValue);
                }
            } else {
                promptButton.setVisibility(View.GONE);
            }
        } else {
            promptContainer.setVisibility(View.GONE);
        }

        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        // Slides the line from the top to 90% of the parent's height over 2000 ms, repeating
        // without end and restarting from the top each time.
        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }
}
