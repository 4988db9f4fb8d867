/*
 * Gives typed access to the send_post layout: a LinearLayout root holding a SendPostEditText, a
 * title EditText, a scroll view, a container and four image rows, each made of a row layout, an
 * icon and a label. inflate builds the hierarchy and hands it to bind. bind resolves all sixteen
 * children in a fixed order and throws NullPointerException for the first one it cannot find, so
 * every field of a returned binding is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sysato.comic.community.R;
import com.sysato.community.layout.sendpost.SendPostEditText;

public final class SendPostBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SendPostEditText editText;

  @NonNull
  public final ConstraintLayout container;

  /**
   * The four image slots share one shape, a row, an icon and a label, numbered 1 to 4 and looked
   * up in that order.
   */
  @NonNull
  public final LinearLayout imageRow1;

  @NonNull
  public final ImageView imageIcon1;

  @NonNull
  public final TextView imageLabel1;

  @NonNull
  public final LinearLayout imageRow2;

  @NonNull
  public final ImageView imageIcon2;

  @NonNull
  public final TextView imageLabel2;

  @NonNull
  public final LinearLayout imageRow3;

  @NonNull
  public final ImageView imageIcon3;

  @NonNull
  public final TextView imageLabel3;

  @NonNull
  public final LinearLayout imageRow4;

  @NonNull
  public final ImageView imageIcon4;

  @NonNull
  public final TextView imageLabel4;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText titleEditText;

  /**
   * Argument order mirrors the field order, which bind must follow when calling this; swapping two
   * views of the same type would still compile but assign the wrong widgets.
   */
  private SendPostBinding(@NonNull LinearLayout rootView, @NonNull SendPostEditText editText,
      @NonNull ConstraintLayout container, @NonNull LinearLayout imageRow1,
      @NonNull ImageView imageIcon1, @NonNull TextView imageLabel1,
      @NonNull LinearLayout imageRow2, @NonNull ImageView imageIcon2,
      @NonNull TextView imageLabel2, @NonNull LinearLayout imageRow3,
      @NonNull ImageView imageIcon3, @NonNull TextView imageLabel3,
      @NonNull LinearLayout imageRow4, @NonNull ImageView imageIcon4,
      @NonNull TextView imageLabel4, @NonNull ScrollView scrollView,
      @NonNull EditText titleEditText) {
    this.rootView = rootView;
    this.editText = editText;
    this.container = container;
    this.imageRow1 = imageRow1;
    this.imageIcon1 = imageIcon1;
    this.imageLabel1 = imageLabel1;
    this.imageRow2 = imageRow2;
    this.imageIcon2 = imageIcon2;
    this.imageLabel2 = imageLabel2;
    this.imageRow3 = imageRow3;
    this.imageIcon3 = imageIcon3;
    this.imageLabel3 = imageLabel3;
    this.imageRow4 = imageRow4;
    this.imageIcon4 = imageIcon4;
    this.imageLabel4 = imageLabel4;
    this.scrollView = scrollView;
    this.titleEditText = titleEditText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendPostBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; addView then attaches
    // the root, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.send_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendPostBinding bind(@NonNull View rootView) {
    // Looks up every required child; a missing one fails with its resource name.
    int id;
    missingId: {
      // Lookups run in the order the constructor takes its views. id is updated before each one,
      // so a break leaves it naming the first missing view; for example, a layout lacking
      // image_icon3 fails with that name even if later views are also absent.
      id = R.id.edit_text;
      SendPostEditText editText = (SendPostEditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Each image row is resolved as row, icon, then label before the next row begins.
      id = R.id.image_row1;
      LinearLayout imageRow1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageRow1 == null) {
        break missingId;
      }

      id = R.id.image_icon1;
      ImageView imageIcon1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon1 == null) {
        break missingId;
      }

      id = R.id.image_label1;
      TextView imageLabel1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (imageLabel1 == null) {
        break missingId;
      }

      id = R.id.image_row2;
      LinearLayout imageRow2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageRow2 == null) {
        break missingId;
      }

      id = R.id.image_icon2;
      ImageView imageIcon2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon2 == null) {
        break missingId;
      }

      id = R.id.image_label2;
      TextView imageLabel2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (imageLabel2 == null) {
        break missingId;
      }

      id = R.id.image_row3;
      LinearLayout imageRow3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageRow3 == null) {
        break missingId;
      }

      id = R.id.image_icon3;
      ImageView imageIcon3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon3 == null) {
        break missingId;
      }

      id = R.id.image_label3;
      TextView imageLabel3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (imageLabel3 == null) {
        break missingId;
      }

      id = R.id.image_row4;
      LinearLayout imageRow4 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageRow4 == null) {
        break missingId;
      }

      id = R.id.image_icon4;
      ImageView imageIcon4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon4 == null) {
        break missingId;
      }

      id = R.id.image_label4;
      TextView imageLabel4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (imageLabel4 == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // titleEditText is looked up last and typed as a plain EditText, unlike the SendPostEditText
      // resolved first.
      id = R.id.title_edit_text;
      EditText titleEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed.
      return new SendPostBinding((LinearLayout) rootView, editText, container, imageRow1,
          imageIcon1, imageLabel1, imageRow2, imageIcon2, imageLabel2, imageRow3, imageIcon3,
          imageLabel3, imageRow4, imageIcon4, imageLabel4, scrollView, titleEditText);
    }
    // getResourceName gives the package:type/name form used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
