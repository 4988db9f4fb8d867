/*
 * Shows a comment input dialog at the bottom of the screen with an optional grid of emoji.
 * onCreateView inflates the view, and onViewCreated wires it: it builds the emoji items, sets up a
 * 4-column grid, makes the checkbox switch between the emoji panel and the keyboard, connects the
 * send button, and attaches a keyboard detector to the activity's decor view. onActivityCreated
 * then applies the hint and checkbox visibility from the arguments and asks for the keyboard after
 * a short delay. Emoji taps append bracketed names shown as images. Send passes the text to the
 * ViewClickListener and dismisses; cancel calls that listener's onClick.
 */
package com.sysato.comic.layouts.forum;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.comment.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.comic.util2.ViewClickListener;
import app.comic.util2.ViewListenerHolder;

public class WebViewCommentDialog extends DialogFragment implements ViewListenerHolder {
    public EditText inputEditText;
    public ImageView emojiButton;
    public CheckBox emojiCheckBox;
    private ViewClickListener sendListener;
    private LinearLayout emojiPanel;
    /**
     * Raw list of EmojiItem, filled by buildEmojiItems and read by EmojiAdapter.
     */
    private List emojiItems;
    private RecyclerView emojiRecyclerView;
    private Activity activity;
    private View rootView;
    private KeyboardVisibilityDetector keyboardVisibilityDetector;

