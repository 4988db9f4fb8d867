/*
 * TV account selection: lists every cached account as a row driven by D-pad keys that
 * QxTvAuthorizeActivity forwards, with a station item below the list that closes the flow without
 * choosing. selectedIndex is the shared state: onKeyEvent moves it and notifies the adapter,
 * bindItem highlights the row at that index and records it in focusedView, and Enter or center
 * clicks focusedView. Clicking an account row sends its tokens for authorization and reports
 * success through AccountManager under listenerId; a -1001 rejection removes the account and
 * refreshes the list. initComponents relies on the views that onViewCreated captures, which the
 * fragment lifecycle runs first.
 */
package com.bravovio.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bravovio.account.view.TvStationAuthorizeItem;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.account.model.ApiUsersAuthorizationResult;
import app.ui.tvauth.ProfileHeaderView;
import app.ui.tvauth.StationAuthorizeLayout;
import image.loader.ImageTaskManager;
import input.keys.KeyEventHandler;
import ui.util.ViewAnimations;

import java.util.List;

public class TvAccountSelectFragment extends Fragment implements KeyEventHandler {
    private StationAuthorizeLayout layout;

    /**
     * Read from the "extra_listener_id" argument; 0 when there are no arguments.
     */
    private int listenerId;
    /**
     * Set in onAttach, which also registers this fragment as the host's key handler, and cleared
     * in onDetach.
     */
    private QxTvAuthorizeActivity hostActivity;

    private RecyclerView recyclerView;
    /**
     * Taken from the layout's logo and close views and used as scroll indicators in
     * scrollListener.
     */
    private ImageView upArrow;
    private ImageView downArrow;
    private TvStationAuthorizeItem stationItem;

    private LinearLayoutManager layoutManager;

    private ChannelAdapter adapter;
    /**
     * Row index of the highlighted account, or -1 while the station item is selected; starts on
     * the first row.
     */
    private int selectedIndex = 0;
    /**
     * View that Enter or center clicks; set by bindItem for the selected row and by DPAD_DOWN for
     * the station item, and null until one of them runs.
     */
    private View focusedView;
    /**
     * Divisor for the row arithmetic in scrollListener; a float so the divisions keep their
     * fraction.
     */
    private final float columnCount = 3;

    private List<AccountInfo> accounts;

    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            // Rows carry their AccountInfo as the tag set in bindItem; a view without one is
            // ignored.
            if (!(object instanceof AccountInfo)) return;

            hostActivity.showPageFragment(1);

