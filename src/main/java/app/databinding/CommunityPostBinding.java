/*
 * Holds typed references to the views of the community_post layout: three constraint sections, a
 * card, a toolbar, a frame container, image and text views and two edit fields. Callers either
 * inflate the layout, through the one-argument form with no parent or the three-argument form, or
 * bind an existing tree. Both paths end in bind, which looks up the thirty required children in a
 * fixed order and throws on the first one that is absent. A successful bind fills every final
 * field once through the private constructor, so the object is a fixed snapshot of that tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;

public final class CommunityPostBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final TextView likeText;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Set from the view found under post_input_edit, which reaches the constructor as the parameter
   * inputEdit; the field name matches neither.
   */
  @NonNull
  public final EditText raffleUnitPrice;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView linkText;

  /**
   * Set from the view found under post_search_edit, which reaches the constructor as the parameter
   * searchEdit.
   */
  @NonNull
  public final EditText raffleNumber;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ConstraintLayout bodyLayout;

  /**
   * The tree's root, known to be a ConstraintLayout only because bind casts it before
   * construction.
   */
  private final ConstraintLayout rootView;

	/**
	 * Parameters follow the lookup order in bind, not the order in which the fields are declared.
	 * A new view must therefore be added at matching positions in both this list and the call in
	 * bind. The two EditText parameters have the same type and sit far apart, so swapping them
	 * would still compile.
	 */
	private CommunityPostBinding(@NonNull ConstraintLayout rootView,
	        @NonNull ConstraintLayout headerLayout, @NonNull ConstraintLayout bodyLayout,
	        @NonNull ConstraintLayout footerLayout, @NonNull CardView cardView,
	        @NonNull TextView titleText, @NonNull TextView subtitleText,
	        @NonNull ImageView coverImage, @NonNull TextView authorText,
	        @NonNull ImageView avatarImage, @NonNull TextView dateText,
	        @NonNull TextView summaryText, @NonNull ImageView iconImage,
	        @NonNull TextView countText, @NonNull ImageView shareImage,
	        @NonNull TextView likeText, @NonNull TextView commentText, @NonNull EditText inputEdit,
	        @NonNull TextView hintText, @NonNull TextView nameText, @NonNull TextView tagText,
	        @NonNull TextView statusText, @NonNull TextView timeText, @NonNull TextView linkText,
	        @NonNull EditText searchEdit, @NonNull TextView noteText, @NonNull TextView labelText,
	        @NonNull TextView badgeText, @NonNull TextView actionText, @NonNull Toolbar toolbar,
	        @NonNull FrameLayout containerLayout) {
	    this.rootView = rootView;
	    this.headerLayout = headerLayout;
	    this.bodyLayout = bodyLayout;
	    this.footerLayout = footerLayout;
	    this.cardView = cardView;
	    this.titleText = titleText;
	    this.subtitleText = subtitleText;
	    this.coverImage = coverImage;
	    this.authorText = authorText;
	    this.avatarImage = avatarImage;
	    this.dateText = dateText;
	    this.summaryText = summaryText;
	    this.iconImage = iconImage;
	    this.countText = countText;
	    this.shareImage = shareImage;
	    this.likeText = likeText;
	    this.commentText = commentText;
	    this.raffleUnitPrice = inputEdit;
	    this.hintText = hintText;
	    this.nameText = nameText;
	    this.tagText = tagText;
	    this.statusText = statusText;
	    this.timeText = timeText;
	    this.linkText = linkText;
	    this.raffleNumber = searchEdit;
	    this.noteText = noteText;
	    this.labelText = labelText;
	    this.badgeText = badgeText;
	    this.actionText = actionText;
	    this.toolbar = toolbar;
	    this.containerLayout = containerLayout;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root gets no layout parameters from a parent and is not
   * attached, so the caller must add it to a container or set it as content itself.
   */
  @NonNull
  public static CommunityPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommunityPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and attaching by hand keeps one path, so bind always receives
    // the layout's own root. With attach true the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.community_post, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityPostBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so on a break the throw below reports
    // exactly the view that failed. For example, with every view present except post_toolbar, the
    // first twenty-eight lookups pass and the message names post_toolbar. When several views are
    // absent, this lookup order decides which one is reported.
    missingId: {
      id = R.id.post_header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.post_body_layout;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = R.id.post_footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.post_card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.post_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.post_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.post_cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.post_author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.post_avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.post_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.post_summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.post_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.post_count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.post_share_image;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.post_like_text;
      TextView likeText = ViewBindings.findChildViewById(rootView, id);
      if (likeText == null) {
        break missingId;
      }

      id = R.id.post_comment_text;
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      // findChildViewById is generic and its result type comes from the variable it is assigned
      // to. A view of another class under this id would therefore fail here with
      // ClassCastException rather than with the missing-view message.
      id = R.id.post_input_edit;
      EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.post_hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.post_name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.post_tag_text;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = R.id.post_status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.post_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.post_link_text;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = R.id.post_search_edit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.post_note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.post_label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.post_badge_text;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.post_action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // This Toolbar is the androidx.appcompat class, so the layout must use that widget under
      // post_toolbar for the assignment to succeed.
      id = R.id.post_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.post_container_layout;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      // Constructed only after all thirty lookups return non-null; the argument order must track
      // the constructor's parameter list exactly.
      return new CommunityPostBinding((ConstraintLayout) rootView, headerLayout, bodyLayout,
          footerLayout, cardView, titleText, subtitleText, coverImage, authorText, avatarImage,
          dateText, summaryText, iconImage, countText, shareImage, likeText, commentText, inputEdit,
          hintText, nameText, tagText, statusText, timeText, linkText, searchEdit, noteText,
          labelText, badgeText, actionText, toolbar, containerLayout);
    }
    // Reached only through a break. getResourceName gives the full resource name, and
    // NullPointerException is thrown to signal that a required view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
