/*
 * Holds typed references to the two frame containers of the dual_frame layout, found under its
 * ConstraintLayout root. inflate builds the view tree and passes it to bind, which looks up each
 * required child by ID and throws, naming the first missing one, if a lookup fails.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;

public final class DualFrameBinding {
    private final ConstraintLayout root;

    public final FrameLayout topFrame;

    public final FrameLayout bottomFrame;

    private DualFrameBinding(ConstraintLayout root, FrameLayout topFrame, FrameLayout bottomFrame) {
        this.root = root;
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
    }
    public ConstraintLayout getRoot() {
        return root;
    }

    public static DualFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching lets the parent supply layout params;
        // attaching happens below only on request, and a true flag with a null parent fails at
        // addView.
        View view = inflater.inflate(R.layout.dual_frame, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
    public static DualFrameBinding bind(View rootView) {
        int id;
        // id is set before each lookup so that after a break it still holds the ID of the view
        // that was not found, which the error message below reports.
        missingId: {
            id = R.id.top_frame;
          FrameLayout topFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
          if (topFrame == null) {
              break missingId;
          }

            id = R.id.bottom_frame;
          FrameLayout bottomFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
          if (bottomFrame == null) {
              break missingId;
          }
            // The cast assumes the layout root is a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new DualFrameBinding((ConstraintLayout) rootView, topFrame, bottomFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
