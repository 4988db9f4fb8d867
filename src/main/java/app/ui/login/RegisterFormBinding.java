/*
 * Binds an already inflated registration form, rooted in a ScrollView, to twenty-two required
 * children: text views, ConstraintLayout rows, CleanableEditText inputs, a CardView, an ImageView
 * and plain views. Only bind is offered, so the caller inflates the layout itself and passes its
 * root. bind resolves each child by id in a fixed order, feeds them to the private constructor in
 * that order, and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.login.gp.R;
import com.sysato.comic.view.CleanableEditText;

public final class RegisterFormBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView agreementIcon;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final CardView codeCard;

  @NonNull
  public final ConstraintLayout codeRow;

  @NonNull
  public final CleanableEditText confirmInput;

  @NonNull
  public final View divider;

  @NonNull
  public final CleanableEditText emailInput;

  @NonNull
  public final ConstraintLayout emailRow;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final View inputDivider;

  @NonNull
  public final CleanableEditText nameInput;

  @NonNull
  public final CleanableEditText passwordInput;

  @NonNull
  public final ConstraintLayout passwordRow;

  @NonNull
  public final TextView passwordLabel;

  @NonNull
  public final CleanableEditText phoneInput;

  @NonNull
  public final ConstraintLayout phoneRow;

  @NonNull
  public final TextView sendCodeText;

  @NonNull
  public final TextView submitText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CleanableEditText codeInput;

  /**
   * Arguments arrive in lookup order, titleText first and confirmInput last, while fields are
   * declared in a different order; adding a view means extending bind's lookups and this signature
   * at matching positions.
   */
  private RegisterFormBinding(@NonNull ScrollView rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull View divider, @NonNull ConstraintLayout emailRow,
      @NonNull ConstraintLayout passwordRow, @NonNull ConstraintLayout phoneRow,
      @NonNull ConstraintLayout codeRow, @NonNull TextView emailLabel,
      @NonNull TextView passwordLabel, @NonNull CleanableEditText emailInput,
      @NonNull View inputDivider, @NonNull CleanableEditText passwordInput,
      @NonNull TextView sendCodeText, @NonNull CardView codeCard,
      @NonNull CleanableEditText phoneInput, @NonNull CleanableEditText codeInput,
      @NonNull TextView agreementText, @NonNull ImageView agreementIcon,
      @NonNull TextView submitText, @NonNull CleanableEditText nameInput,
      @NonNull TextView footerText, @NonNull CleanableEditText confirmInput) {
    this.rootView = rootView;
    this.agreementIcon = agreementIcon;
    this.agreementText = agreementText;
    this.codeCard = codeCard;
    this.codeRow = codeRow;
    this.confirmInput = confirmInput;
    this.divider = divider;
    this.emailInput = emailInput;
    this.emailRow = emailRow;
    this.emailLabel = emailLabel;
    this.footerText = footerText;
    this.inputDivider = inputDivider;
    this.nameInput = nameInput;
    this.passwordInput = passwordInput;
    this.passwordRow = passwordRow;
    this.passwordLabel = passwordLabel;
    this.phoneInput = phoneInput;
    this.phoneRow = phoneRow;
    this.sendCodeText = sendCodeText;
    this.submitText = submitText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.codeInput = codeInput;
  }

  /**
   * Returns the ScrollView that bind received, not a child container.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * rootView must already contain every child listed below; with no inflate overload here, the
   * layout resource is chosen by the caller.
   */
  @NonNull
  public static RegisterFormBinding bind(@NonNull View rootView) {
    // Assigned before every lookup; when a check breaks, it still identifies the missing child for
    // the error path.
    int id;
    // Labeled block: any break skips construction and continues at the resource-name lookup below.
    missingId: {
      id = R.id.p;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.q;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.r;
      // Declared as View, so any view class with this id is accepted; the typed lookups throw
      // ClassCastException if the found view has another class.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The four ConstraintLayout rows are looked up before the labels and inputs, so a missing
      // row is reported ahead of them.
      id = R.id.s;
      ConstraintLayout emailRow = ViewBindings.findChildViewById(rootView, id);
      if (emailRow == null) {
        break missingId;
      }

      id = R.id.t;
      ConstraintLayout passwordRow = ViewBindings.findChildViewById(rootView, id);
      if (passwordRow == null) {
        break missingId;
      }

      id = R.id.u;
      ConstraintLayout phoneRow = ViewBindings.findChildViewById(rootView, id);
      if (phoneRow == null) {
        break missingId;
      }

      id = R.id.v;
      ConstraintLayout codeRow = ViewBindings.findChildViewById(rootView, id);
      if (codeRow == null) {
        break missingId;
      }

      id = R.id.G;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.H;
      TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordLabel == null) {
        break missingId;
      }

      // First of six CleanableEditText lookups; all must be present, and each is typed, so a view
      // of another class under the same id would fail the cast.
      id = R.id.I;
      CleanableEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.J;
      View inputDivider = ViewBindings.findChildViewById(rootView, id);
      if (inputDivider == null) {
        break missingId;
      }

      id = R.id.K;
      CleanableEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // sendCodeText and codeCard come between the password input and the phone input in the
      // lookup sequence; reordering these lines changes which missing id is reported first when
      // several are absent.
      id = R.id.M;
      TextView sendCodeText = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeText == null) {
        break missingId;
      }

      id = R.id.N;
      CardView codeCard = ViewBindings.findChildViewById(rootView, id);
      if (codeCard == null) {
        break missingId;
      }

      id = R.id.O;
      CleanableEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      // Example: if only R.id.P is missing, the fifteen earlier lookups succeed, the break leaves
      // id at R.id.P, and the message names that resource.
      id = R.id.P;
      CleanableEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.Q;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.R;
      ImageView agreementIcon = ViewBindings.findChildViewById(rootView, id);
      if (agreementIcon == null) {
        break missingId;
      }

      id = R.id.S;
      TextView submitText = ViewBindings.findChildViewById(rootView, id);
      if (submitText == null) {
        break missingId;
      }

      id = R.id.T;
      CleanableEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.U;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.V;
      CleanableEditText confirmInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmInput == null) {
        break missingId;
      }

      // Casting to ScrollView requires the form's root element to be a ScrollView; otherwise
      // ClassCastException is thrown here after every child was found.
      return new RegisterFormBinding((ScrollView) rootView, titleText, subtitleText, divider,
          emailRow, passwordRow, phoneRow, codeRow, emailLabel, passwordLabel, emailInput,
          inputDivider, passwordInput, sendCodeText, codeCard, phoneInput, codeInput, agreementText,
          agreementIcon, submitText, nameInput, footerText, confirmInput);
    }
    // getResourceName renders the int id as package:type/entry; an id unknown to these Resources
    // would raise Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
