/*
 * Lays out a registration form as one fixed column: a centered logo, three text inputs each
 * followed by room for an error line, a register button, a dividing line, a hint line, and two
 * third-party sign-in buttons side by side. onMeasure runs measureViews, sums the sizes and
 * dimension paddings into its height, then runs layout helpers that chain each Rect's top off the
 * Rect above. Sizes and rects are cached and reused while screenWidth and measuredHeight are
 * non-zero, and onLayout copies the stored rects onto the children.
 */
package com.sysato.comic.layouts.register;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import view.BaseCompoundView;

public class RegisterView extends BaseCompoundView {
    private ImageView logoView, registerButton, dividingLineView;
    private TextView facebookLoginView, googleLoginView;
    private EditText nameEditView, pwdEditView, pwdConfirmView;
    private TextView loginHintView;
    private TextView nameErrorView, pwdErrorView;

    private Rect logoRect, registerBtnRect, dividingLineRect;
    private Rect facebookLoginRect, googleLoginRect;
    private Rect nameEditRect, pwdEditRect, pwdConfirmRect, loginHintRect;
    private Rect nameErrorRect, pwdErrorRect;

    private int logoPaddingTop, editPaddingTop, btnPaddingTop;
    private int linePaddingTop, hintPaddingTop, thirdPaddingTop;
    /**
     * Gaps between rows, read from dimension resources. thirdPadding is the horizontal gap between
     * the two sign-in buttons, and errorPaddingLeft indents the error lines from the inputs' left
     * edge.
     */
    private int thirdPadding, errorPaddingLeft;

