/*
 * Shows the first cached account on a TV authorization screen: its avatar, id, nickname and a list
 * of its station names. The user can confirm, add another account or cancel. Confirming sends the
 * account's tokens through AccountRequest.authorize; a successful body goes to AccountManager
 * under listenerId and the host activity finishes. Error code -1001 removes the account, then
 * either ends the flow or opens TvAccountSelectFragment with the same listenerId. The activity
 * field is set in onAttach and cleared in onDetach, so the response callback can tell when the
 * fragment is gone.
 */
package com.bravovio.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import com.bravovio.account.model.ApiUsersAuthorizationResult;
import image.loader.ImageTaskManager;
import app.ui.tvauth.TvAuthorizeView;

import java.util.List;

public class AuthorizeAccountFragment extends Fragment {

    private TvAuthorizeView layout;
    /**
     * The account shown and authorized. It stays null when the cache is null or empty, and then
     * the confirm button does nothing.
     */
    private AccountInfo currentAccount;
    private List<String> stationNames;
    /**
     * Key under which AccountManager gets the result or the dismissal. It is read from the
     * "extra_listener_id" argument and passed to each TvAccountSelectFragment this screen opens,
     * so a later result reaches the same listener.
     */
    private int listenerId;
    private QxTvAuthorizeActivity activity;
    private List<AccountInfo> accountList;
    private View.OnClickListener authorizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentAccount == null) {
                return;
            }
            activity.showPageFragment(1);

            AccountRequest.authorize(activity, currentAccount.tokens, new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    // The response may arrive after the user has left. This reads the activity
                    // field, not getActivity(), and drops the response with no toast or finish
                    // once onDetach has cleared it.
                    if (activity == null) {
                        return;
                    }
                    activity.dismissDialog();

                    // A null response or a body that is not an ApiUsersAuthorizationResult counts as a
                    // request failure.
                    if (response != null && response.result instanceof ApiUsersAuthorizationResult) {
                        ApiUsersAuthorizationResult body = (ApiUsersAuthorizationResult) response.result;
                        // Only status "success" with non-null data counts as success. A "success"
                        // body with null data falls to the else branch and only shows its message,
                        // if there is one.
                        if ("success".equals(body.status) && body.data != null) {
                            AccountManager.notifyResult(listenerId, body.data);
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            if (!TextUtils.isEmpty(body.message)) {
                                ToastUtils.showShort(body.message);
                            }
                            // Any other error code leaves the screen as it is after the toast, so
                            // the same account can be tried again.
                            if (body.error_code == -1001) {
                                // 更新账号列表
                                AccountManager.removeAccount(activity, currentAccount);
                                accountList = AccountManager.getCachedAccounts();
                                // Example: with two cached accounts, removing the rejected one
                                // leaves one, so the selection screen opens. With only one, the
                                // list empties and the flow ends without a result.
                                if (accountList == null || accountList.size() < 1) {
                                    AccountManager.dismissListener(listenerId);
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                } else {
                                    TvAccountSelectFragment fragment = new TvAccountSelectFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("extra_listener_id", listenerId);
                                    fragment.setArguments(bundle);
                                    activity.showFragment(fragment);
                                }
                            }
                        }
                    } else {
                        // Covers both a null response and a result of any other type.
                        ToastUtils.showShort(getString(R.string.authorize_request_failed));
                    }
                }
            });
        }
    };
    private View.OnClickListener addAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TvAccountSelectFragment fragment = new TvAccountSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_listener_id", listenerId);
            fragment.setArguments(bundle);
            // This path uses replaceFragment, while the -1001 path uses showFragment; both pass
            // listenerId.
            activity.replaceFragment(fragment);
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel ends the flow without data: the listener is dismissed before the activity
            // finishes.
            AccountManager.dismissListener(listenerId);
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new TvAuthorizeView(getActivity());
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, listenerId stays 0.
            listenerId = bundle.getInt("extra_listener_id");
        }
        layout.firstStationItem.setOnClickListener(addAccountClickListener);
        accountList = AccountManager.getCachedAccounts();
        if (accountList != null && !accountList.isEmpty()) {
            currentAccount = AccountManager.getCachedAccounts().get(0);
        }
        if (currentAccount != null) {
            // This shares the account's appNames list. The adapter reads it when binding rows and
            // shows no rows when it is null.
            stationNames = currentAccount.appNames;
            ImageTaskManager.loadBitmapInto(currentAccount.imageUrl, layout.avatarView, R.drawable.default_avatar);
            layout.subtitleView.setText(getResources().getString(R.string.account_id_format, currentAccount.id));
            layout.nameView.setText(currentAccount.nickname);
        }
        layout.confirmButton.setOnClickListener(authorizeClickListener);
        RecyclerView recyclerView = layout.statusBadge.recyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new StationAdapter());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The add-account item is hidden when the cache is null or holds exactly one account. It
        // is shown for an empty list and for two or more accounts.
        if (accountList == null || accountList.size() == 1) {
            layout.firstStationItem.setVisibility(View.GONE);
        } else {
            layout.firstStationItem.setVisibility(View.VISIBLE);
        }
        layout.statusBadge.titleView.setText(getString(R.string.authorize_app_format, AccountManager.getAppLabel(activity)));
        layout.secondStationItem.setOnClickListener(cancelClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a QxTvAuthorizeActivity, or this cast throws ClassCastException.
        this.activity = (QxTvAuthorizeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private class StationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        StationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_station);
        }
    }

    private class StationAdapter extends RecyclerView.Adapter<StationViewHolder> {

        @NonNull
        @Override
        public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
            return new StationViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
            // Only called for positions below getItemCount, which is 0 when stationNames is null,
            // so the list is non-null here.
            String name = stationNames.get(position);
            holder.titleView.setText(getResources().getString(R.string.station_format, name));
        }

        @Override
        public int getItemCount() {
            return stationNames == null ? 0 : stationNames.size();
        }
    }
}
