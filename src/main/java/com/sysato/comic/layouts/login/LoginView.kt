/*
 * Builds a login screen with two panels: a third-party panel with Google and Facebook buttons, and
 * an account panel holding login and sign-up forms. The panels are switched by rewiring
 * constraints on the root layout and cross-fading them. The constructor sizes the background image
 * and content frame from the screen height, wires every click handler and builds the agreement
 * text with clickable links. User actions go to a LoginListener set by the host, and the
 * credential-sending buttons are throttled by a one-second gap kept in lastClickTime. loginMode
 * and inAccountMode record which panel is showing and stop repeated switches.
 */
package com.sysato.comic.layouts.login

import app.account.AccountApi
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import api.ApiUrls
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.login.gp.R
import com.bravovio.web.WebResponse
import app.ui.login.LoginBinding
import app.ui.login.RegisterFormBinding
import app.ui.login.ThreeLoginBinding
import app.home.model.SimpleResult
import app.comic.util2.SpmReporter
import app.api.AppRouter
import app.router.RouterFacade

/**
 * Only the two-argument constructor exists, so this view can be created by XML layout inflation
 * but not from code with a Context alone.
 */
class LoginView : FrameLayout {

    companion object

    /**
     * Picks which of the two title labels is enlarged; NONE shrinks both and is used when leaving
     * the account panel.
     */
    private enum class TitleTab {
        NONE, LOGIN, SIGN_IN
    }

    /**
     * Compared against loginMode by the switch methods and setInitStatus so that a request for the
     * mode already shown does nothing.
     */
    enum class LoginMode {
        LOGIN_BY_THREE, LOGIN_BY_ACCOUNT
    }

    /**
     * Host callbacks for the forms and buttons; login receives the password first and the username
     * second, and signUp gets the agreement checkbox state without the view checking it.
     */
    interface LoginListener {
        fun onGoogleLogin()
        fun login(password: String?, username: String?)
        fun signUp(name: String?, phone: String?, code: String?, isAgree: Boolean)
        fun onFacebookLogin()
    }

    /**
     * Screen pixel sizes are read once at construction; the width sets slide distances and the
     * height sets the background and frame sizes.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val screenHeight = context.resources.displayMetrics.heightPixels
    /**
     * The small size is a third of the screen height and the max is two thirds, e.g. a 1920 px
     * tall screen gives 640 and 1278 (1278.72 truncated); both are used as the side of a square.
     */
    private val smallBgWidthLazy = lazy { screenHeight / 3 }
    private val maxBgWidthLazy = lazy { (screenHeight * 0.666f).toInt() }
    private val mBgMaxWidth get() = maxBgWidthLazy.value.toInt()
    private val mBgSmallWidth get() = smallBgWidthLazy.value.toInt()

    /**
     * Set true only by switchToAccountLogin and false only by switchToThreeLogin; setInitStatus
     * leaves it alone, so switchToThreeLogin returns false after setInitStatus(LOGIN_BY_ACCOUNT)
     * alone.
     */
    private var inAccountMode = false
    private var loginMode = LoginMode.LOGIN_BY_THREE
    private var loginListener: LoginListener? = null
    /**
     * Starts at 0, so the first click always passes canClick because the current time minus 0 is
     * far above 1000 ms.
     */
    private var lastClickTime = 0L

    /**
     * Property initializers run before the secondary constructor body, so these bindings exist
     * when the constructor calls the setup methods; the layout is attached as a child of this
     * FrameLayout.
     */
    private val binding = LoginBinding.inflate(LayoutInflater.from(context), this, true)
    private val accountBinding: RegisterFormBinding = binding.loginByAccountView
    private val threeBinding: ThreeLoginBinding = binding.loginByThreeView

    /**
     * Runs 60 seconds with one tick per second; the footer is disabled by the caller before start
     * and enabled again only in onFinish.
     */
    private val countDownTimer = object : CountDownTimer(60  * 1000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Shows the remaining whole seconds, e.g. 42,500 ms left formats as 42.
            accountBinding.footerText.text =
                String.format(context.getString(R.string.login_code_countdown), millisUntilFinished / 1000)
        }

