/*
 * Builds a full-screen TV authorization screen by hand, with every size and gap given in pixels of
 * a 1920x1080 reference and scaled by the real screen width or height. onMeasure first runs
 * measureChildren, which computes sizes, some by measuring children unconstrained, and then forces
 * each child to exactly that size. onLayout fills the Rects in layoutChildren and places each
 * child in its Rect. Selection uses the selected state rather than Android focus. dispatchKeyEvent
 * moves it along confirm button, first item, second item, and Enter clicks currentView.
 */
package app.ui.tvauth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.R;
import com.bravovio.account.view.TvStationAuthorizeItem;

import de.hdodenhof.circleimageview.CircleImageView;

public class TvAuthorizeView extends ViewGroup {

    /**
     * Read once from display metrics in initViews. onMeasure always reports this size, whatever
     * the parent allows.
     */
    private int screenWidth, screenHeight;

    public View backgroundView;
    public TextView titleView;

    public CircleImageView avatarView;
    public TextView nameView;
    public TextView subtitleView;
    public TitledRecyclerLayout statusBadge;
    public TextView confirmButton;
    public TvStationAuthorizeItem firstStationItem;
    public TvStationAuthorizeItem secondStationItem;

    /**
     * The child that Enter or D-pad center clicks. It is set only through setCurrentView, which
     * also marks it selected.
     */
    private View currentView;

    private int contentWidth;
    private int contentHeight;
    private int titleWidth;
    private int titleHeight;
    private int avatarWidth;
    private int avatarHeight;
    private int nameWidth;
    private int nameHeight;
    private int subtitleWidth;
    private int subtitleHeight;
    private int badgeWidth;
    private int badgeHeight;
    private int buttonWidth;
    private int buttonHeight;
    private int firstItemWidth;
    private int firstItemHeight;
    private int secondItemWidth;
    private int secondItemHeight;

    /**
     * Scaled spacings recomputed on every measure pass and read by layoutChildren.
     */
    private int titleGap;
    private int nameGap;
    private int badgeOffset;
    private int horizontalMargin;
    private int bottomMargin;
    private int itemGap;

    /**
     * Allocated once in initRects and refilled on every layout pass, so none are allocated during
     * layout.
     */
    private Rect backgroundRect;
    private Rect titleRect;
    private Rect avatarRect;
    private Rect nameRect;
    private Rect subtitleRect;
    private Rect badgeRect;
    private Rect buttonRect;
    private Rect firstItemRect;
    private Rect secondItemRect;

    public TvAuthorizeView(Context context) {
        this(context, null);
    }

