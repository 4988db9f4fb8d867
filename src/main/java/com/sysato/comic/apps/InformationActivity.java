/*
 * Sets up the about page in onCreate. It shows the installed app version, makes a contact line
 * open an email-app chooser, and adds a hidden tap counter on the title view that shows a toast
 * after repeated taps. The tap counter is the only state kept after setup.
 */
package com.sysato.comic.apps;

import app.activity.BaseToolbarActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import app.comic.util2.SpmReporter;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.mine.R;

import com.sysato.comic.page.lifecycle.PageObserver;

import extras.PageSource;

public class InformationActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Counts title taps since the last toast; it runs from 0 up to 5 and then resets to 0.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.R0);
        setContentView(R.layout.information_activity);
        View title = findViewById(R.id.L);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every sixth tap shows the toast and restarts the count.
                if (clickCount == 5) {
                    clickCount = 0;
                    ToastUtils.showShort("a54f033445c145c870838f8a2f21778fd75f63bb");
                } else {
                    clickCount++;
                }
            }
        });
        TextView textView = (TextView) findViewById(R.id.b2);
        try {
            // Reads this package's own versionName; if the lookup throws NameNotFoundException,
            // the version view keeps whatever text the layout gives it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            textView.setText(getString(R.string.B0, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView emailText = (TextView) findViewById(R.id.w);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getResources().getString(R.string.A0));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                    // addresses. If no activity can take it, the ActivityNotFoundException is
                    // caught and the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                } catch (ActivityNotFoundException e) {
                }
            }
        };
        // Both spans run from 0 to the full length, so every character of the text is underlined
        // and tappable.
        spannableStringBuilder.setSpan(clickableSpan, 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(null), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        emailText.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for the TextView to pass taps on to the ClickableSpan.
        emailText.setMovementMethod(LinkMovementMethod.getInstance());
        getLifecycle().addObserver(new PageObserver(this, "31"));
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("about.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
