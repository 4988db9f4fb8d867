/*
 * Binds the reward_dialog layout, whose root must be a RelativeLayout holding one
 * RewardBottomDialogView. bind throws a NullPointerException naming that view's id when the view
 * is missing. inflate inflates the layout detached, adds it to parent only when asked, and then
 * binds it.
 */
package binding.reward;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.layouts.reward.RewardBottomDialogView;
import com.sysato.comic.reward.R;

public final class RewardDialogBinding {

    private final RelativeLayout rootView;
    public final RewardBottomDialogView rewardView;

    private RewardDialogBinding(RelativeLayout rootView, RewardBottomDialogView rewardView) {
        this.rootView = rootView;
        this.rewardView = rewardView;
    }

    public static RewardDialogBinding bind(View rootView) {
        int id;
        // The labelled block lets a failed lookup fall through to the error below with id still
        // set.
        missingId: {
            id = R.id.d;
            RewardBottomDialogView rewardView = (RewardBottomDialogView) ViewBindings.findChildViewById(rootView, id);
            if (rewardView != null) {
                return new RewardDialogBinding((RelativeLayout) rootView, rewardView);
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RewardDialogBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.reward_dialog, parent, false);
        // When attachToParent is true, parent must be non-null for addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