        override fun onFinish() {
            accountBinding.footerText.isEnabled = true
            accountBinding.footerText.text = context.getString(R.string.login_send_code)
        }
    }

    /**
     * The background image is set before it is resized, and listeners are wired before any user
     * input can arrive.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupBackground()
        adjustBgSize()
        setBgHeight()
        setupListeners()
        setEditHintBias()
        setupAgreementText()
    }

    private fun setBgHeight() {
        val params = binding.contentFrame.layoutParams
        // Uses the same two-thirds-of-height formula as the maximum background width, so the frame
        // and the large background are the same size.
        params.height = (screenHeight * 0.666f).toInt()
        binding.contentFrame.layoutParams = params
    }

    private fun setEditHintBias() {
        // Both inputs get the same fixed pair of scale factors through their setTouchAreaScale
        // method.
        accountBinding.passwordInput.setTouchAreaScale(0.7947214f, 0.40983605f)
        accountBinding.emailInput.setTouchAreaScale(0.7947214f, 0.40983605f)
    }

    // The link offsets inside the agreement text are read from string resources.
    private fun setupAgreementText() {
        var termTitle = resources.getString(R.string.login_terms_title)
        var privacyTitle = resources.getString(R.string.login_privacy_title)
        val fullText =
            resources.getString(R.string.login_agreement_text, termTitle, privacyTitle)
        // Stays -1 when the resource is not a whole number, which later skips all link spans.
        var termStart = -1
        try{
            termStart = resources.getString(R.string.login_agreement_terms_start).toInt()
        }catch (e: NumberFormatException){
        }
        // Worked example: a start of 10, a 5-character terms title, a gap of 5 and a 7-character
        // privacy title give terms 10..15 and privacy 20..27.
        var termEnd = termStart + termTitle.length
        var privacyGap = -1
        try{
            privacyGap = resources.getString(R.string.login_agreement_privacy_gap).toInt()
        }catch (e: NumberFormatException){
        }
        val privacyStart = termEnd + privacyGap
        val privacyEnd = privacyStart + privacyTitle.length

        val ss = SpannableString(fullText)
        // Only the privacy end is checked against the text length; if any check fails the
        // agreement text is shown with no underlines or links.
        if(termStart != -1 && privacyGap != -1 && privacyEnd <= ss.length){
            ss.setSpan(UnderlineSpan(), termStart, termEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AppRouter.openUrl(context, ApiUrls.getClauseUrl())
                    }
                },
                termStart, termEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AppRouter.openUrl(context, ApiUrls.getPrivacyPolicyUrl())
                    }
                },
                privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // LinkMovementMethod is what lets the TextView route taps to the ClickableSpans; without
        // it the links would not respond.
        accountBinding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        accountBinding.agreementText.text = ss
    }

    // Ignores clicks that come within a second of the last handled one.
    private fun canClick(): Boolean {
        val now = System.currentTimeMillis()
        // The gap must be strictly over 1000 ms; this check does not update lastClickTime, so each
        // caller follows it with recordClickTime.
        val result = now - lastClickTime > 1000
        return result
    }

    private fun animateTitle(view: TextView, select: Boolean, animate: Boolean) {
        // Returning when the state already matches keeps a repeated call from restarting the scale
        // animation.
        if (view.isSelected == select) return
        // The selected label stops being clickable, so tapping the current tab again does nothing.
        view.isClickable = !select
        view.isSelected = select
        // Scaling pivots on the left edge for R.id.H and the right edge for any other label, and
        // always on the bottom edge.
        val pivotX = if (view.id == R.id.H) 0f else 1f
        val animation = if (select) {
            ScaleAnimation(1.0f, 1.33f, 1.0f, 1.33f, ScaleAnimation.RELATIVE_TO_SELF,
                pivotX, ScaleAnimation.RELATIVE_TO_SELF, 1f)
        } else {
            ScaleAnimation(
                1.33f, 1.0f, 1.33f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
                pivotX, ScaleAnimation.RELATIVE_TO_SELF, 1f)
        }
        animation.duration = if (animate) 400L else 0L
        // fillAfter keeps the view at its final scale after the animation; a duration of 0 applies
        // the new scale at once.
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    private fun clearInputs() {
        accountBinding.passwordInput.setText("")
        accountBinding.emailInput.setText("")
        accountBinding.nameInput.setText("")
        accountBinding.phoneInput.setText("")
    }

    /**
     * No click throttle here; instead the footer is disabled before the request so further taps
     * are ignored until onVerificationResult or the countdown enables it.
     */
    private fun onSendCodeClick(view: View) {
        SpmReporter.reportClick("login_sign.send_verification_code.0")
        // The number sent for the code is read from nameInput, trimmed; an empty or null value
        // only shows a toast.
        val phone = accountBinding.nameInput.text?.toString()?.trim()
        if (!phone.isNullOrEmpty()) {
            accountBinding.footerText.isEnabled = false
            AccountApi.sendVerificationCode(phone) { response -> onVerificationResult(response) }
        } else {
            ToastUtils.showShort(context.getString(R.string.login_phone_empty))
        }
    }

    private fun startCountDown() {
        accountBinding.footerText.isEnabled = false
        countDownTimer.start()
    }

    override fun onDetachedFromWindow() {
        countDownTimer.cancel()
        // Cancelling a CountDownTimer does not call onFinish, so it is called by hand to re-enable
        // the footer and reset its label.
        countDownTimer.onFinish()
        super.onDetachedFromWindow()
    }

    /**
     * Three outcomes: a successful SimpleResult starts the countdown with the footer still
     * disabled; a failed one re-enables it and shows the server message; any other or null data
     * re-enables it with a generic toast.
     */
    private fun onVerificationResult(response: WebResponse) {
        response.data?.let {
            if (it is SimpleResult){
                if(!it.isSuccess()){
                    accountBinding.footerText.isEnabled = true
                    ToastUtils.showShort(it.message);
                }else{
                    startCountDown()
                }
            }else{
                accountBinding.footerText.isEnabled = true
                ToastUtils.showShort(context.getString(R.string.login_code_send_failed));
            }
        } ?: run {
            accountBinding.footerText.isEnabled = true
            ToastUtils.showShort(context.getString(R.string.login_code_send_failed))
        }
    }

    private fun onLoginClick(view: View) {
        if (canClick()) {
            recordClickTime()
            // Arguments follow the listener's order: password text first, then email text, each
            // trimmed and null when the field text is null.
            loginListener?.login(
                accountBinding.passwordInput.text?.toString()?.trim(),
                accountBinding.emailInput.text?.toString()?.trim()
            )
            SpmReporter.reportClick("login_admin.login_btn.0")
        }
    }

    private fun recordClickTime() {
        lastClickTime = System.currentTimeMillis()
    }

    /**
     * Each branch sets both labels, so exactly one or neither ends up enlarged.
     */
    private fun updateTitleTabs(tab: TitleTab, animate: Boolean) {
        when (tab) {
            TitleTab.LOGIN -> {
                animateTitle(accountBinding.passwordLabel, true, animate)
                animateTitle(accountBinding.subtitleText, false, animate)
            }

            TitleTab.SIGN_IN -> {
                animateTitle(accountBinding.passwordLabel, false, animate)
                animateTitle(accountBinding.subtitleText, true, animate)
            }

            else -> {
                animateTitle(accountBinding.passwordLabel, false, animate)
                animateTitle(accountBinding.subtitleText, false, animate)
            }
        }
    }

    private fun onSignUpClick(view: View) {
        if (canClick()) {
            // The click time is recorded before validation, so a rejected attempt still starts the
            // one-second throttle.
            recordClickTime()
            // Compares trimmed phoneInput and codeInput text; differing values stop here with a
            // toast, while two null values count as equal and pass.
            if (accountBinding.phoneInput.text?.toString()?.trim() != accountBinding.codeInput.text?.toString()?.trim()) {
                ToastUtils.showShort(context.getString(R.string.login_passwords_differ))
                return
            }
            // Sends nameInput, phoneInput and confirmInput text plus the agreement checkbox state;
            // the view does not block sign-up when the agreement is unselected.
            loginListener?.signUp(
                accountBinding.nameInput.text?.toString()?.trim(),
                accountBinding.phoneInput.text?.toString()?.trim(),
                accountBinding.confirmInput.text?.toString()?.trim(),
                accountBinding.agreementIcon.isSelected
            )
            SpmReporter.reportClick("login_sign.sign_btn.0")
        }
    }

    private fun onGoogleClick(view: View) {
        if (canClick()) {
            recordClickTime()
            loginListener?.onGoogleLogin()
            SpmReporter.reportClick("login.thirdparty.google")
        }
    }

    private fun onFacebookClick(view: View) {
        if (canClick()) {
            recordClickTime()
            loginListener?.onFacebookLogin()
            SpmReporter.reportClick("login.thirdparty.fb")
        }
    }

    /**
     * Acts as the agreement checkbox; the selected flag it flips is what onSignUpClick reads.
     */
    private fun toggleSelected(view: View) {
        view.isSelected = !view.isSelected
    }

    private fun setupBackground() {
        binding.backgroundImage.setImageResource(R.drawable.login_background)
    }

    /**
     * The background starts at the large square size, which matches the third-party layout that
     * the constraint switches restore.
     */
    private fun adjustBgSize() {
        val params = binding.backgroundImage.layoutParams
        params.width = mBgMaxWidth
        params.height = mBgMaxWidth
        binding.backgroundImage.layoutParams = params
    }

    private fun setupListeners() {
        threeBinding.otherLoginButton.setOnClickListener { onOtherLoginClick(it) }
        threeBinding.registerButton.setOnClickListener { onRegisterClick(it) }
        accountBinding.footerText.setOnClickListener { onSendCodeClick(it) }
        accountBinding.titleText.setOnClickListener { onLoginClick(it) }
        accountBinding.sendCodeText.setOnClickListener { onSignUpClick(it) }
        threeBinding.googleButton.setOnClickListener { onGoogleClick(it) }
        threeBinding.facebookButton.setOnClickListener { onFacebookClick(it) }
        accountBinding.passwordLabel.setOnClickListener { onLoginTabClick(it) }
        accountBinding.subtitleText.setOnClickListener { onSignUpTabClick(it) }
        accountBinding.emailLabel.setOnClickListener { onForgotPwdClick(it) }
        // The agreement checkbox starts unselected on every new view.
        accountBinding.agreementIcon.isSelected = false
        accountBinding.agreementIcon.setOnClickListener { toggleSelected(it) }
    }

    private fun onOtherLoginClick(view: View) {
        // Opens the account panel on the login form; onRegisterClick opens it on the sign-up form
        // instead.
        switchToAccountLogin(true)
        SpmReporter.reportClick("login.other.0")
    }

    private fun onRegisterClick(view: View) {
        switchToAccountLogin(false)
        SpmReporter.reportClick("login.register.0")
    }

    private fun onLoginTabClick(view: View) {
        showLoginPage(true)
        SpmReporter.reportClick("login.login.0")
    }

    private fun onSignUpTabClick(view: View) {
        showSignInPage(true)
        SpmReporter.reportClick("login.sign.0")
    }

    private fun onForgotPwdClick(view: View) {
        // Routes to a fixed in-app deep link instead of changing panels.
        RouterFacade.route(context, "manga://app/pwd/find_back")
        SpmReporter.reportClick("login_admin.forgot_pwd.0")
    }

    /**
     * Returns false and changes nothing if the account panel is already the mode; otherwise starts
     * the switch and returns true right away, before any animation ends.
     */
    fun switchToAccountLogin(showLogin: Boolean): Boolean {
        if (loginMode == LoginMode.LOGIN_BY_ACCOUNT) return false
        loginMode = LoginMode.LOGIN_BY_ACCOUNT

        inAccountMode = true

        val constraintSet =  ConstraintSet()
        constraintSet.clone(binding.rootLayout)
        // Reattaches R.id.b and R.id.a to R.id.n and shrinks R.id.a to the small square, the same
        // constraints setInitStatus applies for account mode.
        constraintSet.connect(R.id.b, ConstraintSet.TOP, R.id.n, ConstraintSet.TOP)
        constraintSet.connect(R.id.a, ConstraintSet.BOTTOM, R.id.n, ConstraintSet.TOP)
        constraintSet.constrainWidth(R.id.a, mBgSmallWidth)
        constraintSet.constrainHeight(R.id.a, mBgSmallWidth)

        val transitionSet = AutoTransition().setDuration(400L)
        // The delayed transition must begin before applyTo below, so the constraint change is
        // captured and animated over 400 ms.
        TransitionManager.beginDelayedTransition(binding.rootLayout, transitionSet)

        val fadeOut = ObjectAnimator.ofFloat(binding.loginByThreeView.root, View.ALPHA, 1f, 0f)
        val fadeIn = ObjectAnimator.ofFloat(binding.loginByAccountView.root, View.ALPHA, 0f, 1f)
        fadeOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                binding.loginByThreeView.root.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {
                binding.loginByThreeView.root.visibility = View.VISIBLE
            }
        })
        fadeIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {
                // The form is chosen without animation when the account panel starts fading in, so
                // it appears already on the login or sign-up page.
                binding.loginByAccountView.root.visibility = View.VISIBLE
                if (showLogin) {
                    showLoginPage(false)
                } else {
                    showSignInPage(false)
                }
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(fadeOut, fadeIn)
        // An AnimatorSet duration is applied to each child, so the sequential fades take 200 ms
        // each, 400 ms in total, matching the layout transition.
        animatorSet.duration = 200L
        constraintSet.applyTo(binding.rootLayout)
        animatorSet.start()
        return true
    }

    private fun showLoginPage(animate: Boolean) {
        updateTitleTabs(TitleTab.LOGIN, animate)
        // When animated, the email row slides in from the left across a full screen width while
        // the phone row slides out to the right and is hidden when it ends.
        if (animate) {
            val emailIn = TranslateAnimation(-screenWidth.toFloat(), 0f, 0f, 0f).apply {
                duration = 400L
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {
                        accountBinding.emailRow.visibility = View.VISIBLE
                    }
                })
            }
            val emailOut = TranslateAnimation(0f, screenWidth.toFloat(), 0f, 0f).apply {
                duration = 400L
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        accountBinding.phoneRow.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {
                        accountBinding.phoneRow.visibility = View.VISIBLE
                    }
                })
            }
            accountBinding.emailRow.startAnimation(emailIn)
            accountBinding.phoneRow.startAnimation(emailOut)
        } else {
            accountBinding.emailRow.visibility = View.VISIBLE
            accountBinding.phoneRow.visibility = View.GONE
        }
    }

    private fun showSignInPage(animate: Boolean) {
        updateTitleTabs(TitleTab.SIGN_IN, animate)
        if (animate) {
            // Visibility is set at once, then the slide-out's start listener shows the email row
            // again for the 400 ms slide and hides it at the end.
            accountBinding.emailRow.visibility = View.GONE
            accountBinding.phoneRow.visibility = View.VISIBLE
            val emailOut = TranslateAnimation(0f, -screenWidth.toFloat(), 0f, 0f).apply {
                duration = 400L
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        accountBinding.emailRow.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {
                        accountBinding.emailRow.visibility = View.VISIBLE
                    }
                })
            }
            // The phone row slides in from the right edge, mirroring the login page's slide
            // direction.
            val phoneIn = TranslateAnimation(screenWidth.toFloat(), 0f, 0f, 0f).apply {
                duration = 400L
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {
                        accountBinding.phoneRow.visibility = View.VISIBLE
                    }
                })
            }
            accountBinding.emailRow.startAnimation(emailOut)
            accountBinding.phoneRow.startAnimation(phoneIn)
        } else {
            accountBinding.emailRow.visibility = View.GONE
            accountBinding.phoneRow.visibility = View.VISIBLE
        }
    }

    fun switchToThreeLogin(): Boolean {
        // Refuses unless the account panel was entered through switchToAccountLogin and the mode
        // is still account; returns true once the switch has started.
        if (loginMode == LoginMode.LOGIN_BY_THREE || !inAccountMode) return false
        loginMode = LoginMode.LOGIN_BY_THREE
        inAccountMode = false
        // Clears the four text fields before switching, so reopening the account panel starts with
        // them empty.
        clearInputs()
        val constraintSet =  ConstraintSet()
        constraintSet.clone(binding.rootLayout)
        // Restores R.id.b and R.id.a against R.id.o with R.id.a at the large square size, the same
        // constraints setInitStatus uses for the third-party mode.
        constraintSet.connect(R.id.b, ConstraintSet.TOP, R.id.o, ConstraintSet.TOP)
        constraintSet.connect(R.id.a, ConstraintSet.BOTTOM, R.id.o, ConstraintSet.TOP)
        constraintSet.constrainWidth(R.id.a, mBgMaxWidth)
        constraintSet.constrainHeight(R.id.a, mBgMaxWidth)

        val transitionSet = AutoTransition()
        transitionSet.duration = 400L
        TransitionManager.beginDelayedTransition(binding.rootLayout, transitionSet)

        val fadeOut = ObjectAnimator.ofFloat(binding.loginByAccountView.root, View.ALPHA, 1f, 0f)
        val fadeIn = ObjectAnimator.ofFloat(binding.loginByThreeView.root, View.ALPHA, 0f, 1f)
        fadeOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                binding.loginByAccountView.root.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                binding.loginByAccountView.root.visibility = View.VISIBLE
                // The title labels shrink as the account panel fades out; the call at fade-in end
                // repeats it with no animation and returns early when both labels are already
                // unselected.
                updateTitleTabs(TitleTab.NONE, true)
            }
        })
        fadeIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                updateTitleTabs(TitleTab.NONE, false)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                binding.loginByThreeView.root.visibility = View.VISIBLE
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(fadeOut, fadeIn)
        animatorSet.duration = 200L
        constraintSet.applyTo(binding.rootLayout)
        animatorSet.start()
        return true
    }

    /**
     * Jumps straight to a mode without transitions or fades and returns when the mode already
     * matches; account mode always opens on the login form.
     */
    fun setInitStatus(loginViewStatus: LoginMode) {
        if (loginViewStatus == loginMode) return
        loginMode = loginViewStatus
        when (loginViewStatus) {
            LoginMode.LOGIN_BY_THREE -> {
                val constraintSet =  ConstraintSet()
                constraintSet.clone(binding.rootLayout)
                constraintSet.connect(R.id.b, ConstraintSet.TOP, R.id.o, ConstraintSet.TOP)
                constraintSet.connect(R.id.a, ConstraintSet.BOTTOM, R.id.o, ConstraintSet.TOP)
                constraintSet.constrainWidth(R.id.a, mBgMaxWidth)
                constraintSet.constrainHeight(R.id.a, mBgMaxWidth)
                constraintSet.applyTo(binding.rootLayout)
                binding.loginByThreeView.root.visibility = View.VISIBLE
                binding.loginByAccountView.root.visibility = View.GONE
            }

            LoginMode.LOGIN_BY_ACCOUNT -> {
                val constraintSet =  ConstraintSet()
                constraintSet.clone(binding.rootLayout)
                constraintSet.connect(R.id.b, ConstraintSet.TOP, R.id.n, ConstraintSet.TOP)
                constraintSet.connect(R.id.a, ConstraintSet.BOTTOM, R.id.n, ConstraintSet.TOP)
                constraintSet.constrainWidth(R.id.a, mBgSmallWidth)
                constraintSet.constrainHeight(R.id.a, mBgSmallWidth)
                constraintSet.applyTo(binding.rootLayout)
                binding.loginByThreeView.root.visibility = View.GONE
                binding.loginByAccountView.root.visibility = View.VISIBLE
                showLoginPage(false)
            }
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and with none set the button
     * clicks still report but send nothing.
     */
    fun setLoginAndRegisterClickListener(listener: LoginListener) {
        loginListener = listener
    }
}
