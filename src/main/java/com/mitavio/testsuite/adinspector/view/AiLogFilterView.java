/*
 * A filter panel of eight chips whose checked states are turned into a set of numeric filter
 * codes, with clear and apply buttons. Each chip change adds or removes its code in selectedIds
 * and refreshes the count badge in filterItemView. Apply hands that set to the fragment reached
 * through the action listener and then plays the hide animation. The listener is cast to
 * AiLogFilterCallback in both dismiss and apply, so setOnActionListener must receive that type
 * before either runs.
 */
package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.mitavio.testsuite.R;

import java.util.ArrayList;
import java.util.HashSet;

import widget.AiLogFragment;
import widget.AiLogFragment.AiLogFilterCallback;
import widget.FilterHideAnimationListener;
import widget.ViewClickDispatcher;

public class AiLogFilterView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int FILTER_NONE = 0;
    public TextView clearButton;
    public TextView applyButton;
    public Chip statusFillChip;
    public Chip statusNoFillChip;
    public Chip inventoryInChip;
    public Chip inventoryOutChip;
    public Chip initChip;
    public Chip customTagChip;
    public Chip userIdChip;
    public Chip othersChip;
    public AiLogFilterItemView filterItemView;

    /**
     * Codes of the currently checked chips; as a set, checking the same chip twice keeps a single
     * entry.
     */
    public final HashSet<Integer> selectedIds = new HashSet<>();

    /**
     * Fixed list of the eight chips, used to attach listeners and to uncheck them all on clear.
     */
    public ArrayList<Chip> chips;

    public OnFilterActionListener actionListener;

    public AiLogFilterView(Context context) {
        super(context);
        initView(context);
    }

    public AiLogFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AiLogFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adts_ai_log_filter_view, this);
        clearButton = findViewById(R.id.adts_filter_clear);
        applyButton = findViewById(R.id.adts_filter_apply);
        statusFillChip = findViewById(R.id.adts_cp_status_fill);
        statusNoFillChip = findViewById(R.id.adts_cp_status_no_fill);
        inventoryInChip = findViewById(R.id.adts_cp_inventory_in);
        inventoryOutChip = findViewById(R.id.adts_cp_inventory_out);
        initChip = findViewById(R.id.adts_cp_init);
        customTagChip = findViewById(R.id.adts_cp_custom_tag);
        userIdChip = findViewById(R.id.adts_cp_user_id);
        othersChip = findViewById(R.id.adts_cp_others);

        chips = new ArrayList<>();
        chips.add(statusFillChip);
        chips.add(statusNoFillChip);
        chips.add(inventoryInChip);
        chips.add(inventoryOutChip);
        chips.add(initChip);
        chips.add(customTagChip);
        chips.add(userIdChip);
        chips.add(othersChip);

        // This view receives every chip's checked change, which keeps selectedIds in step with the
        // chips.
        for (int i = 0; i < chips.size(); i++) {
            chips.get(i).setOnCheckedChangeListener(this);
        }


        clearButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        filterItemView = findViewById(R.id.adts_ai_item_filter_view);
        View contentView = findViewById(R.id.adts_content_layout);
        // Registering even a null listener marks the content area clickable, so taps inside it are
        // consumed there instead of reaching the click listener set on this view below.
        contentView.setOnClickListener(null);
        ViewClickDispatcher viewClickDispatcher =
                new ViewClickDispatcher(this, 1);
        setOnClickListener(viewClickDispatcher);
    }

    public void setOnActionListener(OnFilterActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Plays the hide animation on the owning fragment's filter view.
     */
    public final void dismiss() {
        // With no listener set nothing happens; otherwise the listener must be an
        // AiLogFilterCallback or the cast throws ClassCastException.
        if (actionListener != null) {
            AiLogFragment fragment = ((AiLogFilterCallback) actionListener).fragment;
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.adts_top_out);
            animation.setAnimationListener(new FilterHideAnimationListener(fragment));
            fragment.filterView.startAnimation(animation);
        }
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.adts_filter_close) {
            dismiss();
        } else if (viewId == R.id.adts_filter_clear) {
            // Unchecking each chip fires onCheckedChanged, which removes its code and refreshes
            // the badge; the clear afterwards empties the set in any case.
            for (int i = 0; i < chips.size(); i++) {
                ((Chip) chips.get(i)).setChecked(false);
            }
            selectedIds.clear();
        } else if (viewId == R.id.adts_filter_apply) {
            // The set held by this view is passed as is; dismiss is called afterwards either way.
            if (actionListener != null) {
                AiLogFragment fragment = ((AiLogFilterCallback) actionListener).fragment;
                fragment.applyFilter(selectedIds);
            }
            dismiss();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int buttonId = buttonView.getId();
        int id;
        // Each chip maps to one fixed code, so the set holds these codes rather than view ids.
        if (buttonId == R.id.adts_cp_status_fill) {
            id = 4001;
        } else if (buttonId == R.id.adts_cp_status_no_fill) {
            id = 4002;
        } else if (buttonId == R.id.adts_cp_inventory_in) {
            id = 2001;
        } else if (buttonId == R.id.adts_cp_inventory_out) {
            id = 2002;
        } else if (buttonId == R.id.adts_cp_init) {
            id = 1;
        } else if (buttonId == R.id.adts_cp_custom_tag) {
            id = 3001;
        } else if (buttonId == R.id.adts_cp_user_id) {
            id = 3002;
        } else if (buttonId == R.id.adts_cp_others) {
            id = -1;
        } else {
            // An unknown button changes nothing in the set but still refreshes the badge.
            filterItemView.setData(selectedIds);
            return;
        }

        // Adding an id already present or removing one already absent changes nothing, so repeated
        // callbacks for the same chip keep the set consistent.
        if (isChecked) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
        filterItemView.setData(selectedIds);
    }

    public interface OnFilterActionListener {
    }
}