            // Final so the callback removes the account that was clicked even if the selection
            // moves meanwhile.
            final AccountInfo account = (AccountInfo) object;
            AccountRequest.authorize(hostActivity, account.tokens, new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    if (hostActivity == null) return;
                    hostActivity.dismissDialog();

                    // A null or mistyped response is treated as a failed request and the list
                    // stays as is.
                    if (response == null || !(response.result instanceof ApiUsersAuthorizationResult)) {
                        ToastUtils.showShort(getString(R.string.request_failed));
                        return;
                    }
                    ApiUsersAuthorizationResult result = (ApiUsersAuthorizationResult) response.result;
                    // Success needs both "success" status and non-null data; anything else shows
                    // the server message if there is one.
                    if ("success".equals(result.status) && result.data != null) {
                        AccountManager.notifyResult(listenerId, result.data);
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                        return;
                    }

                    if (!TextUtils.isEmpty(result.message)) {
                        ToastUtils.showShort(result.message);
                    }

                    // The server refused this account: drop it and refresh the list
                    if (result.error_code == -1001) {
                        AccountManager.removeAccount(hostActivity, account);
                        accounts = AccountManager.getCachedAccounts();
                        // With no cached accounts left a toast is shown and the listener released
                        // before the activity closes.
                        if (!AccountManager.hasCachedAccounts()) {
                            ToastUtils.showShort(getString(R.string.no_account_left));
                            AccountManager.dismissListener(listenerId);
                            if (hostActivity != null) {
                                hostActivity.finish();
                            }
                        } else {
                            // Pulls the selection back onto the list when it points past the end:
                            // 3 accounts with index 2 selected, one removed, index becomes 1.
                            if (selectedIndex >= accounts.size()) {
                                selectedIndex = accounts.size() - 1;
                            }
                            // A full rebind drops the removed row and lets bindItem reapply the
                            // highlight and focusedView.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };

    // selectedIndex -1 stands for the station item below the list
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled; key-up events return false so the host may process them.
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Each move notifies the old and the new index so both rows rebind with their new
        // highlight, then scrolls to the new row.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up moves one row from any row but the first; at index 0 the key is not consumed.
                if (selectedIndex > 0) {
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex--;
                    adapter.notifyItemChanged(selectedIndex);
                    layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                } else if (selectedIndex == -1) {
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex = accounts.size() - 1;
                    adapter.notifyItemChanged(selectedIndex);
                    layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                    stationItem.setSelected(false);
                } else {
                    return false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down moves one row while the selection is neither on the last row nor on the
                // station item.
                if (selectedIndex < accounts.size() - 1 && selectedIndex != -1) {
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex++;
                    adapter.notifyItemChanged(selectedIndex);
                    layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                    return true;
                } else if (selectedIndex == accounts.size() - 1) {
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex = -1;
                    adapter.notifyItemChanged(selectedIndex);
                    stationItem.setSelected(true);
                    focusedView = stationItem;
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // The activity finishes on key down; the view key listener set in onResume handles
                // back on key up.
                getActivity().finish();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Clicks the row recorded by bindItem or the station item, which starts
                // authorization or closes the flow.
                focusedView.performClick();
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initComponents();
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            listenerId = args.getInt("extra_listener_id");
        }
    }

    private void initComponents() {
        // The list is read once here; itemClick rereads it after a removal.
        accounts = AccountManager.getCachedAccounts();
        adapter = new ChannelAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setOnScrollListener(scrollListener);
        // The station item gets its icon and label, and its click releases the listener and
        // closes.
        stationItem.setItem(R.drawable.station_item_icon, getResources().getString(R.string.station_item_label));
        stationItem.setOnClickListener(stationClick);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = (QxTvAuthorizeActivity) activity;
        // From here on the host forwards key events to onKeyEvent.
        this.hostActivity.setKeyHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = new StationAuthorizeLayout(getActivity());
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so the key listener below receives the back key.
        if (getView() == null) {
            return;
        }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key up pops the host's back stack, while onKeyEvent finishes the
                // activity on key down.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hostActivity.popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captures the layout's child views that initComponents uses once onActivityCreated runs.
        recyclerView = layout.stationList;
        stationItem = layout.authorizeItem;
        upArrow = layout.logoView;
        downArrow = layout.closeView;
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Counts rows of three that are fully visible: last fully visible position 5 gives
            // (5+1)/3 = 2.0.
            float lastCompletelyItemRow = (layoutManager.findLastCompletelyVisibleItemPosition()+1) / columnCount;
            // With 9 items totalRow is 3.0, so once position 8 is fully visible both values equal
            // 3.0 and the down arrow hides.
            float totalRow = layoutManager.getItemCount() / columnCount;

            // Exact float equality, so the down arrow shows until the final item is fully visible.
            if (totalRow != lastCompletelyItemRow) {
                downArrow.setVisibility(View.VISIBLE);
            } else {
                downArrow.setVisibility(View.INVISIBLE);
            }
            // The up arrow stays hidden while the last fully visible position is 2 or lower,
            // giving at most 1.0.
            if (lastCompletelyItemRow <= 1) {
                upArrow.setVisibility(View.INVISIBLE);
            } else {
                upArrow.setVisibility(View.VISIBLE);
            }
        }
    };

    private class ChannelViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        public ChannelViewHolder(ProfileHeaderView view) {
            super(view);
            itemView = view;
        }
    }

    private class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
        private Context context;

        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent's context is kept for the scale animations in bindItem.
            context = parent.getContext();
            // Each row is a ProfileHeaderView built in code, so no item layout is inflated.
            ProfileHeaderView itemView = new ProfileHeaderView(hostActivity);
            return new ChannelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return accounts == null ? 0 : accounts.size();
        }

        public void bindItem(ChannelViewHolder holder, int position) {
            AccountInfo account = accounts.get(position);

            ProfileHeaderView view = (ProfileHeaderView) holder.itemView;
            view.subtitleView.setText(account.id);
            view.nameView.setText(account.nickname);
            ImageTaskManager.loadBitmapInto(account.imageUrl, view.avatarView, R.drawable.default_avatar);
            // The tag is how itemClick finds the account to authorize.
            holder.itemView.setTag(account);
            holder.itemView.setOnClickListener(itemClick);
            // The selected row gets the highlight color, a scale-up animation and becomes
            // focusedView; the others reset their color and scale down.
            if (selectedIndex == position) {
                view.setSelected(true);
                view.subtitleView.setTextColor(getResources().getColor(R.color.toolbarTitleColor));
                view.nameView.setTextColor(getResources().getColor(R.color.toolbarTitleColor));
                ViewAnimations.scaleUpBounce(context, view);
                focusedView = view;
            } else {
                view.setSelected(false);
                view.subtitleView.setTextColor(getResources().getColor(R.color.normalTextColor));
                view.nameView.setTextColor(getResources().getColor(R.color.normalTextColor));
                ViewAnimations.scaleDownBounce(context, view);
            }
        }
    }

    private View.OnClickListener stationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Releases the listener without a result, then closes the activity.
            AccountManager.dismissListener(listenerId);
            getActivity().finish();
        }
    };
}
