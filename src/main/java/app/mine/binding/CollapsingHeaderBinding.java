/*
 * Holds typed references to 29 required child views of an inflated layout whose root must be a
 * FrameLayout. Either inflate overload builds the tree and passes its root to bind. bind searches
 * for each child by id in a fixed order and stops at the first one that is absent, throwing
 * NullPointerException with that id's resource name. A holder therefore exists only when every
 * field was found, so callers can read the fields without null checks. All fields are final and
 * set once by the private constructor, which only bind calls.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sysato.comic.layouts.EmptyLayoutView;
import com.sysato.comic.mine.R;
import com.sysato.comic.view.MangaCommonTabLayout;

public final class CollapsingHeaderBinding {
  /**
   * The same view object that was passed to bind; getRoot hands it back unchanged, already typed
   * as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Filled from the lookup of R.id.x, the first id bind tries; if this view is missing, no other
   * id is searched.
   */
  @NonNull
  public final EmptyLayoutView mainEmptyLayout;

  /**
   * Typed as HorizontalScrollView, so the view found at R.id.E must be that class or a subclass,
   * or the implicit cast in bind throws ClassCastException.
   */
  @NonNull
  public final HorizontalScrollView bottomFilterNav;

  /**
   * This field and the six that follow are the ImageViews looked up consecutively in bind, from
   * R.id.K through R.id.R.
   */
  @NonNull
  public final ImageView bottomFilterProgramChannelImage;

  @NonNull
  public final ImageView favoriteImage;

  @NonNull
  public final ImageView downloadImage;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView menuImage;

  @NonNull
  public final ImageView cartImage;

  /**
   * Material library type; the view at R.id.n0 must be an AppBarLayout or a subclass of it.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView logoImage;

  /**
   * Despite its name, this field holds a CollapsingToolbarLayout found at R.id.q0, separate from
   * the Toolbar held in the toolbar field.
   */
  @NonNull
  public final CollapsingToolbarLayout mainToolbar;

  @NonNull
  public final ImageView bookHeaderImageView;

  /**
   * Project view type found at R.id.K0; bind checks only that it exists and has this type, not its
   * contents.
   */
  @NonNull
  public final MangaCommonTabLayout tabLayout;

  /**
   * The RecyclerView found at R.id.g1; the binding attaches no adapter or layout manager, so
   * callers must set these up.
   */
  @NonNull
  public final RecyclerView mainRecycler;

  @NonNull
  public final HorizontalScrollView titleDescLayout;

  /**
   * This is the androidx appcompat Toolbar, not android.widget.Toolbar, so the view at R.id.H1
   * must be the appcompat class or a subclass.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * First of the twelve TextView fields, which bind fills in order from R.id.P1 through R.id.a2;
   * the last of them is txtMainGold.
   */
  @NonNull
  public final TextView txtMainTitle;

  @NonNull
  public final TextView txtMainAuthor;

  @NonNull
  public final TextView txtMainDes;

  @NonNull
  public final TextView txtMainDate;

  @NonNull
  public final TextView txtMainSource;

  @NonNull
  public final TextView txtMainHot;

  @NonNull
  public final TextView txtMainUpStatus;

  @NonNull
  public final TextView txtMainTime;

  @NonNull
  public final TextView txtMainAge;

  @NonNull
  public final TextView txtMainScan;

  @NonNull
  public final TextView txtMainDouBi;

  @NonNull
  public final TextView txtMainGold;

  private CollapsingHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyLayoutView mainEmptyLayout, @NonNull HorizontalScrollView bottomFilterNav,
      @NonNull ImageView bottomFilterProgramChannelImage, @NonNull ImageView favoriteImage,
      @NonNull ImageView downloadImage, @NonNull ImageView shareImage,
      @NonNull ImageView closeImage, @NonNull ImageView menuImage, @NonNull ImageView cartImage,
      @NonNull AppBarLayout appBar, @NonNull ImageView logoImage,
      @NonNull CollapsingToolbarLayout mainToolbar, @NonNull ImageView bookHeaderImageView,
      @NonNull MangaCommonTabLayout tabLayout, @NonNull RecyclerView mainRecycler,
      @NonNull HorizontalScrollView titleDescLayout, @NonNull Toolbar toolbar,
      @NonNull TextView txtMainTitle, @NonNull TextView txtMainAuthor,
      @NonNull TextView txtMainDes, @NonNull TextView txtMainDate,
      @NonNull TextView txtMainSource, @NonNull TextView txtMainHot,
      @NonNull TextView txtMainUpStatus, @NonNull TextView txtMainTime,
      @NonNull TextView txtMainAge, @NonNull TextView txtMainScan, @NonNull TextView txtMainDouBi,
      @NonNull TextView txtMainGold) {
    // The parameter order must match the argument order in bind's constructor call, since many
    // neighbouring parameters share a type and a swap would still compile.
    this.rootView = rootView;
    this.mainEmptyLayout = mainEmptyLayout;
    this.bottomFilterNav = bottomFilterNav;
    this.bottomFilterProgramChannelImage = bottomFilterProgramChannelImage;
    this.favoriteImage = favoriteImage;
    this.downloadImage = downloadImage;
    this.shareImage = shareImage;
    this.closeImage = closeImage;
    this.menuImage = menuImage;
    this.cartImage = cartImage;
    this.appBar = appBar;
    this.logoImage = logoImage;
    this.mainToolbar = mainToolbar;
    this.bookHeaderImageView = bookHeaderImageView;
    this.tabLayout = tabLayout;
    this.mainRecycler = mainRecycler;
    this.titleDescLayout = titleDescLayout;
    this.toolbar = toolbar;
    this.txtMainTitle = txtMainTitle;
    this.txtMainAuthor = txtMainAuthor;
    this.txtMainDes = txtMainDes;
    this.txtMainDate = txtMainDate;
    this.txtMainSource = txtMainSource;
    this.txtMainHot = txtMainHot;
    this.txtMainUpStatus = txtMainUpStatus;
    this.txtMainTime = txtMainTime;
    this.txtMainAge = txtMainAge;
    this.txtMainScan = txtMainScan;
    this.txtMainDouBi = txtMainDouBi;
    this.txtMainGold = txtMainGold;
  }

  @NonNull
  public FrameLayout getRoot() {
    // Returns the root given to bind; it is attached to a parent only if inflate was called with
    // attachToParent true, or if the caller attached it.
    return rootView;
  }

  @NonNull
  public static CollapsingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no parent to build layout params from and the root's
    // own layout size attributes are not applied until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapsingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is true the root is added with addView on
    // the next lines, which needs a non-null parent.
    View root = inflater.inflate(R.layout.l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any inflate path ends in bind, so a layout that lacks a required id fails at inflation time
    // rather than later, when a field is used.
    return bind(root);
  }

  @NonNull
  public static CollapsingHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step stores the id in id before searching, so at any break id names the exact view
      // that was not found.
      id = R.id.x;
      EmptyLayoutView mainEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainEmptyLayout == null) {
        break missingId;
      }

      // Example: if R.id.x is found but R.id.E is not, the break happens with id equal to R.id.E,
      // the message names that resource, and none of the 27 later ids is searched.
      id = R.id.E;
      HorizontalScrollView bottomFilterNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomFilterNav == null) {
        break missingId;
      }

      id = R.id.K;
      ImageView bottomFilterProgramChannelImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomFilterProgramChannelImage == null) {
        break missingId;
      }

      id = R.id.M;
      ImageView favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.N;
      ImageView downloadImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadImage == null) {
        break missingId;
      }

      id = R.id.O;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.P;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.Q;
      ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      id = R.id.R;
      ImageView cartImage = ViewBindings.findChildViewById(rootView, id);
      if (cartImage == null) {
        break missingId;
      }

      id = R.id.n0;
      // From here on the lookups switch from images to layout containers; the checks themselves
      // are the same as above.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.o0;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.q0;
      CollapsingToolbarLayout mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }

      id = R.id.y0;
      ImageView bookHeaderImageView = ViewBindings.findChildViewById(rootView, id);
      if (bookHeaderImageView == null) {
        break missingId;
      }

      id = R.id.K0;
      MangaCommonTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.g1;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      id = R.id.E1;
      HorizontalScrollView titleDescLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleDescLayout == null) {
        break missingId;
      }

      id = R.id.H1;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.P1;
      // The twelve text lookups that start here run in the same order as the TextView constructor
      // parameters, ending with R.id.a2.
      TextView txtMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMainTitle == null) {
        break missingId;
      }

      id = R.id.Q1;
      TextView txtMainAuthor = ViewBindings.findChildViewById(rootView, id);
      if (txtMainAuthor == null) {
        break missingId;
      }

      id = R.id.R1;
      TextView txtMainDes = ViewBindings.findChildViewById(rootView, id);
      if (txtMainDes == null) {
        break missingId;
      }

      id = R.id.S1;
      TextView txtMainDate = ViewBindings.findChildViewById(rootView, id);
      if (txtMainDate == null) {
        break missingId;
      }

      id = R.id.T1;
      TextView txtMainSource = ViewBindings.findChildViewById(rootView, id);
      if (txtMainSource == null) {
        break missingId;
      }

      id = R.id.U1;
      TextView txtMainHot = ViewBindings.findChildViewById(rootView, id);
      if (txtMainHot == null) {
        break missingId;
      }

      id = R.id.V1;
      TextView txtMainUpStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtMainUpStatus == null) {
        break missingId;
      }

      id = R.id.W1;
      TextView txtMainTime = ViewBindings.findChildViewById(rootView, id);
      if (txtMainTime == null) {
        break missingId;
      }

      id = R.id.X1;
      TextView txtMainAge = ViewBindings.findChildViewById(rootView, id);
      if (txtMainAge == null) {
        break missingId;
      }

      id = R.id.Y1;
      TextView txtMainScan = ViewBindings.findChildViewById(rootView, id);
      if (txtMainScan == null) {
        break missingId;
      }

      id = R.id.Z1;
      TextView txtMainDouBi = ViewBindings.findChildViewById(rootView, id);
      if (txtMainDouBi == null) {
        break missingId;
      }

      id = R.id.a2;
      // Last lookup; reaching the return below means all 29 views were found with the expected
      // types.
      TextView txtMainGold = ViewBindings.findChildViewById(rootView, id);
      if (txtMainGold == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a FrameLayout, even when every child was
      // found.
      return new CollapsingHeaderBinding((FrameLayout) rootView, mainEmptyLayout,
          bottomFilterNav, bottomFilterProgramChannelImage, favoriteImage, downloadImage,
          shareImage, closeImage, menuImage, cartImage, appBar, logoImage, mainToolbar,
          bookHeaderImageView, tabLayout, mainRecycler, titleDescLayout, toolbar, txtMainTitle,
          txtMainAuthor, txtMainDes, txtMainDate, txtMainSource, txtMainHot, txtMainUpStatus,
          txtMainTime, txtMainAge, txtMainScan, txtMainDouBi, txtMainGold);
    }
    // getResourceName turns the numeric id into its readable package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException, so callers that catch it by that type also catch
    // this missing view case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
