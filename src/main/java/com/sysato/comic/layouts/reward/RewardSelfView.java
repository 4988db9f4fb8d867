/*
 * Lays out a custom reward-amount picker: a selected-item image with a pointer arrow under it,
 * then a background panel holding a row of subtract button, number field and add button above a
 * confirm button. onMeasure works out every child position by hand into the Rect fields, and it
 * does so only while the inherited width or height is zero; onLayout then places each child into
 * its Rect. Add and subtract change the field in steps of 10, with a floor of 1000. A tap steps
 * once, while a long press starts RepeatClickHandler, which keeps stepping every 100 ms until the
 * touch ends. Callers read the text with getSelfRewardStr and attach the confirm action with
 * setConfirmClickListener.
 */
package com.sysato.comic.layouts.reward;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.AbsViewGroup;

import java.lang.ref.WeakReference;

public class RewardSelfView extends AbsViewGroup {

    /**
     * Starting value for the working number in the step code; it is always overwritten before use,
     * either by the parsed text or by 1000.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Twice this is trimmed from the screen width to get the background panel width.
     */
    public int bgPadding;          // 背景的边距
    /**
     * Only added into the view's total height in onMeasure; no Rect is offset by it, so it leaves
     * spare space below the panel.
     */
    public int smallPadding;       // 小Padding

    /**
     * Inset on each side of the panel for the confirm button, so confirmWidth is mainBgWidth minus
     * twice this.
     */
    public int landscapePadding;   // 背景内的边距

    public ImageView selectedView;     // 自定义选中视图
    public int selectedWidth;
    public int selectedHeight;

    public ImageView tipsArrowView;    // 自定义提示箭头
    public int tipsArrowWidth;
    public int tipsArrowHeight;

    public ImageView mainBgView;       // 主要背景
    public int mainBgWidth;
    public int mainBgHeight;

    public ImageView addView; // 增加
    public int addHeight;
    public int addWidth;

    public ImageView subView; // 减少
    public int subHeight;
    public int subWidth;

    public EditText editView; // 自定义编辑框
    public int editWidth;
    public int editHeight;

    public TextView confirmView;   // 确认
    public int confirmWidth;
    public int confirmHeight;

    /**
     * Child bounds in this view's coordinates, filled in onMeasure and read by layoutView in
     * onLayout; createRects must have allocated them before the first measure pass.
     */
    public Rect selectedRect;
    public Rect tipsArrowRect;
    public Rect mainBgRect;
    public Rect addRect;
    public Rect subRect;
    public Rect editRect;
    public Rect confirmRect;

    /**
     * The button listeners only read this field when an event fires, so by then the constructor
     * has set it.
     */
    public RepeatClickHandler repeatHandler;

    // 长按时重复增加(1)或减少(2)数值
    public static final class RepeatClickHandler extends Handler {

        /**
         * Held weakly so that delayed messages still in the queue do not keep the view reachable;
         * handleMessage drops the message once the view is gone.
         */
        public WeakReference<View> viewRef;

        public RepeatClickHandler(View view) {
            viewRef = new WeakReference<View>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef == null) {
                return;
            }
            View view = viewRef.get();
            if (view == null) {
                return;
            }

            // The cast assumes the handler was built with a RewardSelfView, which is what that
            // class's constructor does.
            RewardSelfView self = (RewardSelfView) view;
            int number = DEFAULT_VALUE;
            String str = null;

            switch (msg.what) {
                case 1:
                    str = self.editView.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        // Adds 10 per tick, e.g. 1500 becomes 1510, then reposts itself after 100
                        // ms; the loop ends only when the touch listener removes pending what=1
                        // messages or the field is empty.
                        number = Integer.parseInt(str);
                        number += 10;

                        self.editView.setText(String.valueOf(number));
                        // Puts the cursor back after the last digit once the text has been
                        // replaced.
                        self.editView.setSelection(self.editView.getText().toString().length());
                        self.repeatHandler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;

                case 2:
                    str = self.editView.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        // 最小值为 1000
                        number = Integer.parseInt(str);
                        number -= 10;
                        // Clamps at 1000 but still reposts, so holding at the floor keeps
                        // rewriting 1000 every 100 ms until release.
                        if (number < 1000) {
                            number = 1000;
                        }

                        self.editView.setText(String.valueOf(number));
                        self.editView.setSelection(self.editView.getText().toString().length());
                        self.repeatHandler.sendEmptyMessageDelayed(2, 100);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public RewardSelfView(Context context) {
        this(context, null);
    }

    public RewardSelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created here, so messages are delivered on the looper of the thread that creates the
        // view.
        repeatHandler = new RepeatClickHandler(this);
    }