    public TvAuthorizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        initRects();
    }

    /**
     * layoutChildren must fill every Rect before any child is placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        layoutChildren();

        layoutChild(backgroundView, backgroundRect);
        layoutChild(titleView, titleRect);
        layoutChild(avatarView, avatarRect);
        layoutChild(nameView, nameRect);
        layoutChild(subtitleView, subtitleRect);
        layoutChild(statusBadge, badgeRect);
        layoutChild(confirmButton, buttonRect);
        layoutChild(secondStationItem, secondItemRect);
        layoutChild(firstStationItem, firstItemRect);
    }

    /**
     * super.onMeasure's result is overwritten by setMeasuredDimension at the end.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Must run before the measureExactly calls, which read the sizes it computes.
        measureChildren();

        measureExactly(backgroundView, contentWidth, contentHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(avatarView, avatarWidth, avatarHeight);
        measureExactly(nameView, nameWidth, nameHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
        measureExactly(statusBadge, badgeWidth, badgeHeight);
        measureExactly(confirmButton, buttonWidth, buttonHeight);
        measureExactly(firstStationItem, firstItemWidth, firstItemHeight);
        measureExactly(secondStationItem, secondItemWidth, secondItemHeight);

        setMeasuredDimension(screenWidth, screenHeight);
    }

    private void initViews(Context context) {

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        setBackgroundColor(0xFF000000);

        backgroundView = new View(context);
        backgroundView.setBackgroundResource(R.drawable.tv_authorize_background);
        addView(backgroundView);

        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        // The multiplication comes before the division so integer math keeps precision; 40 / 1080
        // alone would be 0. On a 720-pixel-tall screen this gives 40 * 720 / 1080 = 26 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * screenHeight / 1080);
        titleView.setTextColor(Color.parseColor("#818181"));
        titleView.setText(R.string.tv_authorize_title);
        addView(titleView);

        avatarView = new CircleImageView(context);
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setIncludeFontPadding(false);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * screenHeight / 1080);
        nameView.setTextColor(Color.parseColor("#313131"));
        addView(nameView);

        subtitleView = new TextView(context);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        subtitleView.setTextColor(Color.parseColor("#818181"));
        addView(subtitleView);

        statusBadge = new TitledRecyclerLayout(context);
        addView(statusBadge);

        confirmButton = new TextView(context);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        confirmButton.setText(R.string.tv_authorize_confirm);
        confirmButton.setTextColor(0xFFFFFFFF);
        confirmButton.setBackgroundResource(R.drawable.tv_authorize_button_background);
        addView(confirmButton);

        firstStationItem = new TvStationAuthorizeItem(context);
        Resources res = getResources();
        firstStationItem.setItem(R.drawable.tv_authorize_first_item_icon, res.getString(R.string.tv_authorize_first_item));
        addView(firstStationItem);

        secondStationItem = new TvStationAuthorizeItem(context);
        secondStationItem.setItem(R.drawable.tv_authorize_second_item_icon, res.getString(R.string.tv_authorize_second_item));
        addView(secondStationItem);

        // Initial state: the confirm button is both selected and current.
        confirmButton.setSelected(true);
        setCurrentView(confirmButton);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                // direction keys move the selection and are not passed on
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // When no move is possible this returns false without calling super, so
                    // children never receive direction keys.
                    return findFocusView(keyCode);
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The Enter key still reaches super after the click, because of the break.
                    currentView.performClick();
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Walks a three-step chain. Right or down moves button to first item (skipping it when hidden)
     * to second item; left or up reverses. Each step clears the old selection before
     * setCurrentView sets the new one, so exactly one stays selected. Returns true only when the
     * selection moved; for example, down on the second item returns false.
     */
    private boolean findFocusView(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (confirmButton.isSelected()) {
                    confirmButton.setSelected(false);
                    // isShown is false when the item or an ancestor is not visible, so a hidden
                    // first item is skipped.
                    if (firstStationItem.isShown()) {
                        setCurrentView(firstStationItem);
                    } else {
                        setCurrentView(secondStationItem);
                    }
                    return true;
                } else if (firstStationItem.isSelected()) {
                    firstStationItem.setSelected(false);
                    setCurrentView(secondStationItem);
                    return true;
                }
                return false;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (secondStationItem.isSelected()) {
                    secondStationItem.setSelected(false);
                    if (firstStationItem.isShown()) {
                        setCurrentView(firstStationItem);
                    } else {
                        setCurrentView(confirmButton);
                    }
                    return true;
                } else if (firstStationItem.isSelected()) {
                    firstStationItem.setSelected(false);
                    setCurrentView(confirmButton);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void layoutChild(View child, Rect rect) {
        child.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    private void measureChildren() {

        // On 1920x1080 these equal the literals. On 1280x720, titleGap = 43 * 720 / 1080 = 28,
        // because 30960 / 1080 is truncated.
        titleGap = 43 * screenHeight / 1080;
        nameGap = 16 * screenHeight / 1080;
        badgeOffset = 208 * screenHeight / 1080;
        horizontalMargin = 66 * screenWidth / 1920;
        bottomMargin = 84 * screenHeight / 1080;
        itemGap = 33 * screenHeight / 1080;

        contentWidth = 730 * screenWidth / 1920;
        contentHeight = 600 * screenHeight / 1080;

        titleHeight = 40 * screenHeight / 1080;
        // An unspecified width lets the text take its natural width, and that measured width later
        // becomes its exact width, so the Rect fits the text for centering.
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        titleWidth = titleView.getMeasuredWidth();

        // The avatar is square, scaled on the width for both sides.
        avatarWidth = avatarHeight = 134 * screenWidth / 1920;

        nameHeight = titleHeight;
        nameView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        nameWidth = nameView.getMeasuredWidth();

        subtitleHeight = 30 * screenHeight / 1080;
        subtitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(subtitleHeight, MeasureSpec.EXACTLY));
        subtitleWidth = subtitleView.getMeasuredWidth();

        badgeWidth = contentWidth;
        // This equals badgeOffset, so the exact height given to the badge matches the Rect that
        // layoutChildren builds from badgeOffset.
        badgeHeight = 208 * screenHeight / 1080;

        // The button and both items are measured fully unconstrained, so their own content and
        // padding decide their size.
        confirmButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        buttonWidth = confirmButton.getMeasuredWidth();
        buttonHeight = confirmButton.getMeasuredHeight();

        firstStationItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        firstItemWidth = firstStationItem.getMeasuredWidth();
        firstItemHeight = firstStationItem.getMeasuredHeight();

        secondStationItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        secondItemWidth = secondStationItem.getMeasuredWidth();
        secondItemHeight = secondStationItem.getMeasuredHeight();
    }

    private void layoutChildren() {
        //main content
        backgroundRect.left = (screenWidth - contentWidth) / 2;
        // Centers the panel on the screen. For example, a width of 1920 with contentWidth 730
        // gives left = (1920 - 730) / 2 = 595.
        backgroundRect.top = (screenHeight - contentHeight) / 2;
        backgroundRect.right = backgroundRect.left + contentWidth;
        backgroundRect.bottom = backgroundRect.top + contentHeight;

        //title
        titleRect.left = (screenWidth - titleWidth) / 2;
        // titleGap is used both above and below the title.
        titleRect.top = backgroundRect.top + titleGap;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.bottom = titleRect.top + titleHeight;

        //avatar
        avatarRect.left = (screenWidth - avatarWidth) / 2;
        avatarRect.top = titleRect.bottom + titleGap;
        avatarRect.right = avatarRect.left + avatarWidth;
        avatarRect.bottom = avatarRect.top + avatarHeight;

        //name
        nameRect.left = (screenWidth - nameWidth) / 2;
        nameRect.top = avatarRect.bottom + nameGap;
        nameRect.right = nameRect.left + nameWidth;
        nameRect.bottom = nameRect.top + nameHeight;

        //subtitle
        subtitleRect.left = (screenWidth - subtitleWidth) / 2;
        subtitleRect.top = nameRect.bottom + nameGap;
        subtitleRect.right = subtitleRect.left + subtitleWidth;
        subtitleRect.bottom = subtitleRect.top + subtitleHeight;

        //badge
        badgeRect.left = (screenWidth - badgeWidth) / 2;
        // The badge is pinned to the panel's bottom edge and right edge, with its height taken
        // from badgeOffset.
        badgeRect.bottom = backgroundRect.bottom;
        badgeRect.right = backgroundRect.right;
        badgeRect.top = backgroundRect.bottom - badgeOffset;

        //button
        buttonRect.left = (screenWidth - buttonWidth) / 2;
        // The button straddles the panel's bottom edge. With buttonHeight 60, bottom is the panel
        // bottom + 30 and top is the panel bottom - 30.
        buttonRect.bottom = backgroundRect.bottom + buttonHeight / 2;
        buttonRect.right = buttonRect.left + buttonWidth;
        buttonRect.top = buttonRect.bottom - buttonHeight;

        //item
        secondItemRect.right = screenWidth - horizontalMargin;
        secondItemRect.bottom = screenHeight - bottomMargin;
        secondItemRect.left = secondItemRect.right - secondItemWidth;
        secondItemRect.top = secondItemRect.bottom - secondItemHeight;
        firstItemRect.right = screenWidth - horizontalMargin;
        firstItemRect.bottom = secondItemRect.top - itemGap;
        firstItemRect.left = firstItemRect.right - firstItemWidth;
        firstItemRect.top = firstItemRect.bottom - firstItemHeight;
    }

    private void initRects() {
        backgroundRect = new Rect();
        titleRect = new Rect();
        avatarRect = new Rect();
        nameRect = new Rect();
        subtitleRect = new Rect();
        badgeRect = new Rect();
        buttonRect = new Rect();
        firstItemRect = new Rect();
        secondItemRect = new Rect();
    }

    /**
     * Forces the child to the given size, ignoring what it would ask for.
     */
    private void measureExactly(View view, int width, int height) {
        view.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The previous selection is not cleared here, so callers must clear it first.
     */
    private void setCurrentView(View child) {
        child.setSelected(true);
        currentView = child;
    }

    public View getCurrentView() {
        return currentView;
    }

}
