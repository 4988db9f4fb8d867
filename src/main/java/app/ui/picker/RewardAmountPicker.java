/*
 * Implements a compound view for choosing a reward amount: a text field holding an integer,
 * increase and decrease buttons that step it by 10 with a floor of 1000, and a confirm button
 * whose listener callers attach. A long press posts a delayed Handler message (1 adds, 2
 * subtracts) that handleStep applies and re-posts until a touch up or cancel removes it. onMeasure
 * derives every child size and rectangle once from the screen width and dimension resources.
 * onLayout only places children at those rectangles.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;

import java.lang.ref.WeakReference;

import view.BaseCompoundView;

public class RewardAmountPicker extends BaseCompoundView {

    private ImageView iconLeft;
    private ImageView iconRight;
    private ImageView background;
    private ImageView increaseButton;
    private ImageView decreaseButton;
    private EditText valueInput;
    private TextView confirmButton;

    /**
     * Child rectangles are filled once in onMeasure and applied unchanged by onLayout.
     */
    private Rect iconLeftBounds;
    private Rect iconRightBounds;
    private Rect backgroundBounds;
    private Rect increaseBounds;
    private Rect decreaseBounds;
    private Rect inputBounds;
    private Rect confirmBounds;

    /**
     * Square size of iconLeft, derived in onMeasure from the screen width.
     */
    private int buttonWidth;
    private int buttonHeight;
    private int iconRightWidth;
    private int iconRightHeight;

    private int backgroundWidth;
    private int backgroundHeight;

    private int increaseWidth;
    private int increaseHeight;

    private int decreaseWidth;
    private int decreaseHeight;

    private int inputWidth;
    private int inputHeight;

    private int confirmWidth;
    private int confirmHeight;

    /**
     * Read in initSpacing. innerPadding insets the background and sideMargin insets the confirm
     * button; topMargin only adds to the measured height.
     */
    private int sideMargin;
    private int topMargin;
    private int innerPadding;

    /**
     * Null until initHandler runs; the long-click listeners and handleStep call it without a null
     * check.
     */
    private Handler handler;

    public RewardAmountPicker(Context context) {
        this(context,null);
    }

    public RewardAmountPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initSpacing(Context context) {
        // The int cast truncates each dimension to whole pixels.
        sideMargin = (int)context.getResources().getDimension(R.dimen.u);
        topMargin = (int)context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.n);
        innerPadding = (int)context.getResources().getDimension(R.dimen.t);
    }

    @Override
    public void initRects(Context context) {
        iconLeftBounds = new Rect();
        iconRightBounds = new Rect();
        backgroundBounds = new Rect();
        increaseBounds = new Rect();
        decreaseBounds = new Rect();
        inputBounds = new Rect();
        confirmBounds = new Rect();
    }

    @Override
    public void initSizes(Context context) {


    }

    @Override
    public void initViews(Context context) {
        // Inflates into this view itself, so the findViewById calls below search its own children.
        LayoutInflater.from(context).inflate(R.layout.G,this);

        iconLeft = (ImageView) findViewById(R.id.R0);
        iconRight = (ImageView) findViewById(R.id.T0);
        background = (ImageView) findViewById(R.id.Q0);
        increaseButton = (ImageView) findViewById(R.id.N0);
        increaseButton.setEnabled(true);
        increaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Starts auto-repeat: message 1 fires after 100 ms and handleStep re-posts it.
                // Returning false leaves the long press unconsumed, so on release the click
                // listener also adds one step.
                RewardAmountPicker.this.handler.sendEmptyMessageDelayed(1,100);
                return false;
            }
        });

        increaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int action = motionEvent.getAction();

                // Release or cancel drops the pending message and ends the repeat; returning false
                // lets normal click and long-click handling run.
                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                    RewardAmountPicker.this.handler.removeMessages(1);
                }
                return false;
            }
        });

        increaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field becomes 1000; otherwise the value rises by 10, so 1230 becomes
                // 1240. Non-empty text must parse as an int.
                int add = 1000;

                String valueStr = valueInput.getText().toString();

                if(!TextUtils.isEmpty(valueStr)){

                    int value = Integer.parseInt(valueStr);
                    add = value + 10;
                    if(!decreaseButton.isEnabled()){
                        decreaseButton.setEnabled(true);
                    }
                }

                valueInput.setText(String.valueOf(add));
                // Keeps the cursor after the last digit.
                valueInput.setSelection(valueInput.getText().toString().length());
            }
        });


        decreaseButton = (ImageView) findViewById(R.id.S0);
        // Starts disabled; an increase click or any text change enables it.
        decreaseButton.setEnabled(false);
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same auto-repeat as increase, using message 2 for subtraction.
                RewardAmountPicker.this.handler.sendEmptyMessageDelayed(2,100);
                return false;
            }
        });

        decreaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                int action = motionEvent.getAction();

                if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                    RewardAmountPicker.this.handler.removeMessages(2);
                }
                return false;
            }
        });

        decreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String valueStr = valueInput.getText().toString();

                if(!TextUtils.isEmpty(valueStr)){
                    int value = Integer.parseInt(valueStr);
                    // Steps down by 10 but never below 1000: 1500 becomes 1490, while 1005 becomes
                    // 1000 and disables the button. An empty field also becomes 1000.
                    int minus = value - 10;
                    if(minus < 1000){
                        valueInput.setText(String.valueOf(1000));

                        // Must come after setText, since setText fires afterTextChanged, which
                        // would re-enable the button.
                        decreaseButton.setEnabled(false);


                    }else{
                        valueInput.setText(String.valueOf(minus));
                    }
                }else{
                    valueInput.setText(String.valueOf(1000));
                }

                valueInput.setSelection(valueInput.getText().toString().length());
            }
        });

        // Assigned after the button listeners are attached; they read this field only when
        // clicked, so it is set by then.
        valueInput = (EditText) findViewById(R.id.P0);
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, typed or set by a button, re-enables decrease; only the floor branch
                // of the click handler disables it again.
                if(!decreaseButton.isEnabled()){
                    decreaseButton.setEnabled(true);
                }
            }
        });
        valueInput.setSelection(valueInput.getText().toString().length());
        confirmButton = (TextView) findViewById(R.id.O0);

    }

    /**
     * Returns the raw text, which may be empty or typed below 1000, since only the buttons enforce
     * the floor.
     */
    public String getSelfRewardStr() {
        return valueInput.getText().toString();
    }

    /**
     * Must run before any long press. Later calls keep the same instance and its pending messages.
     */
    public void initHandler() {

        if(handler == null){
            handler = new WeakHandler(this);
        }
    }

    /**
     * Uses only the rectangles from onMeasure and ignores the passed edges.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        layoutChild(this.background,this.backgroundBounds);
        layoutChild(this.iconLeft, this.iconLeftBounds);
        layoutChild(this.iconRight,this.iconRightBounds);
        layoutChild(this.increaseButton,this.increaseBounds);
        layoutChild(this.decreaseButton,this.decreaseBounds);

        layoutChild(this.valueInput,this.inputBounds);
        layoutChild(this.confirmButton,this.confirmBounds);



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sizes and rectangles are computed only while the cached width or height is zero, and the
        // measure specs are ignored: the width is the full screen width in pixels. initSpacing and
        // initRects must have run first.
        if (this.measuredWidth == 0 || this.measuredHeight == 0) {


            this.measuredWidth = context.getResources().getDisplayMetrics().widthPixels;

            int spacing = (int)context.getResources().getDimension(R.dimen.t);
            // A quarter of the width left after five spacings, kept square: for a 1080 px screen
            // and 20 px spacing, (1080 - 100) >> 2 = 245.
            buttonWidth = (this.measuredWidth - spacing * 5) >> 2;
            buttonHeight = buttonWidth;

            iconRightWidth = (int)context.getResources().getDimension(R.dimen.z);
            iconRightHeight = (int)context.getResources().getDimension(R.dimen.y);

            backgroundWidth = this.measuredWidth - (innerPadding << 1);
            // Fixed aspect ratio: 20 px innerPadding on 1080 px gives width 1040 and height 1040 *
            // 446 / 876 = 529.
            backgroundHeight = backgroundWidth * 446 / 876;

            increaseWidth = (int)context.getResources().getDimension(R.dimen.v);
            increaseHeight =  increaseWidth;
            decreaseWidth = increaseWidth;
            decreaseHeight = increaseWidth;

            inputWidth = (int)context.getResources().getDimension(R.dimen.x);
            inputHeight = (int)context.getResources().getDimension(R.dimen.w);

            confirmWidth = backgroundWidth - (sideMargin << 1);
            // Same approach for the confirm button: 30 px sideMargin gives width 980 and height
            // 980 * 131 / 651 = 197.
            confirmHeight = confirmWidth * 131 / 651;

            // Stacks iconLeft, iconRight and the background from the top; no rectangle is shifted
            // by topMargin, so its height is left below the background.
            this.measuredHeight = buttonHeight + topMargin + iconRightHeight + backgroundHeight;

            // Subtraction binds tighter than >>, so this is W - ((W - backgroundWidth) >> 1), the
            // background's right edge: 1080 - 20 = 1060.
            iconLeftBounds.right =  this.measuredWidth - (this.measuredWidth - backgroundWidth >> 1);
            iconLeftBounds.left = iconLeftBounds.right - buttonWidth;
            iconLeftBounds.top = 0;
            iconLeftBounds.bottom = buttonHeight;

            // (left + right) >> 1 is taken before subtracting 11, so iconRight starts 11 px left
            // of iconLeft's centre: (815 + 1060) >> 1 = 937, giving 926.
            iconRightBounds.left = (iconLeftBounds.left + iconLeftBounds.right >> 1) - 11;
            iconRightBounds.right = iconRightBounds.left + iconRightWidth;
            iconRightBounds.top = buttonHeight;
            iconRightBounds.bottom = iconRightBounds.top + iconRightHeight;


            // Centred horizontally, directly below iconRight.
            backgroundBounds.left = (this.measuredWidth - backgroundWidth) >> 1;
            backgroundBounds.right = backgroundBounds.left + backgroundWidth;
            backgroundBounds.top = iconRightBounds.bottom;
            backgroundBounds.bottom = backgroundBounds.top + backgroundHeight;

            // The background height left over after confirmHeight and inputHeight, split three
            // ways; the gap below confirm and the gap above it use this value. With an input
            // height of 100: (529 - 197 - 100) / 3 = 77.
            int interval = (backgroundHeight - confirmHeight - inputHeight) / 3;

            confirmBounds.left = (this.measuredWidth - confirmWidth) >> 1;
            confirmBounds.right = confirmBounds.left + confirmWidth;
            confirmBounds.bottom = backgroundBounds.bottom - interval;
            confirmBounds.top = confirmBounds.bottom - confirmHeight;

            // Decrease and increase sit at the confirm button's left and right edges, one gap
            // above it.
            decreaseBounds.left = confirmBounds.left;
            decreaseBounds.right = decreaseBounds.left + decreaseWidth;
            decreaseBounds.bottom = confirmBounds.top - interval;
            decreaseBounds.top = decreaseBounds.bottom - decreaseHeight;

            increaseBounds.right = confirmBounds.right;
            increaseBounds.left = increaseBounds.right - decreaseWidth;
            increaseBounds.bottom = decreaseBounds.bottom;
            increaseBounds.top = decreaseBounds.top;


            // Centres the input between the two buttons; because - binds tighter than >>, the
            // shift is the whole leftover width halved.
            inputBounds.left = confirmBounds.left + increaseWidth + (confirmWidth - increaseWidth - decreaseWidth - inputWidth >> 1);
            inputBounds.right = inputBounds.left + inputWidth;
            inputBounds.top = decreaseBounds.top;
            inputBounds.bottom = decreaseBounds.bottom;



        }

        // Children are measured exactly on every pass, using the cached sizes.
        measureExactly(this.iconLeft,buttonWidth,buttonHeight);
        measureExactly(this.iconRight,iconRightWidth,iconRightHeight);
        measureExactly(this.increaseButton,increaseWidth,increaseHeight);
        measureExactly(this.decreaseButton,decreaseWidth,decreaseHeight);
        measureExactly(this.valueInput,inputWidth,inputHeight);
        measureExactly(this.background,backgroundWidth,backgroundHeight);
        measureExactly(this.confirmButton,confirmWidth,confirmHeight);




        this.setMeasuredDimension(this.measuredWidth,this.measuredHeight);
    }

    public void setConfirmClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }



    /**
     * Holds the picker through a WeakReference, so queued repeat messages do not keep the view
     * reachable, and messages that arrive after it is collected are dropped. The no-argument
     * Handler constructor binds to the creating thread's Looper, so initHandler needs a thread
     * that has one, such as the main thread.
     */
    private static class WeakHandler extends Handler{
        private WeakReference viewRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(this.viewRef != null) {
                View view = (View)this.viewRef.get();
                if(view != null) {
                    RewardAmountPicker.dispatchMessage((RewardAmountPicker)view,msg);
                }
            }

        }

        private WeakHandler(View view) {
            this.viewRef = new WeakReference<>(view);
        }
    }

    /**
     * Lets the static handler class reach the instance's handleStep.
     */
    static void dispatchMessage(RewardAmountPicker view, Message msg){
        view.handleStep(msg);
    }

    // Steps the value and re-posts itself every 100 ms while a button is held down
    private void handleStep(Message msg) {

        // Each case re-posts the same message only when the field is non-empty, so clearing the
        // field also ends the repeat.
        switch (msg.what){
            case 1:
                //加
                String valueStr = this.valueInput.getText().toString();
                if(!TextUtils.isEmpty(valueStr)){

                    int value = Integer.parseInt(valueStr);
                    int addValue = value + 10;
                    valueInput.setText(String.valueOf(addValue));
                    valueInput.setSelection(valueInput.getText().toString().length());
                    handler.sendEmptyMessageDelayed(1,100);
                }

                break;

            // Subtraction floors at 1000 like the click path; the setText here re-enables decrease
            // through the text watcher.
            case 2:
                String minusValueStr = this.valueInput.getText().toString();
                if(!TextUtils.isEmpty(minusValueStr)){

                    int value = Integer.parseInt(minusValueStr);
                    int addValue = value - 10;
                    if(addValue < 1000){
                        addValue = 1000;
                    }
                    valueInput.setText(String.valueOf(addValue));
                    valueInput.setSelection(valueInput.getText().toString().length());
                    handler.sendEmptyMessageDelayed(2,100);
                }
                break;
        }
    }
}
