/*
 * Runs a multi-step sign-in screen whose steps are chosen by AuthenticateViewModel: phone or email
 * entry, code entry, a more-info form, an unable-to-find-user notice, email login and a property
 * picker, ending by opening HomeScreenActivity. Input listeners pass field text to view model
 * methods, and the view model answers by emitting a LoginState that observeViewModel switches on
 * by step. A step's entry animation runs only when the state is flagged as a new step; later
 * states for the same step only show or hide that step's error panel. Each show method starts a
 * delayed transition on authContainer, calls hideAllSteps, re-anchors the colored background and
 * reveals one container, switching the status bar color from transition callbacks.
 */
package com.garberen.android.ui.login

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.garberen.android.Application
import com.garberen.android.BuildConfig
import com.garberen.android.api.account.AvailableBuilding
import com.garberen.android.api.account.Residencies
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ColorUtils
import com.garberen.android.util.LinkOpener
import com.garberen.android.util.ViewUtils
import com.garberen.android.util.setOnDebouncedClickListener
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_authenticate.*
import kotlinx.android.synthetic.main.dialog_endpoint_hax.view.*
import kotlin.math.roundToInt
import timber.log.Timber

class AuthenticateActivity : BaseActivity() {

  override val screenName = "Branded Login"

  /**
   * Loaded lazily because a theme color can only be resolved once the activity has a context;
   * applyPrimaryColorTheme and the status bar methods all read it.
   */
  private val primaryColor: Int by lazy {
    ContextCompat.getColor(this, com.lanlazo.misnapcontroller.R.color.colorPrimary)
  }
  /**
   * Lighter variant of the primary color used behind buttons: saturation drops by 0.16 and value
   * rises by 0.44 in HSV, so a color with saturation 0.8 and value 0.5 becomes saturation 0.64 and
   * value 0.94.
   */
  private val primaryColorBackground: Int by lazy {
    val hsvColors = floatArrayOf(0f, 0f, 0f)
    Color.colorToHSV(primaryColor, hsvColors)
    hsvColors[1] -= 0.16f
    hsvColors[2] += 0.44f
    Color.HSVToColor(hsvColors)
  }
  /**
   * Shared by every step's error path, which plays it on that step's main button whenever a state
   * with an error arrives.
   */
  private val shakeAnimation: Animation by lazy {
    AnimationUtils.loadAnimation(this, R.anim.shake)
  }

