/*
 * Holds typed references to the tag_selection layout: two frame sections, a title and a
 * TagFlowLayout from the flowlayout library. Inflating, with or without a parent, and binding an
 * existing tree all go through bind. bind resolves the four children in order and throws naming
 * the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public final class TagSelectionBinding {
  @NonNull
  public final TextView titleText;

  /**
   * The view under tag_layout must be the library's TagFlowLayout. A view of another class there
   * fails in bind with ClassCastException rather than with the missing-view error.
   */
  @NonNull
  public final TagFlowLayout tagLayout;

  @NonNull
  public final FrameLayout headerLayout;

  @NonNull
  public final FrameLayout footerLayout;

  private final ConstraintLayout rootView;

	private TagSelectionBinding(@NonNull ConstraintLayout rootView,
	        @NonNull FrameLayout headerLayout, @NonNull TextView titleText,
	        @NonNull TagFlowLayout tagLayout, @NonNull FrameLayout footerLayout) {
	    this.rootView = rootView;
	    this.headerLayout = headerLayout;
	    this.titleText = titleText;
	    this.tagLayout = tagLayout;
	    this.footerLayout = footerLayout;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Without a parent, the root is neither attached nor given layout parameters from one, so the
   * caller must add getRootView to its container.
   */
  @NonNull
  public static TagSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tag_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagSelectionBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break reports it. For example, a layout without
    // tag_footer_layout passes the first three lookups, and the message names tag_footer_layout.
    missingId: {
      id = R.id.tag_header_layout;
      FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.tag_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tag_layout;
      TagFlowLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      id = R.id.tag_footer_layout;
      FrameLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      return new TagSelectionBinding((ConstraintLayout) rootView, headerLayout, titleText,
          tagLayout, footerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