    @Override
    public final void createRects() {
        selectedRect = new Rect();
        tipsArrowRect = new Rect();
        mainBgRect = new Rect();

        addRect = new Rect();
        subRect = new Rect();
        editRect = new Rect();

        confirmRect = new Rect();
    }

    /**
     * Nothing is preloaded; all sizes are worked out in onMeasure.
     */
    @Override
    public final void loadSizes(Context context) {

    }

    @Override
    public final void loadDimens(Context context) {
        landscapePadding = (int) context.getResources()
                        .getDimension(R.dimen.base_ui_reward_self_bg_in_landscape_padding);
        smallPadding = (int) context.getResources()
                        .getDimension(R.dimen.base_res_padding_very_small);
        bgPadding =  (int) context.getResources()
                .getDimension(R.dimen.base_ui_reward_landscape_padding);
    }

    @Override
    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.base_ui_reward_self_dialog_view, this);

        selectedView = (ImageView) findViewById(R.id.self_selected_view);
        tipsArrowView = (ImageView) findViewById(R.id.self_tips_arrow_view);
        mainBgView = (ImageView) findViewById(R.id.self_main_bg_view);

        // 添加加长事件
        addView = (ImageView) findViewById(R.id.self_add_view);
        addView.setEnabled(true);
        // A long press only schedules the first repeat tick, 100 ms later; each later tick is
        // posted by the handler itself.
        addView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                repeatHandler.sendEmptyMessageDelayed(1, 100);
                return false;
            }
        });

        addView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // Removing what=1 messages on release or cancel is what stops the repeat loop;
                // without it the value would keep climbing.
                if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL){
                    repeatHandler.removeMessages(1);
                }
                return false;
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = DEFAULT_VALUE;
                String str = editView.getText().toString();
                // With text present it adds 10 and re-enables subtract, since the value is now
                // above the floor; an empty field starts at 1000 instead, e.g. '' becomes 1000 and
                // '1000' becomes 1010.
                if (!TextUtils.isEmpty(str)) {
                    number = Integer.parseInt(str);
                    number += 10;

                    if (!subView.isEnabled()) {
                        subView.setEnabled(true);
                    }
                } else {
                    number = 1000;
                }

                editView.setText(String.valueOf(number));
                editView.setSelection(editView.getText().toString().length());
            }
        });

        // 添加减长事件
        subView = (ImageView) findViewById(R.id.self_sub_view);
        // Starts disabled, matching a field at the 1000 floor; only the add click enables it
        // again.
        subView.setEnabled(false);
        subView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                repeatHandler.sendEmptyMessageDelayed(2, 100);
                return false;
            }
        });

        subView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL){
                    // Stops the decreasing loop on release or cancel, as for the add button.
                    repeatHandler.removeMessages(2);
                }
                return false;
            }
        });
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = DEFAULT_VALUE;

                String str = editView.getText().toString();
                if (!TextUtils.isEmpty(str) ) {
                    // 最小值为 1000，到达后禁用减少按钮
                    number = Integer.parseInt(str);
                    number -= 10;
                    // Example: 1005 minus 10 gives 995, which is raised to 1000 and disables this
                    // button; 1020 simply becomes 1010.
                    if (number < 1000) {
                        number = 1000;

                        editView.setText(String.valueOf(number));
                        subView.setEnabled(false);
                    } else {
                        editView.setText(String.valueOf(number));
                    }
                } else {
                    number = 1000;
                    editView.setText(String.valueOf(number));
                }

                // 在最后
                editView.setSelection(editView.getText().toString().length());
            }
        });

        // Looked up after the button listeners are attached; this works because the listeners only
        // read editView when an event fires.
        editView = (EditText) findViewById(R.id.self_edit_view);
        // Moves the cursor to the end of whatever text the layout gives the field.
        editView.setSelection(editView.getText().toString().length());

        confirmView = (TextView) findViewById(R.id.self_confirm_view);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses only the precomputed Rects; the l, t, r and b arguments are ignored, so positions
        // are fixed by onMeasure.
        layoutView(mainBgView, mainBgRect);
        layoutView(selectedView, selectedRect);
        layoutView(tipsArrowView, tipsArrowRect);

        layoutView(addView, addRect);
        layoutView(subView, subRect);
        layoutView(editView, editRect);

        layoutView(confirmView, confirmRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is computed once, while width or height is still zero, and reused on later
        // passes; the measure specs passed in never affect the result.
        if (width == 0 || height == 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;

            int padding = (int) context.getResources()
                    .getDimension(R.dimen.base_ui_reward_landscape_padding);

            // -> 自定义的选中图片
            selectedWidth = (width - padding * 5) >> 2;
            selectedHeight = selectedWidth;

            tipsArrowWidth = (int) context.getResources()
                    .getDimension(R.dimen.base_ui_reward_self_tip_arrow_width);
            tipsArrowHeight = (int) context.getResources()
                    .getDimension(R.dimen.base_ui_reward_self_tip_arrow_height);

            mainBgWidth = width - (bgPadding << 1);
            // Keeps the panel at an 876:446 ratio; e.g. mainBgWidth 1040 gives 1040 * 446 / 876 =
            // 529 after integer division.
            mainBgHeight = mainBgWidth * 446 / 876;

            // -> 添加 与 减少
            addWidth = (int) context.getResources()
                    .getDimension(R.dimen.base_ui_reward_self_compute_size);
            addHeight = addWidth;

            subWidth = addWidth;
            subHeight = addWidth;

            // -> 编辑框
            editWidth = (int) context.getResources()
                    .getDimension(R.dimen.base_ui_reward_self_edit_width);
            editHeight = (int) context.getResources()
                    .getDimension(R.dimen.base_ui_reward_self_edit_height);

            // -> 确定按钮
            confirmWidth = mainBgWidth - (landscapePadding << 1);
            // Keeps the confirm button at a 651:131 ratio; e.g. mainBgWidth 1040 with
            // landscapePadding 30 gives confirmWidth 980 and confirmHeight 128380 / 651 = 197.
            confirmHeight = confirmWidth * 131 / 651;

            // 设置自身的高度
            height = selectedHeight + smallPadding + tipsArrowHeight + mainBgHeight;

            // -> 自定义背景和选中Rect
            selectedRect.right = width - ((width - mainBgWidth) >> 1);
            selectedRect.left = selectedRect.right - selectedWidth;
            selectedRect.top = 0;
            selectedRect.bottom = selectedHeight + selectedRect.top;

            // tips 箭头
            tipsArrowRect.left = (selectedRect.left + selectedRect.right) >> 1;
            tipsArrowRect.left -= tipsArrowWidth >> 1;
            tipsArrowRect.right = tipsArrowRect.left + tipsArrowWidth;

            tipsArrowRect.top = selectedRect.bottom;
            tipsArrowRect.bottom = tipsArrowRect.top + tipsArrowHeight;

            // 背景区域
            mainBgRect.left = (width - mainBgWidth) >> 1;

            mainBgRect.right = mainBgRect.left + mainBgWidth;
            mainBgRect.top = tipsArrowRect.bottom;

            mainBgRect.bottom = mainBgRect.top + mainBgHeight;

            // 间隔
            int space = (mainBgHeight - confirmHeight - editHeight) / 3;
            // 确定按钮
            confirmRect.left =  (width - confirmWidth) >> 1;
            confirmRect.right = confirmRect.left + confirmWidth;
            confirmRect.bottom = mainBgRect.bottom - space;
            confirmRect.top = confirmRect.bottom - confirmHeight;

            // 减少
            subRect.left = confirmRect.left;
            subRect.right = subRect.left + subWidth;
            subRect.bottom = confirmRect.top - space ;
            subRect.top = subRect.bottom - subHeight;

            // 增加
            addRect.right = confirmRect.right;
            addRect.left = addRect.right - subWidth;
            addRect.bottom = subRect.bottom;
            addRect.top = subRect.top;

            // 编辑
            editRect.left = confirmRect.left
                    + addWidth + ((confirmWidth - addWidth - subWidth - editWidth) >> 1);
            editRect.right = editRect.left + editWidth;
            editRect.top = subRect.top;
            editRect.bottom = subRect.bottom;
        }

        // 重新测量大小
        measureExactly(selectedView, selectedWidth, selectedHeight);
        measureExactly(tipsArrowView, tipsArrowWidth, tipsArrowHeight);

        measureExactly(addView, addWidth, addHeight);
        measureExactly(subView, subWidth, subHeight);
        measureExactly(editView, editWidth, editHeight);

        measureExactly(mainBgView, mainBgWidth, mainBgHeight);
        measureExactly(confirmView, confirmWidth, confirmHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * Returns the raw text of the field, which may be empty; no parsing or range check is done
     * here.
     */
    public String getSelfRewardStr() {
        return editView.getText().toString();
    }

    public void setConfirmClickListener(OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }
}
