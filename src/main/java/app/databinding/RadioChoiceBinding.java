/*
 * Gives typed access to the radio_choice layout: a card, an edit field, a radio group with four
 * option buttons and a title. Callers inflate it with or without a parent, or bind an existing
 * tree. Every path ends in bind, which resolves each child by id in a fixed order. It either
 * returns a fully populated instance or throws naming the first absent view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;

public final class RadioChoiceBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final EditText inputEdit;

  /**
   * The group and the four buttons are each resolved from the root, so bind does not check that
   * the buttons are children of this group.
   */
  @NonNull
  public final RadioGroup optionGroup;

  @NonNull
  public final AppCompatRadioButton option1Button;

  @NonNull
  public final AppCompatRadioButton option2Button;

  @NonNull
  public final AppCompatRadioButton option3Button;

  @NonNull
  public final AppCompatRadioButton option4Button;

  @NonNull
  public final TextView titleText;

  private final ConstraintLayout rootView;

	private RadioChoiceBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
	        @NonNull EditText inputEdit, @NonNull RadioGroup optionGroup,
	        @NonNull AppCompatRadioButton option1Button,
	        @NonNull AppCompatRadioButton option2Button,
	        @NonNull AppCompatRadioButton option3Button,
	        @NonNull AppCompatRadioButton option4Button, @NonNull TextView titleText) {
	    this.rootView = rootView;
	    this.cardView = cardView;
	    this.inputEdit = inputEdit;
	    this.optionGroup = optionGroup;
	    this.option1Button = option1Button;
	    this.option2Button = option2Button;
	    this.option3Button = option3Button;
	    this.option4Button = option4Button;
	    this.titleText = titleText;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * With no parent the view is neither attached nor given parent-derived layout parameters, so the
   * caller must attach getRootView itself.
   */
  @NonNull
  public static RadioChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false plus a manual addView means bind always gets the layout root, not the parent
    // that the inflater returns with attach true. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.radio_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioChoiceBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so after a break it names the failing view. For
    // example, if only choice_option3_button is missing, the card, edit field, group and first two
    // buttons pass, and the error names choice_option3_button.
    missingId: {
      id = R.id.choice_card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.choice_input_edit;
      EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.choice_option_group;
      RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      id = R.id.choice_option1_button;
      AppCompatRadioButton option1Button = ViewBindings.findChildViewById(rootView, id);
      if (option1Button == null) {
        break missingId;
      }

      id = R.id.choice_option2_button;
      AppCompatRadioButton option2Button = ViewBindings.findChildViewById(rootView, id);
      if (option2Button == null) {
        break missingId;
      }

      id = R.id.choice_option3_button;
      AppCompatRadioButton option3Button = ViewBindings.findChildViewById(rootView, id);
      if (option3Button == null) {
        break missingId;
      }

      id = R.id.choice_option4_button;
      AppCompatRadioButton option4Button = ViewBindings.findChildViewById(rootView, id);
      if (option4Button == null) {
        break missingId;
      }

      id = R.id.choice_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all eight children were found; the root must be a ConstraintLayout or
      // this cast throws.
      return new RadioChoiceBinding((ConstraintLayout) rootView, cardView, inputEdit, optionGroup,
          option1Button, option2Button, option3Button, option4Button, titleText);
    }
    // Converts the stored id to its resource name purely for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
