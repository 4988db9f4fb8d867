/*
 * Builds the comic reader screen as one custom view: a vertical page list with overlay controls
 * placed over it, including a top bar, a bottom bar with an info row, a settings menu, a
 * table-of-contents drawer, a pay panel, a next-episode button, a page footer and an auto-read
 * button. onMeasure computes a rectangle for every child and onLayout applies them. Single taps on
 * the list either scroll by an edge tap or toggle the controls, and scrolling hides visible
 * controls and updates the progress text. Show and hide run as view animations that share one
 * listener, which sets the final visibility, chains the menu and info-row swaps, and re-enables
 * input through controlsEnabled. Auto-read smooth-scrolls toward the last page at a
 * level-dependent speed and keeps the screen on, and touching the list stops it.
 */
package com.sysato.comic.layouts.read;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import adapter.EpisodeListAdapter;

import app.analytics.ShareTrackerHub;
import app.comic.util2.AutoReadManager;
import app.comic.util2.NumberFormatter;
import app.comic.util2.ReaderPrefs;
import app.comic.util2.SpmReporter;
import app.episode.pay.EpisodePayPanel;
import app.font.FontModePrefs;
import app.home.model.ComicPicturesResult;
import app.prefs.AppPrefs;
import app.result.DisplayUtils;

import com.sysato.comic.activity.ReadActivity;
import com.sysato.comic.comic.R;
import com.sysato.comic.layouts.layoutManager.ReadLinearLayoutManager;

import java.util.Locale;

import view.BaseCompoundView;

/**
 * The view listens for clicks on its own internal buttons and for the paging checkbox, and routes
 * them by view id in onClick and onCheckedChanged. The host supplies every other listener through
 * the setters.
 */
