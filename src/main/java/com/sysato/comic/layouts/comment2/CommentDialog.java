/*
 * Bottom-anchored comment input dialog with an edit field, a send button and a togglable emoji
 * grid, whose picks are inserted as image spans. The emoji checkbox drives the switch between
 * panels: checking it hides the keyboard and shows the grid, and unchecking it hides the grid and
 * asks for the keyboard. KeyboardHeightObserver watches the activity's decor view on each global
 * layout, and whenever the keyboard appears it hides the emoji grid. Fragment arguments set the
 * hint, button text and emoji visibility before the keyboard is first shown. A non-empty send
 * hands the text to the listener, closes both panels and dismisses the dialog.
 */
package com.sysato.comic.layouts.comment2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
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
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.comic.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommentDialog extends DialogFragment {
    public static final String TAG = CommentDialog.class.getCanonicalName();

    /**
     * Infers keyboard state from how much of the root view the visible window frame leaves
     * uncovered, and reports only transitions between hidden and shown.
     */
    public static class KeyboardHeightObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View rootView;
        private final List<KeyboardListener> listeners = new LinkedList<>();
        private boolean keyboardVisible;
        private int keyboardHeight;

        public KeyboardHeightObserver(View rootView) {
            this(rootView, false);
        }

        /**
         * initialValue is the assumed starting state, so a first layout that matches it reports
         * nothing. The observer registers itself at once, and its owner must remove it from the
         * same view tree observer.
         */
        public KeyboardHeightObserver(View rootView, boolean initialValue) {
            this.rootView = rootView;
            this.keyboardVisible = initialValue;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }


        public interface KeyboardListener{
            void onKeyboardShown(int keyboardHeight);
            void onKeyboardHidden();
        }

        @Override
        public void onGlobalLayout() {
            Rect appFrame = new Rect();
            rootView.getWindowVisibleDisplayFrame(appFrame);
            int rootHeight = rootView.getRootView().getHeight();
            // With a root of 1920 px and a visible frame from 0 to 1100, the difference is 820;
            // that exceeds 1920/3 = 640, so the keyboard counts as shown with height 820.
            int heightDiff = rootHeight - (appFrame.bottom - appFrame.top);
            // The keyboard counts as shown once it covers more than a third of the root view
            boolean isVisibleNow = heightDiff > (rootHeight / 3);
            // Callbacks fire only on a change of state; repeated layouts in the same state are
            // ignored.
            if (!keyboardVisible && isVisibleNow) {
                keyboardVisible = true;
                notifyKeyboardShown(heightDiff);
            } else if (keyboardVisible && !isVisibleNow) {
                keyboardVisible = false;
                notifyKeyboardHidden();
            }
        }

        /**
         * Listeners are called in the order added; a null entry is accepted here and skipped when
         * notifying.
         */
        public void addListener(KeyboardListener listener){
            listeners.add(listener);
        }

        private void notifyKeyboardShown(int keyboardHeight) {
            this.keyboardHeight = keyboardHeight;
            for (KeyboardListener listener : listeners){
                if (listener != null)
                     listener.onKeyboardShown(keyboardHeight);
            }
        }

        private void notifyKeyboardHidden() {
            for (KeyboardListener listener : listeners){
                if (listener != null)
                    listener.onKeyboardHidden();
            }
        }
    }

    /**
     * Pairs a drawable resource with the text that is wrapped in brackets when the emoji is
     * inserted.
     */
    class EmojiItem {

        public EmojiItem(int resId, String defaultText) {
            this.resId = resId;
            this.text = defaultText;
        }

        int resId;
        String text;
    }

    /**
     * Names and drawables are paired by index and must have the same length, because
     * buildEmojiItems walks the names and reads emojiResIds at the same index.
     */
    String[] emojiNames = new String[]{"不懂", "大哭", "愛你", "給跪", "開心", "生氣2", "麼麼噠", "謝謝", "花癡", "驚恐2", "好的", "哭", "無聊", "HI", "因缺思廳","OK"};
    int[] emojiResIds = {
            R.drawable.emoji_dont_understand,  R.drawable.emoji_crying, R.drawable.emoji_lovey,
            R.drawable.emoji_kneel,  R.drawable.emoji_happy,
            R.drawable.emoji_angry,  R.drawable.emoji_memeda,
            R.drawable.emoji_thx,  R.drawable.emoji_anthomaniac,
            R.drawable.emoji_fear,  R.drawable.emoji_good,
            R.drawable.emoji_cry,  R.drawable.emoji_bored,
            R.drawable.emoji_hi,  R.drawable.emoji_interesting,
            R.drawable.emoji_ok
    };

    private List<EmojiItem> emojiItems;

    /**
     * Set in onAttach and cleared in onDetach; the keyboard methods use it to get the input method
     * service.
     */
    private Activity activity;
    private View rootView;
    public EditText editText;
    public TextView sendButton;
    public CheckBox emojiCheckBox;
    private LinearLayout emojiContainer;
    private RecyclerView emojiRecyclerView;
    private OnCommentSubmitListener commentListener;
    private KeyboardHeightObserver keyboardObserver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public interface OnCommentSubmitListener {
        void onCommentSubmit(String comment);
    }

    public void setCommentListener(OnCommentSubmitListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Anchors the dialog window to the bottom center of the screen; this is skipped if the
        // dialog has no window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        // Inflated against the container for its layout parameters but not attached, since the
        // returned view is attached by the fragment.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.app_web_comment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(R.id.editor);
        sendButton = (TextView) view.findViewById(R.id.send);
        emojiCheckBox = (CheckBox) view.findViewById(R.id.btn_emoji);
        emojiContainer = (LinearLayout) view.findViewById(R.id.emoji_container);
        emojiRecyclerView = (RecyclerView) view.findViewById(R.id.emoji_rv);

        // Items are built before the adapter is set, because getItemCount and bindEmoji read
        // emojiItems.
        buildEmojiItems();
        emojiRecyclerView.setHasFixedSize(true);
        emojiRecyclerView.setAdapter(new EmojiAdapter());
        emojiRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // The checkbox alone switches panels; showEmojiPanel and hideEmojiPanel set it again,
        // which fires this listener only when the checked state actually changes.
        emojiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideKeyboard();
                    showEmojiPanel();
                } else {
                    hideEmojiPanel();
                    showInput();
                }
            }
        });

        sendButton.setOnClickListener(sendClickListener);

        // Observes the activity's decor view rather than the dialog's own view, and the observer
        // is kept so that onDestroyView can unregister it.
        KeyboardHeightObserver observer = new KeyboardHeightObserver(getActivity().getWindow().getDecorView());
        keyboardObserver = observer;
        observer.addListener(new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Unchecking the box here also fires the checkbox listener, which calls
                // hideEmojiPanel again and then showInput.
                hideEmojiPanel();
            }

            @Override
            public void onKeyboardHidden() {

            }
        });
    }

    private void buildEmojiItems(){
        emojiItems = new ArrayList<>();
        for (int i = 0; i < emojiNames.length; i++){
            String name = emojiNames[i];
            int resId = emojiResIds[i];
            EmojiItem item = new EmojiItem(resId, name);
            emojiItems.add(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional, and without them the layout's hint, button text and checkbox
        // visibility stay. showKeyboard runs last, after onViewCreated has found editText.
        Bundle args = getArguments();
        if (args != null) {
            String hint = args.getString("COMMENT_INPUT_HINT");
            String buttonText = args.getString("COMMENT_BTN_HINT");
            // If the arguments lack this flag, getBoolean returns false and the emoji checkbox is
            // hidden.
            boolean showEmoji = args.getBoolean("COMMENT_SHOW_EMO");
            emojiCheckBox.setVisibility(showEmoji ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(hint)) {
                editText.setHint(hint);
            }
            if (!TextUtils.isEmpty(buttonText)) {
                sendButton.setText(buttonText);
            }
        }
        showKeyboard();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the view it was registered on, so onGlobalLayout is no longer called
        // once the dialog's views are gone.
        if (keyboardObserver != null) {
            keyboardObserver.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardObserver);
            keyboardObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both are cleared so the dialog keeps no reference to the activity or listener after
        // detaching.
        this.commentListener = null;
        this.activity = null;
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String commentContent = editText.getText().toString();
            // Only null or zero length counts as empty, so text made only of spaces is still
            // submitted.
            if (TextUtils.isEmpty(commentContent)) {
                Toast.makeText(getActivity(), R.string.input_empty, Toast.LENGTH_SHORT).show();
            } else {
                if (commentListener != null)
                    commentListener.onCommentSubmit(commentContent);
                // Panels are closed before dismissal, so the keyboard is hidden with editText's
                // window token while the view is still attached.
                resetPanels();
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Asks for the keyboard on editText without requesting focus, and does nothing once the dialog
     * has detached.
     */
    public void showInput() {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }
    }

    /**
     * Focuses editText and then toggles the soft input, so the outcome depends on whether the
     * keyboard is already up.
     */
    public void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
    }

    /**
     * Hides the keyboard using editText's window token, whichever view currently holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Setting the checkbox keeps it in step when the panel is opened from elsewhere; if the box is
     * already checked, no listener fires.
     */
    private void showEmojiPanel() {
        emojiContainer.setVisibility(View.VISIBLE);
        emojiCheckBox.setChecked(true);
    }

    public void hideEmojiPanel() {
        emojiContainer.setVisibility(View.GONE);
        emojiCheckBox.setChecked(false);
    }

    public void resetPanels() {
        hideEmojiPanel();
        hideKeyboard();
    }

    View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the EmojiItem that bindEmoji stored as the tag, and wraps its text in
            // brackets; for example, OK becomes [OK].
            EmojiItem item = (EmojiItem) v.getTag();
            StringBuilder sb = new StringBuilder();
            sb.append("[")
                    .append(item.text)
                    .append("]");
            insertEmojiSpan(getActivity(), item.resId, sb.toString(), editText);
        }
    };

    /**
     * Scales the drawable to four fifths of its intrinsic size, so 60 by 60 becomes 48 by 48, and
     * covers the whole bracketed text with one image span. The field then shows the picture, while
     * getText still returns the bracketed text that the send button submits. The span is appended
     * at the end of the text, whatever the cursor position.
     */
    public void insertEmojiSpan(Context context, int resId, String text, EditText input) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int sz = 4;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * sz / 5, drawable.getIntrinsicHeight() * sz / 5);
        SpannableString spannableString = new SpannableString(text);
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        input.append(spannableString);
    }

    /**
     * Uses a single holder type; each bind points the image at the item's drawable, stores the
     * item as its tag and attaches the shared emojiClickListener.
     */
    class EmojiAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindEmoji((EmojiViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return inflateViewHolder(viewGroup, position);
        }

        public EmojiViewHolder inflateViewHolder(ViewGroup item, int position) {
            View v = LayoutInflater.from(item.getContext()).inflate(R.layout.emoji_image, item, false);
            EmojiViewHolder holder = new EmojiViewHolder(v);
            return holder;
        }

        public void bindEmoji(EmojiViewHolder holder, int position) {
            EmojiItem item = emojiItems.get(position);
            holder.emojiImage.setImageResource(item.resId);
            holder.emojiImage.setTag(item);
            holder.emojiImage.setOnClickListener(emojiClickListener);
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            ImageView emojiImage;

            public EmojiViewHolder(View itemView) {
                super(itemView);
                emojiImage = (ImageView) itemView.findViewById(R.id.iv_emoji);
            }
        }

        @Override
        public int getItemCount() {
            return emojiItems == null ? 0 : emojiItems.size();
        }
    }

}
