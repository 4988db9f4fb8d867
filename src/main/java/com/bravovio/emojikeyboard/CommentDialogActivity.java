/*
 * Comment editor screen with an emoji panel. onCreate picks a layout, which the caller may choose,
 * wires the pager, tabs and panel switching, prefills text and hints from intent extras, and shows
 * the panel. The text goes back as the activity result on send, or on a back release while the
 * panel is hidden. Emoticon sets live in a static list that is built once and shared by later
 * instances.
 */
package com.bravovio.emojikeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.bravovio.emojikeyboard.data.bean.EmoticonSetEntity;
import com.bravovio.emojikeyboard.emojitext.ChineseEmojiTexts;
import com.bravovio.emojikeyboard.emojitext.ExpressionEmojiTexts;
import com.bravovio.emojikeyboard.ui.widget.EmoticonsEditText;

import java.util.ArrayList;

import adapter.EmoticonPagerAdapter;

import emoticonset.EmoticonSetFactory;

import panel.EmoticonPanel;

import watcher.EmoticonTextWatcher;

/**
 * {@link #dispatchKeyEvent(KeyEvent)} is overridden to close the panel view when the back key is released,
 * or to submit the content when the panel is already hidden.
 */
public class CommentDialogActivity extends AppCompatActivity {
    /**
     * 替换成自己的布局资源
     * <p>
     * 自定义的布局资源中必须包含以下id，发送按钮id为send_tv，输入框的id为editor_et，一定要为EmoticonsEditText.
     */
    private static final int LAYOUT_RESOURCE = R.layout.activity_comment_dialog;
    /**
     * Filled by the findViewById calls in onCreate; the other methods assume onCreate has already
     * run.
     */
    public KPSwitchPanelLinearLayout panelRoot;
    public CheckBox emojiCheckBox;
    public EmoticonsEditText editText;
    public View sendView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public EmoticonPagerAdapter pagerAdapter;
    /**
     * Overrides no method, so selecting an emoticon gets only the interface's default behaviour.
     */
    public EmoticonPanel.EmoticonSelectListener selectListener = new EmoticonPanel.EmoticonSelectListener() {
    };
    /**
     * Static, so it outlives each activity instance and is filled only on the first onCreate that
     * finds it null.
     */
    public static ArrayList<EmoticonSetEntity> emoticonSets;
    /**
     * Uses the same content key that onCreate reads, so a caller can pass the returned text back
     * in to prefill the editor next time.
     */
    public final void submitContent() {
        String content = editText.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("KEY_EDITOR_CONTENT", content);
        intent.putExtra("INPUT_CONTENT_LINE_COUNT", editText.getLineCount());
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release is handled, and returning true keeps super from also processing
        // this back press.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The first back release hides the keyboard and panel, and a second, with the
                // panel GONE, submits. An INVISIBLE panel matches neither branch and falls through
                // to super.
                if (panelRoot.getVisibility() == View.VISIBLE) {
                    // 收起键盘和面板
                    Activity activity = (Activity) panelRoot.getContext();
                    View focusView = activity.getCurrentFocus();
                    if (focusView != null) {
                        KeyboardUtil.hideKeyboard(focusView);
                        focusView.clearFocus();
                    }
                    panelRoot.setVisibility(View.GONE);
                    return true;
                } else if (panelRoot.getVisibility() == View.GONE) {
                    submitContent();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A layoutId extra replaces the default layout, but it still needs every id looked up
        // below, or editText and the other views end up null.
        setContentView(intent != null ? intent.getIntExtra("layoutId", LAYOUT_RESOURCE) : LAYOUT_RESOURCE);

        panelRoot = findViewById(R.id.panel_root);
        emojiCheckBox = findViewById(R.id.emoji_cb);
        editText = findViewById(R.id.editor_et);
        sendView = findViewById(R.id.send_tv);

        tabLayout =  findViewById(R.id.emoji_tb);
        viewPager = findViewById(R.id.emoji_vp);
        // The view's filter list may start null, so it is created before use; each onCreate adds
        // one new watcher to this editor.
        if (editText.emoticonFilters == null) {
            editText.emoticonFilters = new ArrayList<>();
        }
        editText.emoticonFilters.add(new EmoticonTextWatcher());
        // Built only while the static list is null. The panda set is added first, and this order
        // is the one handed to the adapter.
        if (emoticonSets == null) {
            emoticonSets = new ArrayList<>();

            EmoticonSetEntity panda = EmoticonSetFactory.create("panda", ExpressionEmojiTexts.emojiTexts);
            EmoticonSetEntity chinese = EmoticonSetFactory.create("么么哒", ChineseEmojiTexts.emojiTexts);

            emoticonSets.add(panda);
            emoticonSets.add(chinese);
        }

        // The selectListener and emoticonSets fields are set before notifyDataSetChanged and
        // setAdapter, so the pager sees the sets when it first binds.
        pagerAdapter = new EmoticonPagerAdapter(getSupportFragmentManager());
        pagerAdapter.selectListener = selectListener;
        pagerAdapter.emoticonSets = emoticonSets;
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);

        // Creates tabs from the pager's adapter and keeps tab and page selection in step.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.tab_indicator_color));
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContent();
            }
        });

        // 监听布局变化以感知键盘的显示与隐藏
        EmptyPanelListener panelListener = new EmptyPanelListener();
        // The window's mode flags and the screen height let the listener tell keyboard changes
        // from layout changes.
        KeyboardUtil.attach(this, panelRoot, panelListener);

        // 表情按钮切换面板，输入框点击时处理面板
        if (emojiCheckBox != null) {
            // Layouts without an emoji_cb view skip the toggle wiring.
            KPSwitchConflictUtil.attach(panelRoot, emojiCheckBox, editText);
        }
        // Tapping the empty area finishes without calling setResult, so the caller receives
        // RESULT_CANCELED and no text.
        View emptyTV= findViewById(R.id.empty_fl);
        emptyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String inputHint = bundle.getString("COMMENT_INPUT_HINT");
            String btnHint = bundle.getString("COMMENT_BTN_HINT");
            // getBoolean defaults to false, so whenever extras exist the emoji toggle is hidden
            // unless the caller asks for it. With no extras, the toggle keeps its layout
            // visibility.
            boolean showEmo = bundle.getBoolean("COMMENT_SHOW_EMO");
            if (emojiCheckBox != null) {
                emojiCheckBox.setVisibility(showEmo ? View.VISIBLE : View.GONE);
            }
            if (!TextUtils.isEmpty(inputHint)) {
                editText.setHint(inputHint);
            }
            // Only a TextView send button gets the caller's label; other view types keep their
            // layout content.
            if (!TextUtils.isEmpty(btnHint) && sendView instanceof TextView) {
                ((TextView)sendView).setText(btnHint);
            }
            String content = bundle.getString("KEY_EDITOR_CONTENT");
            if (!TextUtils.isEmpty(content)) {
                bundle.getInt("INPUT_CONTENT_LINE_COUNT", 1);
                editText.setText(content);
            }
        }

        // The panel starts VISIBLE, so the first back release hides it instead of submitting.
        panelRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the window transition that follows this pause.
        overridePendingTransition(0, 0);
    }

}