public class ReadView extends BaseCompoundView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The scrolling page list. initViews attaches the tap gesture, the touch listener that stops
     * auto-read, and the scroll listener that drives page progress and the next button.
     */
    public ReadRecyclerView contentRecyclerView;

    private View topBarPanel;
    private View backButton;
    private TextView cartoonTitleView;
    private TextView titleText;
    private ImageView menuDetailButton;
    private ImageView menuMoreButton;

    private View bottomPanel;
    private View catalogueButton;
    private View settingsButton;
    private View likeButton;
    private TextView likeCountView;
    private ImageView likeIcon;
    private View commentButton;
    private TextView commentCountView;
    /**
     * Row inside the bottom panel. It is hidden while the settings menu or the pay panel is shown,
     * and the bottom panel background switches between a solid color and transparent with it.
     */
    private View infoPanel;
    private TextView commentEditView;
    private ImageView sendCommentButton;
    private ImageView autoReadButton;
    private View menuPanel;
    public ImageView menuIcon;

    private View fontSection;

    private TextView simplifiedFontView;
    private TextView traditionalFontView;
    private TextView fontDescView;

    private View subscribeRow;
    private TextView tocTitleView;
    private TextView tocCountView;
    private CheckBox pagingCheckBox;
    private CheckBox subscribeCheckBox;

    private TextView orientationOption1;
    private TextView orientationOption0;
    private TextView orientationLabelView;
    private TextView followSystemView;
    private SeekBar brightnessSeekBar;
    public TextView statusTextView;
    private LinearLayout footerPanel;
    public ImageView infoIcon;
    public TextView pageIndicatorView;
    /**
     * Full-size frame. onMeasure measures it to the whole view and onLayout places it over the
     * whole view.
     */
    public FrameLayout overlayFrame;
    public EpisodePayPanel payPanel;
    /**
     * Full-screen backdrop behind the table of contents. Its visibility is what isTocVisible
     * reports, and clicking it closes the drawer.
     */
    private View tocBackdrop;
    private View tocPanel;
    private RecyclerView tocRecyclerView;
    private View nextButton;

    /**
     * Child bounds filled in place by onMeasure and applied unchanged by onLayout. They are
     * allocated once in initRects.
     */
    private Rect contentRect;
    private Rect topBarRect;
    private Rect bottomRect;
    private Rect menuRect;
    private Rect nextRect;
    private Rect footerRect;
    private Rect overlayRect;
    private Rect payRect;
    private Rect tocBackdropRect;
    private Rect autoReadRect;

    /**
     * Child sizes cached from the last size change. They are reused by every later measure pass
     * until the view size changes again.
     */
    private int contentWidth;
    private int contentHeight;
    private int payPanelWidth;
    private int payPanelHeight;
    private int tocBackdropWidth;
    private int tocBackdropHeight;
    private int topBarWidth;
    private int topBarHeight;
    private int bottomPanelWidth;
    private int bottomPanelHeight;
    private int menuPanelWidth;
    private int menuPanelHeight;
    private int nextButtonWidth;
    private int nextButtonHeight;
    private int footerWidth;
    private int footerHeight;
    private int autoReadButtonWidth;
    private int autoReadButtonHeight;

    /**
     * The pay panel height is the view height minus the top bar height minus this inset, so it
     * ends this far above the bottom edge.
     */
    private int payPanelInset;
    /**
     * The settings menu's bottom edge sits this far above the bottom of the view.
     */
    private int menuPanelInset;
    /**
     * The auto-read button is anchored these distances from the right and bottom edges; see the
     * rectangle math at the end of the size-change block in onMeasure.
     */
    private int autoReadEndMargin;
    private int autoReadBottomMargin;

    private int cartoonId;
    private int episodeId;
    private String episodeTitle;
    /**
     * Holds 1 or 0. With 1 the table of contents uses 35% of the width and the pay panel row type
     * passed to setSupportSubscribe is 2; otherwise it uses 65% and type 1.
     */
    private int orientation;
    /**
     * Number of pictures from the last non-null result given to setPageCount. setPage uses it to
     * clamp the position and compute the percentage.
     */
    private int pageCount;

    /**
     * When true, single taps in the top or bottom quarter scroll the list instead of toggling the
     * controls.
     */
    private boolean clickTurnPage;
    /**
     * Gates the next button: even with the last item reached and no further scroll possible, the
     * button is shown only when this is true.
     */
    private boolean nextViewAvailable;
    /**
     * Cleared while dismissControls runs its pay panel hide, so a second dismiss in that window
     * takes the immediate path instead of starting another hide. The hide's completion callback
     * sets it back to true.
     */
    private boolean payPromptPending = true;
    /**
     * Cleared whenever an animated show or hide starts and set again in the shared animation
     * listener. While it is false, toggleControls and every onClick branch except the
     * table-of-contents backdrop do nothing.
     */
    private boolean controlsEnabled = true;
    /**
     * Set by setOrientation and consumed by the next qualifying scroll callback. That callback
     * hides the menu instantly instead of toggling the controls.
     */
    private boolean orientationChanging = false;

    /**
     * Downward translation applied to the auto-read button while auto-read runs. stopAutoRead
     * animates it back to 0.
     */
    private final int autoReadHideOffset = DisplayUtils.dp(88.0F);

    private Animation topBarShowAnim;
    private Animation topBarHideAnim;
    private Animation bottomShowAnim;
    private Animation bottomHideAnim;
    private Animation menuShowAnim;
    private Animation menuHideAnim;
    private Animation tocShowAnim;
    private Animation tocHideAnim;
    private Animation infoShowAnim;
    private Animation infoHideAnim;

    /**
     * By default a tap toggles the controls.
     */
    private TapListener tapListener;

    private TypefaceChangeListener typefaceChangeListener;
    private OrientationChangeListener orientationChangeListener;

    public ReadView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Each show or hide is its own Animation instance, even when two load the same resource.
        // The shared listener tells them apart by identity, so they must stay separate objects.
        topBarShowAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.k);
        topBarHideAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.l);
        bottomShowAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.a);
        bottomHideAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.b);
        menuShowAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.a);
        menuHideAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.j);
        tocShowAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.c);
        tocHideAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.d);
        infoShowAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.a);
        infoHideAnim = AnimationUtils.loadAnimation(ctx, com.bravovio.comic.base.res.R.anim.b);
        // The info-row swap is forced to 200 ms, independent of the resource's own duration.
        infoShowAnim.setDuration(200);
        infoHideAnim.setDuration(200);
        tapListener = new TapListener() {
            @Override
            public void onTap() {
                toggleControls();
            }
        };
        // The resource color becomes the background of the whole reader view.
        int panelColor = getResources().getColor(R.color.c);
        setBackgroundColor(panelColor);
        orientation = ReaderPrefs.getScreenOrientation(ctx);
    }

    /**
     * Chooses the icon from the current read level while auto-read is active. It shows the idle
     * icon otherwise, and a level not matched by any case leaves the icon as it was.
     */
    private void updateAutoReadIcon() {
        if (AutoReadManager.INSTANCE.isAutoReadActive()) {
            switch (AutoReadManager.INSTANCE.getReadLevel()) {
                case LEVEL_1:
                    autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.L);
                    break;
                case LEVEL_2:
                    autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.N);
                    break;
                case LEVEL_3:
                    autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.M);
                    break;
            }
        } else {
            autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.a);
        }
    }

    // Taps in the top or bottom quarter scroll the content by 80% of the view height.
    private boolean scrollByEdgeTap(MotionEvent e) {
        boolean isHandled = true;
        float y = e.getY();
        // Example: with a height of 2000 px the step is 1600 px. A tap at y=400 (at most 500)
        // scrolls up 1600, a tap at y=1600 (at least 1500) scrolls down 1600, and a tap at y=1000
        // returns false so the caller toggles the controls instead.
        int scroll = (int) (0.8F * measuredHeight);
        if (y >= 0 && y <= measuredHeight * 0.25F) {
            contentRecyclerView.smoothScrollBy(0, -scroll);
        } else if (y >= measuredHeight * 0.75F && y <= measuredHeight) {
            contentRecyclerView.smoothScrollBy(0, scroll);
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * While auto-read is active, any touch on the list stops it and shows the controls. Returning
     * true consumes the event so the list does not also react to it; otherwise false leaves normal
     * touch handling in place.
     */
    private boolean onEdgeTouch(View v, MotionEvent event) {
        if (AutoReadManager.INSTANCE.isAutoReadActive()) {
            stopAutoRead();
            showControls(true);
            return true;
        }
        return false;
    }

    public boolean isMenuVisible() {
        return menuPanel.getVisibility() == VISIBLE;
    }

    /**
     * True if either bar is visible. Hide animations that end while the pay panel is showing leave
     * both bars visible, so this stays true in that case.
     */
    public boolean isControlsVisible() {
        return topBarPanel.getVisibility() == VISIBLE || bottomPanel.getVisibility() == VISIBLE;
    }

    /**
     * Cancels running animations on both bars. Show and hide call it first so a new transition
     * replaces the old one instead of racing it.
     */
    public void clearControlAnimations() {
        bottomPanel.clearAnimation();
        topBarPanel.clearAnimation();
    }

    /**
     * Does nothing when neither bar is visible. Otherwise it hides both bars and, if open, the
     * settings menu, all animated or all immediate.
     */
    public void hideControls(boolean animated) {
        if (isControlsVisible()) {
            hideBars(animated);
            if (isMenuVisible()) {
                hideMenuPanel(animated);
            }
        }
    }

    /**
     * Run after the bottom-hide duration once auto-read starts, ending the window in which the
     * settings button ignores clicks.
     */
    private void enableSettingsButton() {
        settingsButton.setClickable(true);
    }

    /**
     * Fades the button's alpha to 0 over the bottom-hide duration and sets it GONE when the fade
     * ends. Nothing happens if it is already not visible.
     */
    public void fadeOutAutoReadButton() {
        if (autoReadButton.getVisibility() == VISIBLE) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(autoReadButton, "alpha", 1f, 0f).setDuration(bottomHideAnim.getDuration());
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    autoReadButton.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            alphaAnimator.start();
        }
    }

    /**
     * The animated path leaves the GONE change to the shared listener, which then animates the
     * info row back in when no pay panel is shown. The immediate path restores the info row and
     * the solid bottom background at once.
     */
    public void hideMenuPanel(boolean animated) {
        settingsButton.setSelected(false);
        if (animated) {
            menuPanel.clearAnimation();
            menuHideAnim.setAnimationListener(controlsAnimationListener);
            menuPanel.startAnimation(menuHideAnim);
        } else {
            menuPanel.clearAnimation();
            infoPanel.clearAnimation();
            menuPanel.setVisibility(GONE);
            infoPanel.setVisibility(VISIBLE);
            bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), com.sysato.comic.base.ui.R.color.b));
        }
    }

    /**
     * The panel and backdrop become GONE only when the slide-out ends, but list scrolling is
     * turned back on immediately.
     */
    public void hideToc() {
        tocPanel.clearAnimation();
        tocHideAnim.setAnimationListener(controlsAnimationListener);
        tocPanel.startAnimation(tocHideAnim);
        setContentViewEnableScroll(true);
    }

    /**
     * If a pay panel is showing and no hide is already pending, it animates that panel away first
     * and hides the controls after it finishes. Otherwise it hides the controls immediately. In
     * both cases the auto-read button fades out only when auto-read is idle.
     */
    public void dismissControls() {
        if (payPanel.isAnyPanelVisible() && payPromptPending) {
            payPanel.hidePanel(true, new EpisodePayPanel.OnAnimationDoneListener() {
                @Override
                public void onDone() {
                    payPromptPending = true;
                    hideControls(true);
                    if (!AutoReadManager.INSTANCE.isAutoReadActive()) {
                        fadeOutAutoReadButton();
                    }
                }
            });
            payPromptPending = false;
        } else {
            hideControls(false);
            if (!AutoReadManager.INSTANCE.isAutoReadActive()) {
                fadeOutAutoReadButton();
            }
        }
    }

    public boolean isTocVisible() {
        return tocBackdrop.getVisibility() == VISIBLE;
    }

    /**
     * Only the animated path clears controlsEnabled, and the shared listener sets it back when
     * either bar animation ends. The immediate path leaves input enabled.
     */
    public void hideBars(boolean ani) {
        clearControlAnimations();

        if (ani) {
            controlsEnabled = false;
            topBarHideAnim.setAnimationListener(controlsAnimationListener);
            topBarPanel.startAnimation(topBarHideAnim);
            bottomHideAnim.setAnimationListener(controlsAnimationListener);
            bottomPanel.startAnimation(bottomHideAnim);
        } else {
            bottomPanel.setVisibility(GONE);
            topBarPanel.setVisibility(GONE);
        }
    }

    /**
     * Both insets resolve the same dimension resource. The auto-read margins are converted from dp
     * values.
     */
    @Override
    public void initSpacing(Context ctx) {
        payPanelInset = (int) ctx.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.H);
        menuPanelInset = (int) ctx.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.H);
        autoReadEndMargin = DisplayUtils.dp(16.0F);
        autoReadBottomMargin = DisplayUtils.dp(116.0F);
    }

    @Override
    public void initRects(Context ctx) {
        contentRect = new Rect();
        topBarRect = new Rect();
        bottomRect = new Rect();
        menuRect = new Rect();
        nextRect = new Rect();
        footerRect = new Rect();
        overlayRect = new Rect();
        payRect = new Rect();
        tocBackdropRect = new Rect();
        autoReadRect = new Rect();
    }

    @Override
    public void initSizes(Context ctx) {
    }

    @Override
    public void initViews(final Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.read_view, this);
        contentRecyclerView = (ReadRecyclerView) findViewById(R.id.N);

        topBarPanel = findViewById(R.id.U);
        backButton = findViewById(R.id.R);
        cartoonTitleView = (TextView) findViewById(R.id.W);
        titleText = (TextView) findViewById(R.id.T);
        menuDetailButton = (ImageView) findViewById(R.id.S);
        menuMoreButton = (ImageView) findViewById(R.id.V);

        bottomPanel = findViewById(R.id.f);

        catalogueButton = findViewById(R.id.a);
        settingsButton = findViewById(R.id.j);
        likeButton = findViewById(R.id.g);
        likeIcon = (ImageView) findViewById(R.id.i);
        likeCountView = (TextView) findViewById(R.id.h);
        commentButton = findViewById(R.id.b);
        commentCountView = (TextView) findViewById(R.id.c);
        infoPanel = findViewById(R.id.d);
        commentEditView = (TextView) findViewById(R.id.e);
        sendCommentButton = (ImageView) findViewById(R.id.k);
        autoReadButton = (ImageView) findViewById(R.id.r);

        settingsButton.setOnClickListener(this);
        catalogueButton.setOnClickListener(this);
        autoReadButton.setOnClickListener(this);

        menuPanel = findViewById(R.id.m);
        subscribeRow = findViewById(R.id.l);
        subscribeCheckBox = (CheckBox) findViewById(com.sysato.comic.base.ui.R.id.read_subscribe);
        pagingCheckBox = (CheckBox) findViewById(R.id.q);
        orientationLabelView = (TextView) findViewById(R.id.E);
        orientationOption1 = (TextView) findViewById(R.id.C);
        orientationOption0 = (TextView) findViewById(R.id.D);

        fontSection = findViewById(R.id.n);
        fontDescView = (TextView) findViewById(R.id.Z);
        simplifiedFontView = (TextView) findViewById(R.id.Y);
        traditionalFontView = (TextView) findViewById(R.id.X);

        brightnessSeekBar = (SeekBar) findViewById(com.sysato.comic.base.ui.R.id.read_brightness);
        followSystemView = (TextView) findViewById(com.sysato.comic.base.ui.R.id.read_follow_system);

        clickTurnPage = ReaderPrefs.isClickTurnPage(ctx);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not report a paging click or write the preference again.
        pagingCheckBox.setChecked(clickTurnPage);
        pagingCheckBox.setOnCheckedChangeListener(this);

        orientationOption1.setOnClickListener(this);
        orientationOption0.setOnClickListener(this);
        simplifiedFontView.setOnClickListener(this);
        traditionalFontView.setOnClickListener(this);

        // Besides updating the UI, this writes the font mode back to the preferences.
        setFontModeSelected(FontModePrefs.getComicFontMode());
        setOrientationSelected(orientation);

        brightnessSeekBar.setProgress(AppPrefs.getApplicationBrightness(ctx));

        footerPanel = (LinearLayout) findViewById(R.id.H);

        pageIndicatorView = (TextView) findViewById(R.id.I);
        statusTextView = (TextView) findViewById(R.id.J);
        menuIcon = (ImageView) findViewById(R.id.F);
        infoIcon = (ImageView) findViewById(R.id.G);
        overlayFrame = (FrameLayout) findViewById(R.id.L);

        tocBackdrop = findViewById(R.id.M);
        tocPanel = findViewById(com.sysato.comic.base.ui.R.id.read_toc_panel);
        tocTitleView = (TextView) tocPanel.findViewById(com.sysato.comic.base.ui.R.id.g);
        tocCountView = (TextView) tocPanel.findViewById(com.sysato.comic.base.ui.R.id.f);
        tocRecyclerView = (RecyclerView) tocPanel.findViewById(com.sysato.comic.base.ui.R.id.e);
        // The drawer starts hidden. showToc makes the backdrop visible and the animation listener
        // later sets the panel visible.
        tocBackdrop.setVisibility(GONE);
        tocBackdrop.setOnClickListener(this);
        // The table-of-contents list gets a vertical layout manager. Its adapter is set elsewhere,
        // and refreshTocLayout notifies it only when it is an EpisodeListAdapter.
        tocRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        payPanel = new EpisodePayPanel(findViewById(com.sysato.comic.base.payment.R.id.read_pay_panel));

        nextButton = findViewById(R.id.O);

        // Gives the table-of-contents panel its width from the current orientation. onMeasure
        // repeats this on every pass.
        refreshTocLayout();

        contentRecyclerView.addOnScrollListener(new ReadScrollListener());
        contentRecyclerView.setSimpleOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are consumed and ignored while the pay panel is shown. Otherwise an edge
                // tap scrolls when click paging is on, and any other tap goes to tapListener. The
                // method returns true in every case.
                if (!payPanel.isRootVisible()) {
                    if (clickTurnPage && scrollByEdgeTap(e)) {
                        return true;
                    } else if (tapListener != null) {
                        tapListener.onTap();
                    }
                }
                return true;
            }
        });

        contentRecyclerView.setOnTouchListener((v, event) -> onEdgeTouch(v, event));
    }

    /**
     * Ignored while an animation is running. Hiding also fades out the auto-read button unless
     * auto-read is active, and showing fades the button back in if it is GONE.
     */
    public void toggleControls() {
        if (!controlsEnabled) {
            return;
        }
        if (isControlsVisible()) {
            hideControls(true);
            if (!AutoReadManager.INSTANCE.isAutoReadActive()) {
                fadeOutAutoReadButton();
            }
        } else {
            showControls(true);
            showAutoReadButton();
        }
    }

    /**
     * A count of zero or less shows empty text instead of a number.
     */
    public void setLikeState(boolean isLiked, int likesCount) {
        likeIcon.setSelected(isLiked);
        if (likesCount > 0) {
            likeCountView.setText(NumberFormatter.formatCount(getContext(), likesCount));
        } else {
            likeCountView.setText("");
        }
    }

    public String getEditTextContent() {
        return commentEditView.getText().toString();
    }

    public int getPageCount() {
        return pageCount;
    }

    public RecyclerView getTocRecyclerView() {
        return tocRecyclerView;
    }

    /**
     * Example: with a backdrop width of 1080 px, orientation 1 gives 378 px and any other value
     * gives 702 px.
     */
    public int getTocViewWidth() {
        if (orientation == 1) {
            return (int) (0.35f * tocBackdropWidth);
        }
        return (int) (0.65f * tocBackdropWidth);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == pagingCheckBox.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", cartoonId);
            bundle.putInt("episode_id", episodeId);
            bundle.putInt("paging", isChecked ? 1 : 0);
            SpmReporter.reportClick("player_comic.paging.0", bundle);

            ReaderPrefs.setClickTurnPage(getContext(), isChecked);
            clickTurnPage = isChecked;
            ShareTrackerHub.trackReadPaging(getContext(), isChecked ? 1 : 0, "comic");
        }
    }

    @Override
    public void onClick(View view) {
        // The backdrop is checked first, but under the same controlsEnabled condition as
        // everything else, so a backdrop click during an animation is also ignored.
        if (controlsEnabled && view.getId() == tocBackdrop.getId()) {
            hideToc();
            return;
        }
        if (!controlsEnabled) {
            return;
        }
        if (view.getId() == settingsButton.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", cartoonId);
            bundle.putInt("episode_id", episodeId);
            SpmReporter.reportClick("player_comic.menu_settings.0", bundle);

            // Input is blocked until the menu or info-row animation ends. Opening the menu chains
            // two animations, and controlsEnabled stays false through the second one.
            controlsEnabled = false;
            if (isMenuVisible()) {
                hideMenuPanel(true);
            } else {
                showMenuPanel(true);
            }
        } else if (view.getId() == catalogueButton.getId()) {
            showToc();
        } else if (view.getId() == orientationOption1.getId()) {
            if (orientationChangeListener != null) {
                orientationChangeListener.onOrientationSelected(1);
            }
            hideMenuPanel(true);
        } else if (view.getId() == orientationOption0.getId()) {
            if (orientationChangeListener != null) {
                orientationChangeListener.onOrientationSelected(0);
            }
            hideMenuPanel(true);
        } else if (view.getId() == simplifiedFontView.getId()) {
            setFontModeSelected("zh_cn");
            if (typefaceChangeListener != null) {
                typefaceChangeListener.onFontModeSelected(1);
            }
        } else if (view.getId() == traditionalFontView.getId()) {
            setFontModeSelected("zh_tw");
            if (typefaceChangeListener != null) {
                typefaceChangeListener.onFontModeSelected(0);
            }
        } else if (view.getId() == autoReadButton.getId()) {
            onAutoReadClick();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(contentRecyclerView, contentRect);
        layoutChild(topBarPanel, topBarRect);
        layoutChild(autoReadButton, autoReadRect);
        layoutChild(menuPanel, menuRect);
        layoutChild(bottomPanel, bottomRect);
        layoutChild(nextButton, nextRect);
        layoutChild(footerPanel, footerRect);
        layoutChild(overlayFrame, overlayRect);
        layoutChild(payPanel.getRootViewPublic(), payRect);
        layoutChild(tocBackdrop, tocBackdropRect);
    }

    // Child bounds are only recomputed when the view size changes; the footer is re-measured every pass.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When width and height match the last pass, the whole block below is skipped and the
        // cached sizes and rectangles are reused.
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (measuredWidth != mWidth || measuredHeight != mHeight) {
            measuredWidth = mWidth;
            measuredHeight = mHeight;

            contentWidth = measuredWidth;
            contentHeight = measuredHeight;

            topBarWidth = measuredWidth;
            measureWrapped(topBarPanel);
            topBarHeight = topBarPanel.getMeasuredHeight();

            // The info row is forced visible while the bottom panel is measured, so
            // bottomPanelHeight always includes it even when the row is currently hidden. Its
            // previous visibility is restored afterwards.
            int oldVisibility = infoPanel.getVisibility();
            infoPanel.setVisibility(VISIBLE);
            bottomPanelWidth = measuredWidth;
            measureWrapped(bottomPanel);
            bottomPanelHeight = bottomPanel.getMeasuredHeight();
            infoPanel.setVisibility(oldVisibility);

            menuPanelWidth = measuredWidth;
            measureWrapped(menuPanel);
            menuPanelHeight = menuPanel.getMeasuredHeight();

            nextButtonWidth = measuredWidth;
            measureWrapped(nextButton);
            nextButtonHeight = nextButton.getMeasuredHeight();

            measureWrapped(autoReadButton);
            autoReadButtonWidth = autoReadButton.getMeasuredWidth();
            autoReadButtonHeight = autoReadButton.getMeasuredHeight();

            // Example: with a height of 2000 px, a top bar of 150 px and an inset of 40 px, the
            // pay panel is 1810 px tall and starts at y=150, directly under the top bar.
            payPanelWidth = measuredWidth;
            payPanelHeight = measuredHeight - topBarHeight - payPanelInset;

            tocBackdropWidth = measuredWidth;
            tocBackdropHeight = measuredHeight;

            contentRect.left = 0;
            contentRect.right = contentWidth;
            contentRect.top = 0;
            contentRect.bottom = contentHeight;

            topBarRect.left = 0;
            topBarRect.right = topBarWidth;
            topBarRect.top = 0;
            topBarRect.bottom = topBarHeight;

            bottomRect.left = 0;
            bottomRect.right = bottomPanelWidth;
            bottomRect.bottom = measuredHeight;
            bottomRect.top = measuredHeight - bottomPanelHeight;

            menuRect.left = 0;
            menuRect.right = menuPanelWidth;
            // The menu is bottom-anchored above the inset. Its top is derived from its wrapped
            // height.
            menuRect.bottom = measuredHeight - menuPanelInset;
            menuRect.top = menuRect.bottom - menuPanelHeight;

            nextRect.left = 0;
            nextRect.right = nextButtonWidth;
            nextRect.bottom = measuredHeight;
            nextRect.top = measuredHeight - nextButtonHeight;

            overlayRect.left = 0;
            overlayRect.right = measuredWidth;
            overlayRect.top = 0;
            overlayRect.bottom = measuredHeight;

            payRect.left = 0;
            payRect.right = payPanelWidth;
            payRect.top = topBarRect.bottom;
            payRect.bottom = payRect.top + payPanelHeight;

            tocBackdropRect.top = 0;
            tocBackdropRect.left = 0;
            tocBackdropRect.right = measuredWidth;
            tocBackdropRect.bottom = measuredHeight;

            // Example: with a width of 1080 px, an end margin of 48 px and a 120 px button, the
            // button spans x from 912 to 1032. Its bottom is the height minus the bottom margin.
            autoReadRect.right = measuredWidth - autoReadEndMargin;
            autoReadRect.left = autoReadRect.right - autoReadButtonWidth;
            autoReadRect.bottom = measuredHeight - autoReadBottomMargin;
            autoReadRect.top = autoReadRect.bottom - autoReadButtonHeight;
        }

        // The footer's wrapped width can change with its content, so it is re-measured on every
        // pass and kept right-aligned along the bottom edge.
        measureWrapped(footerPanel);
        footerWidth = footerPanel.getMeasuredWidth();
        footerHeight = footerPanel.getMeasuredHeight();
        footerRect.right = measuredWidth;
        footerRect.left = footerRect.right - footerWidth;
        footerRect.bottom = measuredHeight;
        footerRect.top = footerRect.bottom - footerHeight;

        // Each child is re-measured exactly to its cached size so its measured size matches the
        // rectangle onLayout will use. The auto-read button keeps the wrapped measurement taken
        // when the size last changed.
        measureExactly(contentRecyclerView, contentWidth, contentHeight);
        measureExactly(topBarPanel, topBarWidth, topBarHeight);
        measureExactly(bottomPanel, bottomPanelWidth, bottomPanelHeight);
        measureExactly(menuPanel, menuPanelWidth, menuPanelHeight);
        measureExactly(footerPanel, footerWidth, footerHeight);
        measureExactly(nextButton, nextButtonWidth, nextButtonHeight);
        measureExactly(overlayFrame, measuredWidth, measuredHeight);
        measureExactly(payPanel.getRootViewPublic(), payPanelWidth, payPanelHeight);
        measureExactly(tocBackdrop, tocBackdropWidth, tocBackdropHeight);

        // Reapplied on every pass because the drawer width depends on the orientation and the
        // measured width.
        refreshTocLayout();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Replaces the panel's layout params with the orientation-based width and the current measured
     * height. It then makes an EpisodeListAdapter rebind its rows; adapters of any other type are
     * left alone.
     */
    private void refreshTocLayout() {
        int tocWidth = getTocViewWidth();
        tocPanel.setLayoutParams(new FrameLayout.LayoutParams(tocWidth, measuredHeight));
        RecyclerView.Adapter tocAdapter = tocRecyclerView.getAdapter();
        if (tocAdapter instanceof EpisodeListAdapter) {
            tocAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The info row and bottom background are changed on a later main-thread message via post,
     * after restorePanel has returned.
     */
    public void resetPayPanel() {
        payPanel.restorePanel();
        infoPanel.clearAnimation();
        post(() -> hideInfoPanelAfterReset());
    }

    /**
     * Same deferred info-row hide as resetPayPanel, after the pay panel is shown or hidden.
     */
    public void setPayPanelVisible(boolean visible) {
        payPanel.showPanel(visible);
        infoPanel.clearAnimation();
        post(() -> hideInfoPanelAfterShow());
    }

    private void hideInfoPanelAfterReset() {
        infoPanel.setVisibility(GONE);
        bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
    }

    private void hideInfoPanelAfterShow() {
        infoPanel.setVisibility(GONE);
        bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
    }

    /**
     * Does nothing with one item or fewer. Otherwise it starts a constant-speed smooth scroll to
     * the last item, with the speed set by the current auto-read level.
     */
    public void scrollToLastPage() {
        contentRecyclerView.stopFling();
        int itemCount = contentRecyclerView.getAdapter().getItemCount();
        if (itemCount > 1) {
            LinearSmoothScroller mScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel. Example: a threshold of 480 at 480 dpi gives 1 ms
                    // per pixel, so 2000 px takes about 2000 ms. A higher threshold scrolls more
                    // slowly.
                    return AutoReadManager.INSTANCE.getReadLevel().getThreshold()/displayMetrics.densityDpi;
                }

                @Override
                protected int calculateTimeForDeceleration(int dx) {
                    // Deceleration time equals the plain scrolling time, so the final approach
                    // keeps the same per-pixel speed.
                    return (int)Math.ceil(calculateTimeForScrolling(dx));
                }

                @Override
                protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                    int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
                    int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
                    // The remaining distance uses a linear interpolator instead of a decelerating
                    // one, so the scroll reaches its target at constant speed. A zero time skips
                    // the update.
                    final int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    final int time = calculateTimeForDeceleration(distance);
                    if (time > 0) {
                        action.update(-dx, -dy, time, mLinearInterpolator);
                    }
                }
            };
            mScroller.setTargetPosition(contentRecyclerView.getAdapter().getItemCount() - 1);
            contentRecyclerView.getLayoutManager().startSmoothScroll(mScroller);
        }
    }

    /**
     * Stops the running scroll, clears both auto-read flags, restores the idle icon, shows the
     * controls if hidden, slides the button back to its place and clears keep-screen-on. The
     * view's context must be an Activity or the cast fails.
     */
    public void stopAutoRead() {
        contentRecyclerView.stopScroll();
        AutoReadManager.INSTANCE.setAutoReadActive(false);
        AutoReadManager.INSTANCE.setAutoReadPaused(false);
        updateAutoReadIcon();
        if (!isControlsVisible()) {
            showControls(true);
        }

        ObjectAnimator.ofFloat(autoReadButton, "translationY", 0).setDuration(bottomShowAnim.getDuration()).start();
        Activity activity = (Activity) context;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * While active, a click moves to another read level and restarts the scroll so the new
     * scroller uses the new speed. When idle, it starts auto-read, hides the controls, slides the
     * button down, keeps the screen on, and retries or continues loading through ReadActivity.
     * Both paths report the level change and refresh the icon.
     */
    private void onAutoReadClick() {
        if (AutoReadManager.INSTANCE.isAutoReadActive()) {
            Bundle bundle = new Bundle();
            // The starting level is recorded before switching, so the report carries both the old
            // and the new value.
            bundle.putInt("from_level", AutoReadManager.INSTANCE.getReadLevel().getValue());
            AutoReadManager.INSTANCE.switchReadLevel();
            scrollToLastPage();
            bundle.putInt("to_level", AutoReadManager.INSTANCE.getReadLevel().getValue());
            SpmReporter.reportClick("player_comic.auto_read.0", bundle);
        } else {
            AutoReadManager.INSTANCE.setAutoReadActive(true);
            scrollToLastPage();
            Bundle bundle = new Bundle();
            bundle.putInt("from_level", 0);
            bundle.putInt("to_level", AutoReadManager.INSTANCE.getReadLevel().getValue());
            SpmReporter.reportClick("player_comic.auto_read.0", bundle);

            hideControls(true);
            ObjectAnimator.ofFloat(autoReadButton, "translationY", autoReadHideOffset).setDuration(bottomHideAnim.getDuration()).start();
            // The settings button ignores clicks for the length of the bottom-hide animation, then
            // enableSettingsButton turns it back on.
            settingsButton.setClickable(false);
            settingsButton.postDelayed(() -> enableSettingsButton(), bottomHideAnim.getDuration());
            Activity activity = (Activity) context;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (context instanceof ReadActivity) {
                ReadActivity readActivity = (ReadActivity) context;
                // If the activity is showing an error, it retries the load at once. Otherwise the
                // load-more check runs after the hide animation finishes.
                if (readActivity.isErrorShowing()) {
                    readActivity.retryLoad();
                } else {
                    contentRecyclerView.postDelayed(() -> readActivity.checkLoadMore(), bottomHideAnim.getDuration());
                }
            }
        }
        updateAutoReadIcon();
    }

    /**
     * Highlights exactly one option and fills the label format with the matching orientation text.
     */
    private void setOrientationSelected(int orientation) {
        String orientationText;
        if (orientation == 1) {
            orientationOption1.setSelected(true);
            orientationOption0.setSelected(false);
            orientationText = getResources().getString(com.bravovio.comic.base.res.R.string.x0);
        } else {
            orientationOption1.setSelected(false);
            orientationOption0.setSelected(true);
            orientationText = getResources().getString(com.bravovio.comic.base.res.R.string.y0);
        }
        orientationLabelView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.Y0, orientationText));
    }


    public void setAdLayoutSelect(boolean hasAdLayout) {
        payPanel.setSelectedState(hasAdLayout);
    }

    public void setBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBrightnessSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        brightnessSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Marks the follow-system option and moves the slider to the given brightness.
     */
    public void setBrightnessState(boolean isFollowSystem, int screenBrightness) {
        followSystemView.setSelected(isFollowSystem);
        brightnessSeekBar.setProgress(screenBrightness);
    }

    public void setCartoonId(int id) {
        cartoonId = id;
    }

    public void setCartoonTitle(String title) {
        cartoonTitleView.setText(title);
    }

    public void setCommentEditClickListener(OnClickListener listener) {
        commentEditView.setOnClickListener(listener);
    }

    public void setEditTextContent(String c) {
        // Empty or null text clears the field and shows the hint text instead.
        if (TextUtils.isEmpty(c)) {
            commentEditView.setText("");
            commentEditView.setHint(com.bravovio.comic.base.res.R.string.o1);
        } else {
            commentEditView.setText(c);
        }
    }

    public void setEpisodeId(int id) {
        episodeId = id;
    }

    public void setEpisodeTitle(String title) {
        episodeTitle = title;
        titleText.setText(title);
    }

    public void setFollowSystemClickListener(OnClickListener listener) {
        followSystemView.setOnClickListener(listener);
    }

    public void setFunctionCatalogueClickListener(OnClickListener listener) {
        catalogueButton.setOnClickListener(listener);
    }

    public void setFunctionCommentClickListener(OnClickListener listener) {
        commentButton.setOnClickListener(listener);
    }

    public void setFunctionCommentCount(int count) {
        if (count > 0) {
            commentCountView.setText(String.valueOf(count));
        } else {
            commentCountView.setText("");
        }
    }

    public void setFunctionLikeClickListener(OnClickListener listener) {
        likeButton.setOnClickListener(listener);
    }

    public void setMenuDetailClickListener(OnClickListener listener) {
        menuDetailButton.setOnClickListener(listener);
    }

    public void setMenuMoreClickListener(OnClickListener listener) {
        menuMoreButton.setOnClickListener(listener);
    }

    public void setNextClickListener(OnClickListener l) {
        nextButton.setOnClickListener(l);
    }

    public void setNextViewAvailable(boolean avail) {
        nextViewAvailable = avail;
    }

    /**
     * The stored orientation is the inverse of the argument: 1 stores 0 and any other value stores
     * 1. The pay panel receives the raw argument. It also sets orientationChanging so the next
     * scroll callback hides the menu instantly.
     */
    public void setOrientation(int orientation) {
        orientationChanging = true;
        if (orientation == 1) {
            this.orientation = 0;
        } else {
            this.orientation = 1;
        }

        payPanel.applyLayoutMode(orientation);
        setOrientationSelected(this.orientation);

        // The info row and bottom background follow the pay panel: both are hidden or transparent
        // while it is shown.
        if (payPanel.isRootVisible()) {
            infoPanel.setVisibility(GONE);
            bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        } else {
            infoPanel.setVisibility(VISIBLE);
            bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), com.sysato.comic.base.ui.R.color.b));
        }

        resetLayout();
    }

    public void setOrientationChangedListener(OrientationChangeListener l) {
        orientationChangeListener = l;
    }

    /**
     * Positions at or past the end are clamped to the last page. Nothing changes when the episode
     * title is empty, the count is zero, or the position is negative. Example: with 40 pages,
     * position 9 shows 25% and position 45 clamps to 39 and shows 100%. Integer division rounds
     * down, so position 12 shows 32%.
     */
    public void setPage(int position) {
        int tPosition = position >= pageCount ? pageCount - 1 : position;
        if (!TextUtils.isEmpty(episodeTitle) && tPosition >= 0 && pageCount > 0) {
            pageIndicatorView.setVisibility(VISIBLE);
            pageIndicatorView.setText(String.format(Locale.CHINA, "%s  %s", episodeTitle, (tPosition + 1) * 100 / pageCount + "%"));
        }
    }

    /**
     * A null result or null picture array keeps the previous count. The layout is reset either
     * way.
     */
    public void setPageCount(ComicPicturesResult data) {
        if (data != null && data.data != null) {
            pageCount = data.data.length;
        }
        resetLayout();
    }

    public void setPurchaseSubscribeBoxChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        payPanel.setCheckListener(listener);
    }

    public void setSendCommentClickListener(OnClickListener listener) {
        sendCommentButton.setOnClickListener(listener);
    }

    public void setSubscribeBoxChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        subscribeCheckBox.setOnCheckedChangeListener(listener);
    }


    /**
     * A value of 1 shows the subscribe row checked, -1 shows it unchecked, and any other value
     * hides it. The pay panel gets row type 2 for orientation 1 and 1 otherwise.
     */
    public void setSupportSubscribe(int support) {
        int bPannelType = orientation == 1 ? 2 : 1;
        payPanel.updateSelectRow(support, bPannelType);
        if (support == 1) {
            subscribeRow.setVisibility(VISIBLE);
            subscribeCheckBox.setChecked(true);
        } else if (support == -1) {
            subscribeRow.setVisibility(VISIBLE);
            subscribeCheckBox.setChecked(false);
        } else {
            subscribeRow.setVisibility(GONE);
        }
        resetLayout();
    }

    /**
     * A repeat mode of 1 selects one count format; any other value selects the other format.
     */
    public void setTocCount(int repeatMode, int count) {
        if (repeatMode == 1) {
            tocCountView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.K0, count));
        } else {
            tocCountView.setText(getResources().getString(com.bravovio.comic.base.res.R.string.J0, count));
        }
    }

    public void setTocTitle(String title) {
        tocTitleView.setText(title);
    }

    /**
     * The mode is saved first, even when it is unrecognized. An unrecognized mode hides the font
     * section, and nothing in this method shows it again.
     */
    private void setFontModeSelected(String mode) {
        FontModePrefs.setComicFontMode(mode);
        if ("zh_cn".equals(mode)) {
            simplifiedFontView.setSelected(true);
            traditionalFontView.setSelected(false);
            String displayFont = getResources().getString(R.string.read_font_simplified);
            fontDescView.setText(getResources().getString(R.string.read_font_desc, displayFont));
        } else if ("zh_tw".equals(mode)) {
            simplifiedFontView.setSelected(false);
            traditionalFontView.setSelected(true);
            String displayFont = getResources().getString(R.string.read_font_traditional);
            fontDescView.setText(getResources().getString(R.string.read_font_desc, displayFont));
        } else {
            fontSection.setVisibility(GONE);
        }
    }

    public void setTypefaceChangeListener(TypefaceChangeListener l) {
        typefaceChangeListener = l;
    }

    /**
     * Acts only when the button is GONE. It makes the button visible and fades alpha from 0 to 1
     * over the bottom-show duration.
     */
    public void showAutoReadButton() {
        if (autoReadButton.getVisibility() == GONE) {
            autoReadButton.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(autoReadButton, "alpha", 0f, 1f).setDuration(bottomShowAnim.getDuration());
            alphaAnimator.start();
        }
    }

    /**
     * When the pay panel is shown, the menu animates in directly. Otherwise the info row animates
     * out first and the shared listener then starts the menu animation. The immediate path swaps
     * the menu and info row at once.
     */
    public void showMenuPanel(boolean animated) {
        settingsButton.setSelected(true);
        if (animated) {
            if (payPanel.isRootVisible()) {
                menuPanel.clearAnimation();
                menuShowAnim.setAnimationListener(controlsAnimationListener);
                menuPanel.startAnimation(menuShowAnim);
            } else {
                infoPanel.clearAnimation();
                infoHideAnim.setAnimationListener(controlsAnimationListener);
                infoPanel.startAnimation(infoHideAnim);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
            }
        } else {
            menuPanel.clearAnimation();
            infoPanel.clearAnimation();
            menuPanel.setVisibility(VISIBLE);
            infoPanel.setVisibility(GONE);
            bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        }
    }

    /**
     * The animated path blocks input until the listener runs. The info row and bottom background
     * are chosen from the pay panel state before the bottom animation starts.
     */
    public void showControls(final boolean animated) {
        clearControlAnimations();
        if (animated) {
            controlsEnabled = false;

            topBarShowAnim.setAnimationListener(controlsAnimationListener);
            topBarPanel.startAnimation(topBarShowAnim);
            if (payPanel.isRootVisible()) {
                infoPanel.setVisibility(GONE);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
            } else {
                infoPanel.setVisibility(VISIBLE);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), com.sysato.comic.base.ui.R.color.b));
            }
            bottomShowAnim.setAnimationListener(controlsAnimationListener);
            bottomPanel.startAnimation(bottomShowAnim);
        } else {
            topBarPanel.setVisibility(VISIBLE);
            bottomPanel.setVisibility(VISIBLE);
            if (payPanel.isRootVisible()) {
                infoPanel.setVisibility(GONE);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
            } else {
                infoPanel.setVisibility(VISIBLE);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), com.sysato.comic.base.ui.R.color.b));
            }
        }
    }

    /**
     * The backdrop appears at once while the panel slides in. The controls are hidden unless the
     * pay panel is shown, and list scrolling stays off until hideToc.
     */
    public void showToc() {
        tocBackdrop.setVisibility(VISIBLE);
        tocPanel.clearAnimation();
        tocShowAnim.setAnimationListener(controlsAnimationListener);
        tocPanel.startAnimation(tocShowAnim);
        if (!payPanel.isRootVisible()) {
            hideControls(true);
            fadeOutAutoReadButton();
        }
        setContentViewEnableScroll(false);
    }

    /**
     * Only a ReadLinearLayoutManager can block scrolling; with any other layout manager the call
     * has no effect.
     */
    private void setContentViewEnableScroll(boolean enable) {
        RecyclerView.LayoutManager layoutManager = contentRecyclerView.getLayoutManager();
        if (layoutManager instanceof ReadLinearLayoutManager) {
            ((ReadLinearLayoutManager) layoutManager).setScrollEnabled(enable);
        }
    }

    /**
     * Shared by every show and hide animation, which it tells apart by identity. Each end
     * re-enables input and then sets the final visibility. Bar hides leave the bars visible while
     * the pay panel shows, and the menu and info-row hides chain into each other's show while
     * keeping input blocked.
     */
    private Animation.AnimationListener controlsAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            controlsEnabled = true;
            if (animation == topBarShowAnim) {
                topBarPanel.setVisibility(VISIBLE);
            } else if (animation == topBarHideAnim) {
                if (!payPanel.isRootVisible()) {
                    topBarPanel.setVisibility(GONE);
                }
            } else if (animation == bottomShowAnim) {
                bottomPanel.setVisibility(VISIBLE);
            } else if (animation == bottomHideAnim) {
                if (!payPanel.isRootVisible()) {
                    bottomPanel.setVisibility(GONE);
                }
            } else if (animation == menuShowAnim) {
                menuPanel.setVisibility(VISIBLE);
            } else if (animation == menuHideAnim) {
                // When no pay panel is shown, the info row animates back in, and input stays
                // blocked until that animation ends.
                menuPanel.setVisibility(GONE);
                if (!payPanel.isRootVisible()) {
                    controlsEnabled = false;
                    infoPanel.clearAnimation();
                    infoShowAnim.setAnimationListener(controlsAnimationListener);
                    infoPanel.startAnimation(infoShowAnim);
                }
            } else if (animation == tocShowAnim) {
                tocPanel.setVisibility(VISIBLE);
            } else if (animation == tocHideAnim) {
                tocPanel.setVisibility(GONE);
                tocBackdrop.setVisibility(GONE);
            } else if (animation == infoShowAnim) {
                infoPanel.setVisibility(VISIBLE);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), com.sysato.comic.base.ui.R.color.b));
            } else if (animation == infoHideAnim) {
                // The menu show starts only after the info row is gone, which completes the
                // two-step open started by showMenuPanel.
                infoPanel.setVisibility(GONE);
                bottomPanel.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
                controlsEnabled = false;
                menuPanel.clearAnimation();
                menuShowAnim.setAnimationListener(controlsAnimationListener);
                menuPanel.startAnimation(menuShowAnim);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Called for a single tap that was not consumed as an edge tap and arrived while the pay panel
     * was hidden.
     */
    public interface TapListener {
        public void onTap();
    }

    /**
     * On each scroll it hides visible controls when no pay panel is shown, updates the progress
     * text from the last visible item, and updates the next button. The list must use a
     * LinearLayoutManager because of the cast.
     */
    private class ReadScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!payPanel.isRootVisible() && isControlsVisible()) {
                // The first qualifying scroll after an orientation change only closes the menu
                // immediately, then clears the flag. Later scrolls toggle the controls, which
                // hides them because they are visible.
                if (ReadView.this.orientationChanging) {
                    hideMenuPanel(false);
                    ReadView.this.orientationChanging = false;
                } else {
                    toggleControls();
                }
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) contentRecyclerView.getLayoutManager();
            int lastVisibleIdx = layoutManager.findLastVisibleItemPosition();
            setPage(lastVisibleIdx);

            int itemCount = layoutManager.getItemCount();
            // The next button is hidden unless the last item is visible. When the last item is
            // visible and the list can still scroll down, it is hidden. When it cannot scroll
            // further, it is shown only if a next episode is available; otherwise its visibility
            // is left unchanged.
            if (itemCount > 1 && lastVisibleIdx == itemCount - 1) {
                if (recyclerView.canScrollVertically(1)) {
                    nextButton.setVisibility(GONE);
                } else if (nextViewAvailable) {
                    nextButton.setVisibility(VISIBLE);
                }
            } else {
                nextButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Receives 1 when the simplified mode is chosen and 0 for the traditional mode.
     */
    public interface TypefaceChangeListener {
        void onFontModeSelected(int type);
    }

    /**
     * Receives 1 or 0 from the two orientation options in the settings menu.
     */
    public interface OrientationChangeListener {
        void onOrientationSelected(int orientation);
    }
}