    private int logoWidth, logoHeight, editWidth, editHeight;
    private int nameErrorWidth, nameErrorHeight, pwdErrorWidth, pwdErrorHeight;
    private int registerBtnWidth, registerBtnHeight;
    private int lineWidth, lineHeight, thirdWidth, thirdHeight, hintWidth, hintHeight;
    /**
     * Lower bound on the shared width of both sign-in buttons.
     */
    private int signInBtnWidth;

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the form container itself take focus in touch mode, so focus can rest on it instead
        // of on one of the inputs.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_register_content_view, this);
        logoView = (ImageView) findViewById(R.id.logo_view);
        loadDrawable(R.drawable.account_logo, logoView);
        registerButton = (ImageView) findViewById(R.id.register_btn_view);
        dividingLineView = (ImageView) findViewById(R.id.dividing_line_view);
        loadDrawable(R.drawable.login_dividing_line, dividingLineView);
        facebookLoginView = (TextView) findViewById(R.id.facebook_login_view);
        googleLoginView = (TextView) findViewById(R.id.google_login_view);
        // Both sign-in labels use the medium sans-serif family; the null check leaves them
        // unchanged if create returns null.
        Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        if (typeface != null) {
            facebookLoginView.setTypeface(typeface);
            googleLoginView.setTypeface(typeface);
        }
        nameEditView = (EditText) findViewById(R.id.regist_email_view);
        pwdEditView = (EditText) findViewById(R.id.register_password_view);
        pwdConfirmView = (EditText) findViewById(R.id.register_confirm_password_view);
        nameErrorView = (TextView) findViewById(R.id.email_error_hint_view);
        pwdErrorView = (TextView) findViewById(R.id.password_error_hint_view);
        loginHintView = (TextView) findViewById(R.id.login_hint_view);
    }

    @Override
    public void initSizes(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void initSpacing(Context context) {
        Resources res = context.getResources();
        logoPaddingTop = (int) res.getDimension(R.dimen.register_logo_padding_top);
        editPaddingTop = (int) res.getDimension(R.dimen.register_edit_padding_top);
        btnPaddingTop = (int) res.getDimension(R.dimen.register_btn_padding_top);
        linePaddingTop = (int) res.getDimension(R.dimen.register_line_padding_top);
        hintPaddingTop = (int) res.getDimension(R.dimen.register_hint_padding_top);
        thirdPaddingTop = (int) res.getDimension(R.dimen.register_third_padding_top);
        thirdPadding = (int) res.getDimension(R.dimen.register_third_padding);
        errorPaddingLeft = (int) res.getDimension(R.dimen.register_error_padding_left);
        signInBtnWidth = (int) res.getDimension(R.dimen.sign_in_btn_width);
    }

    @Override
    public void initRects(Context context) {
        logoRect = new Rect();
        registerBtnRect = new Rect();
        dividingLineRect = new Rect();
        facebookLoginRect = new Rect();
        googleLoginRect = new Rect();
        nameEditRect = new Rect();
        pwdEditRect = new Rect();
        pwdConfirmRect = new Rect();
        loginHintRect = new Rect();
        nameErrorRect = new Rect();
        pwdErrorRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All the work here, including measuring the children, happens only while screenWidth or
        // measuredHeight is zero. Later passes skip it, so the children keep the measurement from
        // the pass that filled the cache.
        if (screenWidth == 0 || measuredHeight == 0) {
            measureViews();
            // Adds each row's height and its top gap down the column. Each of the three inputs is
            // counted with nameErrorHeight beneath it; for example, editHeight 120 and
            // nameErrorHeight 40 add (120 + 40) * 3 = 480.
            measuredHeight = logoPaddingTop + logoHeight
                    + editPaddingTop
                    + (editHeight + nameErrorHeight) * 3
                    + btnPaddingTop + registerBtnHeight
                    + linePaddingTop + lineHeight
                    + hintPaddingTop + hintHeight
                    + thirdPaddingTop + thirdHeight;

            // Order matters: each helper reads the Rect set by the one before it, from the logo
            // down to the hint, and both sign-in rects read loginHintRect.
            layoutLogo();
            layoutNameEdit();
            layoutNameError();
            layoutPwdEdit();
            layoutPwdConfirm();
            layoutPwdError();
            layoutRegisterBtn();
            layoutDividingLine();
            layoutLoginHint();
            layoutFacebookLogin();
            layoutGoogleLogin();
        }
        // The width is always the full screen width, whatever spec the parent passed.
        setMeasuredDimension(screenWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Uses only the cached rects; the bounds passed in are ignored.
        logoView.layout(logoRect.left, logoRect.top, logoRect.right, logoRect.bottom);
        nameEditView.layout(nameEditRect.left, nameEditRect.top, nameEditRect.right, nameEditRect.bottom);
        pwdEditView.layout(pwdEditRect.left, pwdEditRect.top, pwdEditRect.right, pwdEditRect.bottom);
        pwdConfirmView.layout(pwdConfirmRect.left, pwdConfirmRect.top, pwdConfirmRect.right, pwdConfirmRect.bottom);
        registerButton.layout(registerBtnRect.left, registerBtnRect.top, registerBtnRect.right, registerBtnRect.bottom);
        dividingLineView.layout(dividingLineRect.left, dividingLineRect.top, dividingLineRect.right, dividingLineRect.bottom);
        loginHintView.layout(loginHintRect.left, loginHintRect.top, loginHintRect.right, loginHintRect.bottom);
        facebookLoginView.layout(facebookLoginRect.left, facebookLoginRect.top, facebookLoginRect.right, facebookLoginRect.bottom);
        googleLoginView.layout(googleLoginRect.left, googleLoginRect.top, googleLoginRect.right, googleLoginRect.bottom);
        nameErrorView.layout(nameErrorRect.left, nameErrorRect.top, nameErrorRect.right, nameErrorRect.bottom);
        pwdErrorView.layout(pwdErrorRect.left, pwdErrorRect.top, pwdErrorRect.right, pwdErrorRect.bottom);
    }

    /**
     * Each helper first records a size in fields. The matching child is then measured EXACTLY at
     * that size, so its measured size agrees with the Rect built later from the same fields.
     */
    private void measureViews() {
        measureLogo();
        logoView.measure(MeasureSpec.makeMeasureSpec(logoWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(logoHeight, MeasureSpec.EXACTLY));
        // All three inputs share editWidth and editHeight, which are taken once from the name
        // input.
        measureNameEdit();
        nameEditView.measure(MeasureSpec.makeMeasureSpec(editWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(editHeight, MeasureSpec.EXACTLY));
        pwdEditView.measure(MeasureSpec.makeMeasureSpec(editWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(editHeight, MeasureSpec.EXACTLY));
        pwdConfirmView.measure(MeasureSpec.makeMeasureSpec(editWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(editHeight, MeasureSpec.EXACTLY));
        measureNameError();
        nameErrorView.measure(MeasureSpec.makeMeasureSpec(nameErrorWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(nameErrorHeight, MeasureSpec.EXACTLY));
        measurePwdError();
        pwdErrorView.measure(MeasureSpec.makeMeasureSpec(pwdErrorWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pwdErrorHeight, MeasureSpec.EXACTLY));
        measureRegisterBtn();
        registerButton.measure(MeasureSpec.makeMeasureSpec(registerBtnWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(registerBtnHeight, MeasureSpec.EXACTLY));
        measureDividingLine();
        dividingLineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
        measureLoginHint();
        loginHintView.measure(MeasureSpec.makeMeasureSpec(hintWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(hintHeight, MeasureSpec.EXACTLY));
        measureThirdButtons();
        facebookLoginView.measure(MeasureSpec.makeMeasureSpec(thirdWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(thirdHeight, MeasureSpec.EXACTLY));
        googleLoginView.measure(MeasureSpec.makeMeasureSpec(thirdWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(thirdHeight, MeasureSpec.EXACTLY));
    }

    private void measureLogo() {
        Drawable drawable = logoView.getDrawable();
        // Uses the intrinsic size of the drawable in logoView, so logoView must already hold a
        // drawable; otherwise getDrawable returns null here.
        logoWidth = drawable.getIntrinsicWidth();
        logoHeight = drawable.getIntrinsicHeight();
    }

    private void measureNameEdit() {
        // 70% of the screen width: a width of 1080 px gives 756.
        editWidth = (int) (screenWidth * 0.7f);
        // The height comes from the name input's background drawable, which must be present, and
        // it applies to all three inputs.
        editHeight = nameEditView.getBackground().getIntrinsicHeight();
    }

    private void measureNameError() {
        // Measured with no limit to get the text's natural size; the error line is not capped to
        // the input width.
        nameErrorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        nameErrorWidth = nameErrorView.getMeasuredWidth();
        nameErrorHeight = nameErrorView.getMeasuredHeight();
    }

    private void measurePwdError() {
        pwdErrorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pwdErrorWidth = pwdErrorView.getMeasuredWidth();
        pwdErrorHeight = pwdErrorView.getMeasuredHeight();
    }

    private void measureRegisterBtn() {
        // Like the logo, the button is sized by its drawable's intrinsic size rather than by
        // measuring the view.
        Drawable drawable = registerButton.getDrawable();
        registerBtnWidth = drawable.getIntrinsicWidth();
        registerBtnHeight = drawable.getIntrinsicHeight();
    }

    private void measureDividingLine() {
        Drawable drawable = dividingLineView.getDrawable();
        lineWidth = drawable.getIntrinsicWidth();
        lineHeight = drawable.getIntrinsicHeight();
    }

    private void measureLoginHint() {
        loginHintView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        hintWidth = loginHintView.getMeasuredWidth();
        hintHeight = loginHintView.getMeasuredHeight();
    }

    private void measureThirdButtons() {
        facebookLoginView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        googleLoginView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Both buttons get one common width: whichever is largest of the two text widths and
        // signInBtnWidth. This makes the two match, and their height is the taller of the two.
        thirdWidth = Math.max(signInBtnWidth, Math.max(facebookLoginView.getMeasuredWidth(), googleLoginView.getMeasuredWidth()));
        thirdHeight = Math.max(facebookLoginView.getMeasuredHeight(), googleLoginView.getMeasuredHeight());
    }

    private void layoutLogo() {
        // Centered horizontally; >> 1 halves the leftover width.
        logoRect.left = (screenWidth - logoWidth) >> 1;
        logoRect.right = logoRect.left + logoWidth;
        logoRect.top = logoPaddingTop;
        logoRect.bottom = logoRect.top + logoHeight;
    }

    private void layoutNameEdit() {
        // This is the left edge for all three inputs, e.g. (1080 - 756) >> 1 = 162; the password
        // rows copy it.
        nameEditRect.left = (screenWidth - editWidth) >> 1;
        nameEditRect.right = nameEditRect.left + editWidth;
        nameEditRect.top = logoRect.bottom + editPaddingTop;
        nameEditRect.bottom = nameEditRect.top + editHeight;
    }

    private void layoutNameError() {
        // Indented from the input's left edge and sized to its natural text width.
        nameErrorRect.left = nameEditRect.left + errorPaddingLeft;
        nameErrorRect.right = nameErrorRect.left + nameErrorWidth;
        nameErrorRect.top = nameEditRect.bottom;
        nameErrorRect.bottom = nameErrorRect.top + nameErrorHeight;
    }

    private void layoutPwdEdit() {
        pwdEditRect.left = nameEditRect.left;
        pwdEditRect.right = nameEditRect.right;
        // Starts right under the name error area, so the error height forms the gap between the
        // first two inputs.
        pwdEditRect.top = nameErrorRect.bottom;
        pwdEditRect.bottom = pwdEditRect.top + editHeight;
    }

    private void layoutPwdConfirm() {
        pwdConfirmRect.left = nameEditRect.left;
        pwdConfirmRect.right = nameEditRect.right;
        // Leaves a gap of nameErrorHeight between the two password inputs, although no error view
        // sits in it.
        pwdConfirmRect.top = pwdEditRect.bottom + nameErrorHeight;
        pwdConfirmRect.bottom = pwdConfirmRect.top + editHeight;
    }

    private void layoutPwdError() {
        // Shares the name error's indent and sits under the confirm input, using its own height
        // pwdErrorHeight.
        pwdErrorRect.left = nameErrorRect.left;
        pwdErrorRect.right = pwdErrorRect.left + pwdErrorWidth;
        pwdErrorRect.top = pwdConfirmRect.bottom;
        pwdErrorRect.bottom = pwdErrorRect.top + pwdErrorHeight;
    }

    private void layoutRegisterBtn() {
        registerBtnRect.left = (screenWidth - registerBtnWidth) >> 1;
        registerBtnRect.right = registerBtnRect.left + registerBtnWidth;
        // The button gap is measured from the password error's bottom, so pwdErrorHeight decides
        // where the rest of the column starts.
        registerBtnRect.top = pwdErrorRect.bottom + btnPaddingTop;
        registerBtnRect.bottom = registerBtnRect.top + registerBtnHeight;
    }

    private void layoutDividingLine() {
        dividingLineRect.left = (screenWidth - lineWidth) >> 1;
        dividingLineRect.right = dividingLineRect.left + lineWidth;
        dividingLineRect.top = registerBtnRect.bottom + linePaddingTop;
        dividingLineRect.bottom = dividingLineRect.top + lineHeight;
    }

    private void layoutLoginHint() {
        loginHintRect.left = (screenWidth - hintWidth) >> 1;
        loginHintRect.right = loginHintRect.left + hintWidth;
        loginHintRect.top = dividingLineRect.bottom + hintPaddingTop;
        loginHintRect.bottom = loginHintRect.top + hintHeight;
    }

    private void layoutFacebookLogin() {
        // Puts the button's right edge thirdPadding / 2 left of center. With screenWidth 1080,
        // thirdPadding 40 and thirdWidth 300, left is 520 - 300 = 220 and right is 520.
        facebookLoginRect.left = (screenWidth - thirdPadding) / 2 - thirdWidth;
        facebookLoginRect.right = facebookLoginRect.left + thirdWidth;
        // Both sign-in buttons share this top, thirdPaddingTop below the hint.
        facebookLoginRect.top = loginHintRect.bottom + thirdPaddingTop;
        facebookLoginRect.bottom = facebookLoginRect.top + thirdHeight;
    }

    private void layoutGoogleLogin() {
        // Mirrors the Facebook button: the left edge sits thirdPadding / 2 right of center, which
        // is 560 in that example, so the gap of 40 is centered on 540.
        googleLoginRect.left = (screenWidth + thirdPadding) / 2;
        googleLoginRect.right = googleLoginRect.left + thirdWidth;
        googleLoginRect.top = loginHintRect.bottom + thirdPaddingTop;
        googleLoginRect.bottom = googleLoginRect.top + thirdHeight;
    }

    /**
     * Exposes the error line under the name input so the caller can set its text.
     */
    public final TextView getNameErrorView() {
        return nameErrorView;
    }

    public final TextView getPwdErrorView() {
        return pwdErrorView;
    }

    /**
     * The three inputs are exposed so the caller can read what the user typed.
     */
    public final EditText getNameEditView() {
        return nameEditView;
    }

    public final EditText getPwdEditView() {
        return pwdEditView;
    }

    public final EditText getPwdConfirmView() {
        return pwdConfirmView;
    }

    /**
     * Taps on the register image go to this listener.
     */
    public final void setRegisterClickListener(OnClickListener listener) {
        registerButton.setOnClickListener(listener);
    }

    public final void setLoginFbClickListener(OnClickListener listener) {
        facebookLoginView.setOnClickListener(listener);
    }

    public final void setLoginGoogleClickListener(OnClickListener listener) {
        googleLoginView.setOnClickListener(listener);
    }
}