  /**
   * Assigned at the end of setupListeners and attached to every button that showPropertyPicker
   * builds; being lateinit, it must be set before a property picker state is rendered.
   */
  private lateinit var onBuildingButtonClickListener: View.OnClickListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_authenticate)
    // Starts with a white status bar and dark icons on API 23 and up, since the light status bar
    // flag does not exist below that level; older devices get a black bar so the light icons stay
    // readable.
    if (SDK_INT >= VERSION_CODES.M) {
      @Suppress("DEPRECATION")
      window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      @Suppress("DEPRECATION")
      window.statusBarColor = Color.WHITE
    } else {
      @Suppress("DEPRECATION")
      window.statusBarColor = Color.BLACK
    }
    // Theming runs before the listeners and observer are set up, so the first state rendered
    // already uses the derived colors.
    applyPrimaryColorTheme()
    // The factory receives the theme store and a resource provider bound to this activity.
    val vm = ViewModelProviders.of(this, AuthenticateViewModelFactory(themeStore, AuthenticateResourceProvider(this)))[AuthenticateViewModel::class.java]
    // setupListeners must come before observeViewModel because it assigns
    // onBuildingButtonClickListener, which rendering a property picker state reads.
    setupListeners(vm)
    observeViewModel(vm)
    // Back press first asks the view model to step back; only when it reports that there is no
    // earlier step does the activity finish.
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        if (!vm.goBack()) finish()
      }
    })
    // A build flag prefills the phone field with a fixed value.
    if (BuildConfig.AUTO_ENTER_SECRET_LOGIN_PHONE_NUMBER)
      authEnterPhoneEmailInput.setText("YOUR_SECRET_LOGIN_PHONE_NUMBER")
  }

  private fun setupListeners(vm: AuthenticateViewModel) {
    // The formatting watcher reformats the number as it is typed; the second watcher only clears
    // the error once the field holds at least one character, so deleting everything leaves an
    // existing error visible.
    authEnterPhoneEmailInput.addTextChangedListener(PhoneNumberFormattingTextWatcher())
    authEnterPhoneEmailInput
        .addTextChangedListener(object : TextWatcher {
          override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) > 0) {
              // INVISIBLE rather than GONE keeps the error's space in the layout, so the input
              // does not jump when the error toggles.
              authEnterPhoneEmailError.visibility = View.INVISIBLE
            }
          }

          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    // Focusing the phone input animates the colored background's top margin back to zero and, once
    // that animation ends, applies the primary status bar; losing focus does nothing.
    authEnterPhoneEmailInput.setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        val transition = AutoTransition()
        transition.addListener(object : TransitionListenerAdapter() {
          override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            applyPrimaryStatusBar()
          }
        })
        TransitionManager.beginDelayedTransition(authContainer, transition)
        resetColorBackgroundMargin()
      }
    }

    // The Next button and the keyboard action share this lambda, so both hide the keyboard and
    // hand the raw text to the view model, which decides whether the value is valid.
    val submitPhoneAction = {
      ViewUtils.hideKeyboard(authEnterPhoneEmailInput)
      vm.onPhoneEmailEntryNext(authEnterPhoneEmailInput.text.toString())
    }
    authEnterPhoneEmailButtonNext.setOnDebouncedClickListener(500L, 500L) { submitPhoneAction() }
    // Returns true for every editor action so the keyboard never runs its default action after the
    // submit.
    authEnterPhoneEmailInput.setOnEditorActionListener { _, _, _ ->
      submitPhoneAction()
      true
    }

    authEnterPhoneEmailNeedHelp.setOnDebouncedClickListener(500L, 500L) { vm.showMoreInfoEntry() }

    // One handler shared by all five more-info fields: typing into any of them clears the single
    // shared error panel.
    val hideMoreInfoError: (Editable?) -> Unit = { s ->
      if ((s?.length ?: 0) > 0) {
        authEnterMoreInfoError.visibility = View.GONE
      }
    }
    authEnterMoreInfoFirstName.doAfterTextChanged(hideMoreInfoError)
    authEnterMoreInfoLastName.doAfterTextChanged(hideMoreInfoError)
    authEnterMoreInfoEmail.doAfterTextChanged(hideMoreInfoError)
    authEnterMoreInfoPhone.doAfterTextChanged(hideMoreInfoError)
    authEnterMoreInfoUnitNumber.doAfterTextChanged(hideMoreInfoError)

    // The keyboard is hidden from whichever view currently has focus, since any of the form's
    // fields may be active.
    val submitMoreInfoAction = {
      currentFocus?.let { ViewUtils.hideKeyboard(it) }
      vm.onMoreInfoEntryNext(
          authEnterMoreInfoFirstName.text.toString(),
          authEnterMoreInfoLastName.text.toString(),
          authEnterMoreInfoEmail.text.toString(),
          authEnterMoreInfoUnitNumber.text.toString(),
          authEnterMoreInfoBuildingSelect.selectedBuildingId,
          authEnterMoreInfoPhone.text.toString()
      )
    }
    authEnterMoreInfoButtonNext.setOnDebouncedClickListener(500L, 500L) { submitMoreInfoAction() }
    // On the unit number field the Next key submits only when the building selector is hidden;
    // when it is visible, returning false lets the system handle the action instead, so the user
    // still has to pick a building.
    authEnterMoreInfoUnitNumber.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_NEXT &&
          authEnterMoreInfoBuildingSelect.visibility != View.VISIBLE) {
        submitMoreInfoAction()
        true
      } else false
    }
    // Depends on the layout giving this container a LayoutTransition, and animates its size change
    // when the error panel appears or disappears.
    authEnterMoreInfoContainer.layoutTransition.enableTransitionType(
        LayoutTransition.CHANGING)

    termsAndConditionsLink.setOnClickListener {
      getString(R.string.authenticate_terms_and_conditions)?.let { LinkOpener.openCustomTab(it, this) }
    }
    // Checking the terms box is the only thing that enables the code Next button, and the button's
    // text color is refreshed to match its enabled state.
    termsAndConditionsAcceptedCheckbox.setOnCheckedChangeListener { _, isChecked ->
      authEnterCodeButtonNext.isEnabled = isChecked
      refreshNextButtonTextColor()
    }
    authEnterCodeInput.addTextChangedListener(
        object : TextWatcher {
          override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) > 0) {
              authEnterCodeError.visibility = View.GONE
            }
          }

          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    // The checkbox state is sent along so the view model can report a TermsNotAccepted error.
    val submitCode = {
      ViewUtils.hideKeyboard(authEnterCodeInput)
      vm.onCodeEntryNext(
          "${authEnterCodeInput.text}",
          termsAndConditionsAcceptedCheckbox.isChecked
      )
    }
    authEnterCodeButtonNext.setOnDebouncedClickListener(500L, 500L) { submitCode() }
    authEnterCodeInput.setOnEditorActionListener { _, _, _ ->
      submitCode()
      true
    }
    // The OK button on the unable-to-find-user step uses the same step-back path as the back
    // press, but its result is ignored, so it never finishes the activity.
    authUnableToFindUserButtonOk.setOnDebouncedClickListener(500L, 500L) { vm.goBack() }

    val emailLoginAction = {
      val email = authEmailLoginEmail.text.toString()
      val password = authEmailLoginPassword.text.toString()
      vm.onEmailSignIn(email, password)
    }
    authEmailLoginButtonSignIn.setOnDebouncedClickListener(500L, 500L) { emailLoginAction() }
    authEmailLoginPassword.setOnEditorActionListener { _, _, _ ->
      emailLoginAction()
      true
    }

    authEmailLoginButtonEndpointConfig.setOnDebouncedClickListener(500L, 500L) { showEndpointConfigDialog() }

    // Built after the view model is available, because each picker button's click forwards to it.
    onBuildingButtonClickListener = BuildingButtonClick(vm)
  }

  private fun observeViewModel(vm: AuthenticateViewModel) {
    // Each state is logged, then dispatched on its step; isNewStep keeps a repeated state for the
    // current step, such as one that only carries a new error, from replaying the step's entry
    // animation.
    vm.getStateLiveData().observe(this, Observer<LoginState> { viewState ->
      Timber.d("ViewState: $viewState")
      if (viewState == null) return@Observer
      when (viewState.step) {
        LoginState.Step.PHONE_ENTRY -> {
          if (viewState.isNewStep) showEnterPhoneStep()
          // The help link on the phone step is shown only when the state carries a building list,
          // even an empty one.
          if (viewState.availableBuildings != null) {
            ViewUtils.setVisible(authEnterPhoneEmailNeedHelp, true)
          } else {
            ViewUtils.setVisible(authEnterPhoneEmailNeedHelp, false)
          }
          // Network errors prefer the message supplied by the view model and fall back to a
          // generic string when it is null.
          if (viewState.error != LoginState.Error.None) {
            when (viewState.error) {
              is LoginState.Error.FieldsRequired -> {
                authEnterPhoneEmailErrorText.setText(
                    R.string.authenticate_enter_code_error_fields_required)
              }
              is LoginState.Error.Network -> {
                authEnterPhoneEmailErrorText.text =
                    viewState.error.message ?: getString(R.string.network_error_message)
              }
            }
            authEnterPhoneEmailError.visibility = View.VISIBLE
            authEnterPhoneEmailButtonNext.startAnimation(shakeAnimation)
          } else {
            authEnterPhoneEmailError.visibility = View.INVISIBLE
          }
        }

        LoginState.Step.CODE_ENTRY -> {
          if (viewState.isNewStep) showEnterCodeStep()
          if (viewState.error != LoginState.Error.None) {
            when (viewState.error) {
              is LoginState.Error.TermsNotAccepted -> {
                authEnterCodeErrorText.setText(
                    R.string.authenticate_accept_terms_error_fields_required)
              }
              is LoginState.Error.FieldsRequired -> {
                authEnterCodeErrorText.setText(
                    R.string.authenticate_enter_code_error_fields_required)
              }
              is LoginState.Error.Network -> {
                authEnterCodeErrorText.text =
                    viewState.error.message ?: getString(R.string.network_error_message)
              }
            }
            authEnterCodeError.visibility = View.VISIBLE
            authEnterCodeButtonNext.startAnimation(shakeAnimation)
          } else {
            authEnterCodeError.visibility = View.GONE
          }
        }

        // Signing in runs no isNewStep check; every SIGNED_IN state starts the exit animation.
        LoginState.Step.SIGNED_IN -> applyPrimaryStatusBarAndFinish()

        LoginState.Step.MORE_INFO_ENTRY -> {
          if (viewState.isNewStep) showMoreInfoStep(viewState.availableBuildings)
          if (viewState.error != LoginState.Error.None) {
            when (viewState.error) {
              is LoginState.Error.FieldsRequired -> {
                authEnterMoreInfoErrorText.setText(
                    R.string.authenticate_more_info_error_fields_required)
              }
              is LoginState.Error.Network -> {
                authEnterMoreInfoErrorText.text =
                    viewState.error.message ?: getString(R.string.network_error_message)
              }
            }
            authEnterMoreInfoError.visibility = View.VISIBLE
            authEnterMoreInfoButtonNext.startAnimation(shakeAnimation)
          } else {
            authEnterMoreInfoError.visibility = View.GONE
          }
        }

        LoginState.Step.UNABLE_TO_FIND_USER -> {
          if (viewState.isNewStep) showUnableToFindUserStep()
        }

        LoginState.Step.EMAIL_LOGIN -> {
          if (viewState.isNewStep) showEmailLoginStep()
          if (viewState.error != LoginState.Error.None) {
            when (viewState.error) {
              is LoginState.Error.FieldsRequired -> {
                authEmailLoginErrorText.setText(
                    R.string.authenticate_email_login_error_fields_required)
              }
              is LoginState.Error.Network -> {
                authEmailLoginErrorText.text =
                    viewState.error.message ?: getString(R.string.network_error_message)
              }
            }
            authEmailLoginError.visibility = View.VISIBLE
            authEmailLoginButtonSignIn.startAnimation(shakeAnimation)
          } else {
            authEmailLoginError.visibility = View.INVISIBLE
          }
        }

        LoginState.Step.PROPERTY_PICKER -> {
          // A property picker state without residencies throws here instead of rendering an empty
          // picker.
          requireNotNull(viewState.residencies) {
            "Available buildings must not be null in this view state"
          }
          // Buttons are rebuilt only on entering the step, so a later state that only carries an
          // error keeps the existing buttons.
          if (viewState.isNewStep) {
            showPropertyPicker(viewState.residencies)
          }
          if (viewState.error != LoginState.Error.None) {
            when (viewState.error) {
              is LoginState.Error.Network -> {
                authPropertyPickerErrorText.text =
                    viewState.error.message ?: getString(R.string.network_error_message)
              }
            }
            authPropertyPickerError.visibility = View.VISIBLE
          } else {
            authPropertyPickerError.visibility = View.INVISIBLE
          }
        }
      }
    })
  }

  /**
   * The transitions play in sequence: other step containers fade out together with the code button
   * sliding and fading, then the colored background's bounds animate (switching to the white
   * status bar as that stage starts), and last the phone container fades in.
   */
  private fun showEnterPhoneStep() {
    val transitionSet = TransitionSet()

    val logoAndInputsTransition = TransitionSet()
    logoAndInputsTransition.addTransition(Fade()
        .addTarget(authEnterMoreInfoContainer)
        .addTarget(authUnableToFindUserContainer)
        .addTarget(authEnterCodeContainer)
        .addTarget(authEmailLoginContainer)
    )
    val inputsToFullBackground = TransitionSet()
    inputsToFullBackground.addTransition(Slide(5))
    inputsToFullBackground.addTransition(Fade())
    inputsToFullBackground.addTarget(authEnterCodeButtonNext)
    logoAndInputsTransition.addTransition(inputsToFullBackground)
    logoAndInputsTransition.setOrdering(TransitionSet.ORDERING_TOGETHER)
    transitionSet.addTransition(logoAndInputsTransition)

    transitionSet.addTransition(ChangeBounds().setInterpolator(DecelerateInterpolator()).addTarget(
            authColorBackground)
        .addListener(object : TransitionListenerAdapter() {
          override fun onTransitionStart(transition: Transition) {
            super.onTransitionStart(transition)
            applyLightStatusBar()
          }
        }))

    val phoneInputTransitionSet = TransitionSet()
    phoneInputTransitionSet.addTransition(Fade().addTarget(authEnterPhoneContainer))
    transitionSet.addTransition(phoneInputTransitionSet)

    transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)

    // beginDelayedTransition must be called before the visibility and constraint changes below,
    // because the transition animates the difference between the layout before and after those
    // changes.
    TransitionManager.beginDelayedTransition(authContainer, transitionSet)
    hideAllSteps()
    // Unlike the other steps, the phone step restores the background's initial top margin and the
    // logo.
    showColorBackgroundAndLogo()
    authEnterPhoneContainer.visibility = View.VISIBLE
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 4, authContainer.id, 4)
    // Clears any text left from an earlier visit, so returning to this step always starts with an
    // empty field.
    authEnterPhoneEmailInput.setText(null)
  }

  /**
   * Sequential as well: the phone and more-info containers fade out, then the background's bounds
   * change and the primary status bar is applied when that stage ends, then the code container
   * fades in while the Next button slides in.
   */
  private fun showEnterCodeStep() {
    val transitionSet = TransitionSet()

    val logoAndInputsTransition = TransitionSet()
    logoAndInputsTransition.addTransition(Fade().addTarget(authEnterPhoneContainer))
    logoAndInputsTransition.addTransition(Fade().addTarget(authEnterMoreInfoContainer))
    transitionSet.addTransition(logoAndInputsTransition)

    transitionSet.addTransition(ChangeBounds().setInterpolator(DecelerateInterpolator()).addTarget(
            authColorBackground)
        .addListener(object : TransitionListenerAdapter() {
          override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            applyPrimaryStatusBar()
          }
        }))

    val buttonsTransitionSet = TransitionSet()
    buttonsTransitionSet.addTransition(Fade().addTarget(authEnterCodeContainer))
    val fadeButtonsTransitionSet = TransitionSet()
    fadeButtonsTransitionSet.addTransition(Slide(5))
    fadeButtonsTransitionSet.addTransition(Fade())
    fadeButtonsTransitionSet.addTarget(authEnterCodeButtonNext)
    buttonsTransitionSet.addTransition(fadeButtonsTransitionSet)
    buttonsTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
    transitionSet.addTransition(buttonsTransitionSet)

    transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
    // The keyboard opens on the code input only after the whole sequence has finished.
    transitionSet.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        ViewUtils.showKeyboard(authEnterCodeInput)
      }
    })

    TransitionManager.beginDelayedTransition(authContainer, transitionSet)
    // The margin is reset to zero before hideAllSteps and the constraint change so that all three
    // layout changes are captured by the same delayed transition.
    resetColorBackgroundMargin()
    hideAllSteps()
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 4, authEnterCodeContainer.id, 4)
    authEnterCodeContainer.visibility = View.VISIBLE
    authEnterCodeButtonNext.visibility = View.VISIBLE
    authEnterCodeInput.setText(null)
    // The text color is refreshed because entering this step leaves the button's enabled state as
    // the terms checkbox last set it.
    refreshNextButtonTextColor()
  }

  /**
   * Views drawn over the primary color get primaryColor's contrasting color, while buttons sit on
   * the lighter primaryColorBackground and use that color's own contrasting color, so each text
   * color is chosen against the surface it is actually drawn on.
   */
  private fun applyPrimaryColorTheme() {
    val contrastTextColor = ColorUtils.contrastingColor(primaryColor)
    val contrastBgTextColor = ColorUtils.contrastingColor(primaryColorBackground)

    // Text Views
    for (textView in listOf<TextView>(
        authEnterPhoneEmailHeader,
        authEnterPhoneEmailErrorText,
        authEnterPhoneEmailSubheader,
        authEnterCodeHeader,
        authEnterCodeSubheader,
        authEnterMoreInfoHeader,
        authEnterMoreInfoSubheader,
        authUnableToFindUserHeader,
        authUnableToFindUserMessage,
        authEnterMoreInfoErrorText,
        authEmailLoginHeader,
        authEmailLoginErrorText,
        authPropertyPickerHeader,
        authPropertyPickerSubheader,
        authPropertyPickerErrorText
    )) {
      textView.setTextColor(contrastTextColor)
    }
    val contrastColorStateList = ColorStateList.valueOf(contrastTextColor)
    for (imageView in listOf<ImageView>(
        authEnterPhoneEmailErrorIcon,
        authEnterMoreInfoErrorIcon,
        authEmailLoginErrorIcon,
        authPropertyPickerErrorIcon
    )) {
      imageView.imageTintList = contrastColorStateList
    }

    // Buttons
    for (button in listOf<Button>(
        authEnterPhoneEmailButtonNext,
        authEnterCodeButtonNext,
        authEnterMoreInfoButtonNext,
        authUnableToFindUserButtonOk,
        authEmailLoginButtonSignIn)) {
      button.setBackgroundColor(primaryColorBackground)
      button.setTextColor(contrastBgTextColor)
    }
    authEmailLoginButtonEndpointConfig.setTextColor(contrastTextColor)
    authEnterPhoneEmailNeedHelp.setTextColor(contrastTextColor)

    // EditTexts: text, hint, background tint and cursor
    val cursorColorStateList = ColorStateList.valueOf(contrastTextColor)
    // Every input gets the contrasting color for its text, hint and underline tint; the cursor
    // drawable can only be replaced on API 29 and up, where the textCursorDrawable setter exists.
    for (input in listOf<EditText>(
        authEnterPhoneEmailInput,
        authEnterMoreInfoFirstName,
        authEnterMoreInfoLastName,
        authEnterMoreInfoEmail,
        authEnterMoreInfoUnitNumber,
        authEmailLoginEmail,
        authEmailLoginPassword,
        authEnterMoreInfoPhone
    )) {
      input.setTextColor(contrastTextColor)
      input.setHintTextColor(contrastTextColor)
      ViewCompat.setBackgroundTintList(input, cursorColorStateList)
      AuthenticateViewUtils.refreshInput(input)
      if (SDK_INT >= VERSION_CODES.Q) {
        val cursorDrawable = ContextCompat.getDrawable(this, R.drawable.cursor)
        cursorDrawable?.setTint(contrastTextColor)
        input.textCursorDrawable = cursorDrawable
      }
    }

    authEnterMoreInfoBuildingSelect.setColor(contrastTextColor)
    authEnterCodeInput.setColor(contrastTextColor)
  }

  /**
   * Only the code step's Next button depends on enabled state: black text when enabled, dark gray
   * when disabled, set from fixed colors rather than the theme.
   */
  private fun refreshNextButtonTextColor() {
    authEnterCodeButtonNext.let {
      if (it.isEnabled) {
        authEnterCodeButtonNext.setTextColor(
            ContextCompat.getColor(this, R.color.black))
      } else {
        authEnterCodeButtonNext.setTextColor(
            ContextCompat.getColor(this, R.color.darkGray))
      }
    }
  }

  /**
   * Uses a single AutoTransition, so all changes animate together, and applies the primary status
   * bar once it ends.
   */
  private fun showEmailLoginStep() {
    val transition = AutoTransition()
    transition.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        applyPrimaryStatusBar()
      }
    })

    TransitionManager.beginDelayedTransition(authContainer, transition)
    resetColorBackgroundMargin()
    hideAllSteps()
    authEmailLoginContainer.visibility = View.VISIBLE
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 4, authContainer.id, 4)
    authEmailLoginEmail.setText(null)
    authEmailLoginPassword.setText(null)
  }

  /**
   * The building selector shows only when there are at least two buildings; with one or none, or a
   * null list, it stays hidden, and a null list is passed on as empty.
   */
  private fun showMoreInfoStep(availableBuildings: List<AvailableBuilding>?) {
    authEnterMoreInfoBuildingSelect.visibility =
        if (availableBuildings != null && (availableBuildings.size > 1)) {
          View.VISIBLE
        } else {
          View.GONE
        }
    authEnterMoreInfoBuildingSelect
        .setBuildings(availableBuildings ?: listOf())
    // Reset follows setBuildings, so no choice from an earlier visit carries into the new list.
    authEnterMoreInfoBuildingSelect.reset()
    val transition = AutoTransition()
    transition.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        // Focus and keyboard go to the first name field only after the layout has settled.
        ViewUtils.showKeyboard(authEnterMoreInfoFirstName)
        applyPrimaryStatusBar()
      }
    })
    TransitionManager.beginDelayedTransition(authContainer, transition)
    resetColorBackgroundMargin()
    hideAllSteps()
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 4, authContainer.id, 4)
    authEnterMoreInfoContainer.visibility = View.VISIBLE
    authEnterMoreInfoFirstName.setText(null)
    authEnterMoreInfoLastName.setText(null)
    authEnterMoreInfoEmail.setText(null)
    authEnterMoreInfoPhone.setText(null)
    authEnterMoreInfoUnitNumber.setText(null)
  }

  /**
   * A top margin of zero lets the colored background reach the top edge; the phone step sets it
   * back to the initial margin through showColorBackgroundAndLogo.
   */
  private fun resetColorBackgroundMargin() {
    val colorBgView = authColorBackground

    (colorBgView.layoutParams as ConstraintLayout.LayoutParams).let { params ->
      params.topMargin = 0
      colorBgView.layoutParams = params
    }
  }

  /**
   * Every step method calls this before revealing its own container, so exactly one step's views
   * are visible after each change; the code step's Next button and error are hidden here
   * separately.
   */
  private fun hideAllSteps() {
    authEnterPhoneContainer.visibility = View.GONE
    authEnterCodeContainer.visibility = View.GONE
    authEnterCodeButtonNext.visibility = View.GONE
    authEnterCodeError.visibility = View.GONE
    authEnterMoreInfoContainer.visibility = View.GONE
    authUnableToFindUserContainer.visibility = View.GONE
    authEmailLoginContainer.visibility = View.GONE
    authPropertyPickerContainer.visibility = View.GONE
    authPropertyPickerButtonContainer.visibility = View.GONE
  }

  /**
   * Does nothing below API 23. It clears the light status bar flag only when the primary color
   * calls for white text, so on a light primary color the dark icons set earlier stay in place.
   */
  private fun applyPrimaryStatusBar() {
    if (SDK_INT >= VERSION_CODES.M) {
      @Suppress("DEPRECATION")
      window.statusBarColor = primaryColor
      if (ColorUtils.contrastingColor(primaryColor) == Color.WHITE) {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
          window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
      }
    }
  }

  /**
   * Counterpart of applyPrimaryStatusBar: a white bar with the light status bar flag added, so the
   * icons turn dark.
   */
  private fun applyLightStatusBar() {
    if (SDK_INT >= VERSION_CODES.M) {
      @Suppress("DEPRECATION")
      window.statusBarColor = Color.WHITE
      @Suppress("DEPRECATION")
      window.decorView.systemUiVisibility =
          window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
  }

  /**
   * The logo is hidden right away rather than animated. This method passes side codes 3 instead of
   * the 4 used by the step methods and clears the background's 4 constraint, and once the
   * animation ends it opens the home screen with no window animation and finishes this activity.
   */
  private fun applyPrimaryStatusBarAndFinish() {
    authColorLogo.visibility = View.GONE
    val transition = AutoTransition()
    transition.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        startActivity(HomeScreenActivity.newIntent(this@AuthenticateActivity))
        overridePendingTransition(0, 0)
        finish()
      }
    })
    TransitionManager.beginDelayedTransition(authContainer, transition)
    resetColorBackgroundMargin()
    hideAllSteps()
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 3, authContainer.id, 3)
    AuthenticateViewUtils.clear(authContainer, authColorBackground.id, 4)
  }

  /**
   * Static nested class that holds only the view model, so it keeps no reference to the activity;
   * it reads the five tags showPropertyPicker stores on each button and forwards them.
   */
  private class BuildingButtonClick(private val vm: AuthenticateViewModel) : View.OnClickListener {
    override fun onClick(v: View) {
      val buildingName = v.getTag(R.id.building_name) as String
      val buildingId = v.getTag(R.id.building_id) as String
      val residencyId = v.getTag(R.id.residency_id) as String
      val internalAccountId = v.getTag(R.id.account_id) as String
      val accountName = v.getTag(R.id.account_name) as String

      vm.onPropertyPickerSelect(residencyId, buildingId, buildingName, internalAccountId, accountName)
    }
  }

  /**
   * Restores the initial top margin from a dimension resource, rounded to whole pixels, and shows
   * the logo; only the phone step uses this.
   */
  private fun showColorBackgroundAndLogo() {
    val colorBgView = authColorBackground

    (colorBgView.layoutParams as ConstraintLayout.LayoutParams).let { params ->
      params.topMargin =
          resources.getDimension(
              R.dimen.authenticate_color_background_initial_top_margin).roundToInt()
      colorBgView.layoutParams = params
    }

    authColorLogo.visibility = View.VISIBLE
  }

  private fun showPropertyPicker(availableBuildings: List<Residencies>) {
    // Old buttons are removed first, so showing the picker again does not add duplicates.
    authPropertyPickerButtonContainer.removeAllViews()
    val contrastTextColor = ColorUtils.contrastingColor(primaryColorBackground)
    for (building in availableBuildings) {
      val button = layoutInflater
          .inflate(R.layout.content_authenticate_property_picker_button,
              authPropertyPickerButtonContainer, false) as Button
      // For a building named Tower A with unit number 12 and status Active, the label is "Tower A
      // \n Unit: #12 | Status: Active"; when the status is null the status part is left off.
      val buildingInfo = buildString {
        append(building.buildingName)
        append(" \n Unit: #${building.unitNumber} ")
        building.residencyStatus?.let { append("| Status: $it") }
      }
      with(button) {
        setTag(R.id.building_id, building.buildingId)
        setTag(R.id.residency_id, building.id)
        // The name and account values are stored as empty strings instead of null, so the String
        // casts in BuildingButtonClick do not fail for them.
        setTag(R.id.building_name, building.buildingName.nullToEmpty())
        setTag(R.id.account_id, building.accountId.nullToEmpty())
        setTag(R.id.account_name, building.accountName.nullToEmpty())
        text = buildingInfo
        setBackgroundColor(primaryColorBackground)
        setTextColor(contrastTextColor)
        setOnClickListener(onBuildingButtonClickListener)
      }
      authPropertyPickerButtonContainer.addView(button)
    }

    val transition = AutoTransition()
    transition.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        applyPrimaryStatusBar()
      }

      // The logo is hidden when the animation starts, so it does not fade along with the other
      // changes.
      override fun onTransitionStart(transition: Transition) {
        super.onTransitionStart(transition)
        authColorLogo.visibility = View.GONE
      }
    })

    TransitionManager.beginDelayedTransition(authContainer, transition)
    resetColorBackgroundMargin()
    hideAllSteps()
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 4, authPropertyPickerContainer.id, 4)
    authPropertyPickerContainer.visibility = View.VISIBLE
    authPropertyPickerButtonContainer.visibility = View.VISIBLE
  }

  private fun showUnableToFindUserStep() {
    val transition = AutoTransition()
    transition.addListener(object : TransitionListenerAdapter() {
      override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        applyPrimaryStatusBar()
      }
    })

    TransitionManager.beginDelayedTransition(authContainer, transition)
    resetColorBackgroundMargin()
    hideAllSteps()
    AuthenticateViewUtils.connect(authContainer, authColorBackground.id, 4, authContainer.id, 4)
    authUnableToFindUserContainer.visibility = View.VISIBLE
  }

  /**
   * Opens a bottom sheet for viewing and changing the app name header and endpoint held by
   * Application, with both fields prefilled from its current values.
   */
  private fun showEndpointConfigDialog() {
    val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
    dialog.title(R.string.endpoint_hax_dialog_title, null)
    dialog.positiveButton(R.string.endpoint_hax_dialog_positive, null) { }
    dialog.negativeButton(R.string.endpoint_hax_dialog_negative, null, null)
    dialog.customView(R.layout.dialog_endpoint_hax, null, true)
    val formLayout = dialog.getCustomView()
    val appNameHeaderValueEditText = formLayout.endpointHaxAppNameHeaderValueEditText
    appNameHeaderValueEditText.setText(Application.getInstance().appNameHeader)
    val endpointValueEditText = formLayout.endpointHaxEndpointValueEditText
    endpointValueEditText.setText(Application.getInstance().endpoint)
    // Each preset button copies its own label into the matching field, so the preset values live
    // in the dialog layout's button text.
    formLayout.endpointHaxAppNameHeaderAccMgmButton
        .setOnClickListener { appNameHeaderValueEditText.setText((it as Button).text) }
    formLayout.endpointHaxEndpointAccMgmButton
        .setOnClickListener { endpointValueEditText.setText((it as Button).text) }
    formLayout.endpointHaxAppNameHeaderAccMgmChinaButton
        .setOnClickListener { appNameHeaderValueEditText.setText((it as Button).text) }
    formLayout.endpointHaxEndpointAccMgmChinaButton
        .setOnClickListener { endpointValueEditText.setText((it as Button).text) }
    formLayout.endpointHaxAppNameHeaderOtherButton
        .setOnClickListener { appNameHeaderValueEditText.setText((it as Button).text) }
    formLayout.endpointHaxEndpointOtherButton
        .setOnClickListener { endpointValueEditText.setText((it as Button).text) }
    // Saving writes both values back with surrounding whitespace trimmed.
    formLayout.endpointHaxSaveButton
        .setOnClickListener {
          Application.getInstance().apply {
            setAppNameHeader(appNameHeaderValueEditText.text.toString().trim())
            setEndpoint(endpointValueEditText.text.toString().trim())
          }
        }
    dialog.show()
  }

  /**
   * Used only for the button tags in showPropertyPicker.
   */
  private fun String?.nullToEmpty() = this ?: ""

  companion object {

    /**
     * Builds an explicit intent for this activity; it carries no extras, so every launch starts
     * from the view model's own first state.
     */
    @JvmStatic
    fun newIntent(context: Context): Intent {
        return Intent(context, AuthenticateActivity::class.java)
    }
  }
}