    /**
     * Paired with emojiResIds by index; buildEmojiItems reads both at the same position, so the
     * two arrays must keep equal lengths (16 each).
     */
    String[] emojiNames = {
            "不懂", "大哭", "愛你", "給跪", "開心", "生氣2", "麼麼噠", "謝謝", "花癡", "驚恐2", "好的", "哭", "無聊", "HI", "因缺思廳", "OK"
    };
    int[] emojiResIds = {
            R.drawable.emoji_f, R.drawable.emoji_e, R.drawable.emoji_m, R.drawable.emoji_l, R.drawable.emoji_i,
            R.drawable.emoji_a, R.drawable.emoji_n, R.drawable.emoji_p, R.drawable.emoji_b, R.drawable.emoji_g,
            R.drawable.emoji_h, R.drawable.emoji_d, R.drawable.emoji_c, R.drawable.emoji_j, R.drawable.emoji_k,
            R.drawable.emoji_o
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String text = WebViewCommentDialog.this.inputEditText.getText().toString();
            // Empty text shows a toast and keeps the dialog open; whitespace-only text counts as
            // non-empty, since only the length is checked.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showShort(WebViewCommentDialog.this.getString(R.string.comment_empty));
            } else {
                if (WebViewCommentDialog.this.sendListener != null) {
                    WebViewCommentDialog.this.sendListener.onClickWithTag(v, text);
                }
                // The keyboard is hidden before the dismiss, while the input still has its window
                // token.
                WebViewCommentDialog.this.hideEmojiAndKeyboard();
                WebViewCommentDialog.this.dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Watches a root view's visible frame on every global layout and notifies listeners only when
     * the keyboard state flips. It registers itself with the view tree observer in its
     * constructor, so its owner must remove it (onDestroyView does, through rootView).
     */
    public static class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
        private int keyboardHeight;

        public interface KeyboardVisibilityListener {
            void onKeyboardHidden();

            void onKeyboardShown(int keyboardHeight);
        }

        private final List<KeyboardVisibilityListener> listeners;
        private boolean keyboardVisible;
        private final View rootView;

        private void notifyKeyboardHidden() {
            for (KeyboardVisibilityListener listener : listeners) {
                if (listener != null)
                    listener.onKeyboardHidden();
            }
        }

        private void notifyKeyboardShown(int keyboardHeight) {
            this.keyboardHeight = keyboardHeight;
            for (KeyboardVisibilityListener listener : listeners) {
                if (listener != null)
                    listener.onKeyboardShown(keyboardHeight);
            }
        }

        public KeyboardVisibilityDetector(View view) {
            this(view, false);
        }

        /**
         * keyboardVisible is the assumed starting state; with the default of false, the first
         * layout that has the keyboard up reports it as shown.
         */
        public KeyboardVisibilityDetector(View view, boolean keyboardVisible) {
            this.listeners = new LinkedList<>();
            this.rootView = view;
            this.keyboardVisible = keyboardVisible;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public void addListener(KeyboardVisibilityListener listener) {
            listeners.add(listener);
        }

        public void onGlobalLayout() {
            View view = rootView;
            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            // The height hidden below the visible frame. For example, root 1920 and frame 1000
            // give 920, which is above 640, so the keyboard counts as shown with height 920.
            int hiddenHeight = view.getRootView().getHeight() - (rect.bottom - rect.top);
            // The keyboard counts as shown once it covers more than a third of the root view
            boolean shown = hiddenHeight > view.getRootView().getHeight() / 3;
            // Repeated layouts in the same state notify nothing; only the transitions do.
            if (!keyboardVisible && shown) {
                keyboardVisible = true;
                notifyKeyboardShown(hiddenHeight);
            } else if (keyboardVisible && !shown) {
                keyboardVisible = false;
                notifyKeyboardHidden();
            }
        }
    }

    View.OnClickListener emojiClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The item comes from the tag set in bindEmoji; the appended text is the bracketed
            // name, for example "[OK]".
            EmojiItem emojiAppItem = (EmojiItem) v.getTag();
            String name = emojiAppItem.name;
            insertEmojiSpan(getActivity(), emojiAppItem.resId, "[" + name + "]", inputEditText);
        }
    };

    class EmojiItem {
        private String name;
        private int resId;

        public EmojiItem(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }
    }

    class EmojiAdapter extends RecyclerView.Adapter {
        class EmojiViewHolder extends RecyclerView.ViewHolder {
            ImageView emojiImage;

            public EmojiViewHolder(View view) {
                super(view);
                emojiImage = view.findViewById(R.id.w);
            }
        }

        public void bindEmoji(EmojiViewHolder emojiViewHolder, int position) {
            EmojiItem item = (EmojiItem) emojiItems.get(position);
            emojiViewHolder.emojiImage.setImageResource(item.resId);
            emojiViewHolder.emojiImage.setTag(item);
            // One shared listener serves every cell; the item carried on the tag tells cells
            // apart.
            emojiViewHolder.emojiImage.setOnClickListener(emojiClickListener);
        }

        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.web_comment_emoji_item, parent, false));
        }

        public int getItemCount() {
            // Reports 0 until buildEmojiItems has run.
            return emojiItems == null ? 0 : emojiItems.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEmoji((EmojiViewHolder) holder, position);
        }
    }

    private void buildEmojiItems() {
        // Rebuilt on every onViewCreated, so a recreated view does not duplicate items.
        emojiItems = new ArrayList();
        for (int i = 0; i < emojiNames.length; i++) {
            String name = emojiNames[i];
            int resId = emojiResIds[i];
            EmojiItem comicItem = new EmojiItem(resId, name);
            emojiItems.add(comicItem);
        }
    }

    private void showEmojiPanel() {
        emojiPanel.setVisibility(View.VISIBLE);
        emojiCheckBox.setChecked(true);
    }

    public void insertEmojiSpan(Context context, int drawableRes, String text, EditText editText) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // Scales to 4/5 of the intrinsic size with integer division: 100 by 81 gives 80 by 64.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4 / 5, drawable.getIntrinsicHeight() * 4 / 5);
        SpannableString spannableString = new SpannableString(text);
        // The image span covers the whole bracketed text, so the field shows an image while
        // getText still returns the bracketed name, which send passes on.
        spannableString.setSpan(new ImageSpan(drawable, 1), 0, spannableString.length(), 33);
        // append always adds at the end of the text, not at the cursor.
        editText.append(spannableString);
    }

    public void hideEmojiAndKeyboard() {
        hideEmojiPanel();
        hideKeyboard();
    }

    public void hideEmojiPanel() {
        emojiPanel.setVisibility(View.GONE);
        emojiCheckBox.setChecked(false);
    }

    public void hideKeyboard() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    public void showKeyboard() {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String hint = arguments.getString("input_hint");
            String showEmo = arguments.getString("show_emo");
            // The toggle shows only when "show_emo" is exactly the string "true"; any other value
            // or a missing one hides it.
            emojiCheckBox.setVisibility("true".equals(showEmo) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(hint)) {
                inputEditText.setHint(hint);
            }
        }
        // Focus and the keyboard request are posted 100 ms later on the current thread's looper
        // instead of running at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WebViewCommentDialog.this.inputEditText.requestFocus();
                WebViewCommentDialog.this.showKeyboard();
            }
        }, 100);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (this.sendListener != null) {
            // Cancel reports through onClick with the input view, while send uses onClickWithTag
            // with the text.
            this.sendListener.onClick(this.inputEditText);
        }

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(1, com.sysato.comic.base.ui.R.style.d);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.web_comment_dialog, viewGroup, false);
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardVisibilityDetector != null) {
            // Removes the detector from the decor view's observer, since that view outlives this
            // dialog's view.
            keyboardVisibilityDetector.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardVisibilityDetector);
            keyboardVisibilityDetector = null;
        }
    }

    public void onDetach() {
        super.onDetach();
        // Clearing these means neither send nor cancel can reach the listener after detach.
        this.sendListener = null;
        this.activity = null;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        inputEditText = view.findViewById(R.id.r);
        emojiButton = view.findViewById(R.id.M);
        emojiCheckBox = view.findViewById(R.id.a);
        emojiPanel = view.findViewById(R.id.s);
        emojiRecyclerView = view.findViewById(R.id.t);
        buildEmojiItems();
        emojiRecyclerView.setHasFixedSize(true);
        emojiRecyclerView.setAdapter(new EmojiAdapter());
        // 4 columns hold the 16 items in 4 rows.
        emojiRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        emojiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking hides the keyboard and then shows the panel; unchecking hides the panel
                // and brings the keyboard back.
                if (isChecked) {
                    WebViewCommentDialog.this.hideKeyboard();
                    WebViewCommentDialog.this.showEmojiPanel();
                    return;
                }
                WebViewCommentDialog.this.hideEmojiPanel();
                WebViewCommentDialog.this.showKeyboard();
            }
        });
        emojiButton.setOnClickListener(this.sendClickListener);
        // Watches the activity's decor view, not this dialog's rootView.
        keyboardVisibilityDetector = new KeyboardVisibilityDetector(getActivity().getWindow().getDecorView());
        keyboardVisibilityDetector.addListener(new KeyboardVisibilityDetector.KeyboardVisibilityListener() {
            public void onKeyboardShown(int keyboardHeight) {
                // When the panel was checked, hideEmojiPanel unchecks the box, which calls this
                // listener again with false and so calls showKeyboard too.
                WebViewCommentDialog.this.hideEmojiPanel();
            }

            public void onKeyboardHidden() {

            }
        });
    }

    public void setViewListener(ViewClickListener viewClickListener) {
        this.sendListener = viewClickListener;
    }
}
