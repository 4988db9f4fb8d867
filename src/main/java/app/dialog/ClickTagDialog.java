package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import binding.reward.RewardDialogBinding;

/**
 * A bottom sheet of tappable options (the reward amounts of RewardBottomDialogView): a tap hands
 * the tag of the tapped option, its index, to the listener and closes the sheet.
 */
public class ClickTagDialog extends BottomSheetDialogFragment {
    public static final Factory factory = new Factory();

    private IndexChangeListener listener;

    public static class Factory {
        public ClickTagDialog newInstance(IndexChangeListener listener) {
            ClickTagDialog dialog = new ClickTagDialog();
            dialog.listener = listener;
            return dialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RewardDialogBinding binding = RewardDialogBinding.inflate(inflater, container, false);
        binding.rewardView.setItemClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onIndexChanged((Integer) v.getTag());
            }
        });
        return binding.getRoot();
    }
}
