/*
 * Edits either the user's nickname (type 0) or intro (any other type) in one text field and saves
 * it through AccountApi. The type is read in onCreate and decides the title, hint, length limit,
 * starting text, which API call is made and where the saved value is stored. The toolbar save item
 * checks login and non-empty input, then shows a loading dialog the user cannot cancel and sends
 * the request. saveCallback handles responses with the UPDATE_PROFILE code. On success it writes
 * the text into UserSession, sets result code 1007 and closes the screen.
 */
package com.sysato.comic.apps;

import app.activity.BaseToolbarActivity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.AccountApi;
import app.account2.UserSession;
import app.args.ActivityExtras;
import app.comic.util2.AppDataResetter;
import app.comic.util2.SpmReporter;
import app.dialog4.CancelableDialogFragment;
import app.home.model.SimpleResult;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.mine.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import api.RequestCodes;

import com.sysato.comic.page.lifecycle.PageObserver;

import extras.PageSource;

public class PersonEditNameActivity extends BaseToolbarActivity implements PageSource {
    private static final String DIALOG_LOADING = "show_loading";
    private EditText nameInput;
    private int editType;
    /**
     * Trimmed text captured when save is tapped; saveCallback writes this value into UserSession,
     * not the field's current contents.
     */
    private String inputText;

    /**
     * Responses with any other request code are ignored. A "success" status stores inputText as
     * nickname or intro, sets result 1007 on the launching intent and closes. Any other status
     * shows the server's message, and null data shows the generic failure text.
     */
    private ResponseCallback saveCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse webResponse) {
            if (RequestCodes.UPDATE_PROFILE == webResponse.code) {
                if (webResponse.data != null) {
                    SimpleResult simpleResult = (SimpleResult) webResponse.data;
                    if ("success".equals(simpleResult.status)) {
                        dismissDialog(DIALOG_LOADING);
                        if (editType == 0) {
                            UserSession.getInstance().setNickname(PersonEditNameActivity.this, inputText);
                        } else {
                            UserSession.getInstance().setIntro(PersonEditNameActivity.this, inputText);
                        }
                        setResult(1007, getIntent());
                        closeWithAnimation();
                        ToastUtils.showShort(getString(R.string.person_edit_saved));
                    } else {
                        dismissDialog(DIALOG_LOADING);
                        ToastUtils.showShort(simpleResult.message);
                    }
                } else {
                    dismissDialog(DIALOG_LOADING);
                    ToastUtils.showShort(getString(R.string.person_edit_failed));
                }
            }
        }
    };

    /**
     * Returns true for every menu click. Without an access token it shows the login prompt instead
     * of saving; with one, input made only of spaces trims to empty and is rejected.
     */
    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (UserSession.hasAccessToken()) {
                inputText = nameInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    if (editType == 0) {
                        submitName(inputText);
                    } else {
                        submitIntro(inputText);
                    }
                } else {
                    ToastUtils.showShort(getString(R.string.person_edit_empty));
                }
            } else {
                showLoginPrompt();
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.person_edit_name, menu);
        tintMenuTitle(menu);
        return true;
    }

    /**
     * Wraps the save item's title in a ForegroundColorSpan covering its whole length, then sets it
     * back as the title.
     */
    private void tintMenuTitle(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_save);
        SpannableString menuTitle = new SpannableString(item.getTitle());
        menuTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.person_edit_save)), 0, menuTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(menuTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_edit_name);
        nameInput = (EditText) findViewById(R.id.nameInput);
        nameInput.requestFocus();
        initEditor(savedInstanceState);
        toolbar.setOnMenuItemClickListener(menuClickListener);
        getLifecycle().addObserver(new PageObserver(this, "33"));
    }

    @Override
    protected Fragment createDialogFragment(String name) {
        if (DIALOG_LOADING.equals(name)) {
            DialogFragment loadingFragment = new CancelableDialogFragment();
            loadingFragment.setCancelable(false);
            return loadingFragment;
        }
        return super.createDialogFragment(name);
    }

    private void initEditor(Bundle savedInstanceState) {
        // Reads "type" through ActivityExtras, given both this activity and savedInstanceState,
        // and defaults to 0.
        editType = ActivityExtras.getIntExtra(this, savedInstanceState, "type", 0);
        if (editType == 0) {
            setTitle(R.string.person_edit_nickname_title);
            nameInput.setHint(R.string.person_edit_nickname_hint);
            // The filter is set before setText, so typed text and any stored value are held to 9
            // characters for a nickname; the intro branch allows 20.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            nameInput.setText(UserSession.getInstance().nickname);
        } else {
            setTitle(R.string.person_edit_intro_title);
            nameInput.setHint(R.string.person_edit_intro_hint);
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            nameInput.setText(UserSession.getInstance().intro);
        }
        String showName = nameInput.getText().toString();
        // Puts the cursor after any prefilled text; empty text is skipped.
        if (!TextUtils.isEmpty(showName)) {
            nameInput.setSelection(showName.length());
        }
    }

    /**
     * Scans each char and stops at the first one isValidXmlChar rejects; in that case a toast is
     * shown and nothing is sent. Intro text skips this check.
     */
    private void submitName(String name) {
        boolean containInvalidChar = false;
        int n = name.length();
        for (int i = 0; i < n; i++) {
            char c = name.charAt(i);
            if (!AppDataResetter.INSTANCE.isValidXmlChar(c)) {
                containInvalidChar = true;
                break;
            }
        }
        if (containInvalidChar) {
            ToastUtils.showShort(getString(R.string.person_edit_invalid_char));
            return;
        }
        showDialog(DIALOG_LOADING);
        AccountApi.updateNickname(name, saveCallback);
    }

    private void submitIntro(String intro) {
        showDialog(DIALOG_LOADING);
        AccountApi.updateIntro(intro, saveCallback);
    }

    @Override
    public String getSpmId() {
        // Type 0 reports as name_edit; any other type reports as intro_edit.
        if (editType == 0) {
            return SpmReporter.buildMainSpm("name_edit.0.0");
        }
        return SpmReporter.buildMainSpm("intro_edit.0.0");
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
