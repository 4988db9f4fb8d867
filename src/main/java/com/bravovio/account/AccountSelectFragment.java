/*
 * Shows the first cached account with the app names it grants, and a confirm tap sends that
 * account's tokens for authorization, passing success back through AccountManager under the
 * listener id from the fragment arguments. The host must be a QxAuthorizeActivity: onAttach casts
 * to it, and the click handlers use it to show a progress page, switch fragments and finish.
 * onActivityCreated runs initData before initComponents, so listenerId is read before the
 * listeners that forward it are attached. The footer opens AccountListFragment with the same
 * listener id. A -1001 rejection removes the account and either sends the user to that list or,
 * with none left, closes the screen.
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
import com.bravovio.account.view.AccountHeaderLayout;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.account.model.ApiUsersAuthorizationResult;
import image.loader.ImageTaskManager;

import java.util.List;

public class AccountSelectFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so the request callback checks it for null before
     * touching the host.
     */
    private QxAuthorizeActivity activity;
    private AccountHeaderLayout layout;

    /**
     * Id under which AccountManager routes the outcome; stays 0 when no arguments are set, and is
     * passed on to every AccountListFragment opened from here so the same listener receives the
     * result.
     */
    private int listenerId;
    private List<AccountInfo> accountList;
    /**
     * Holds the first cached account when any exist and null otherwise, in which case the confirm
     * click does nothing.
     */
    private AccountInfo selectedAccount;

    /**
     * The selected account's app names, one per list row; null leaves the adapter empty.
     */
    private List<String> items;

    private View.OnClickListener confirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedAccount == null) return;
            // Page 1 of the host stays up while the request runs; the callback's first step after
            // the null check is dismissDialog.
            activity.showPageFragment(1);
            AccountRequest.authorize(activity, selectedAccount.tokens, new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    // The response can arrive after the fragment detached, and with no host there
                    // is nothing to update or finish.
                    if (activity == null) return;
                    activity.dismissDialog();

                    // A null response or a result of another type counts as a failed request and
                    // leaves the screen as it is.
                    if (response == null || !(response.result instanceof ApiUsersAuthorizationResult)) {
                        ToastUtils.showShort(getString(R.string.request_failed));
                        return;
                    }

                    ApiUsersAuthorizationResult result = (ApiUsersAuthorizationResult) response.result;
                    // Success needs both status "success" and non-null data; "success" with null
                    // data falls through to the message and error-code handling below.
                    if ("success".equals(result.status) && result.data != null) {
                        AccountManager.notifyResult(listenerId, result.data);
                        if (activity != null) {
                            activity.finish();
                        }
                        return;
                    }

                    if (!TextUtils.isEmpty(result.message)) {
                        ToastUtils.showShort(result.message);
                    }

                    // The server refused this account: drop it and fall back to the remaining ones
                    if (result.error_code == -1001) {
                        // Removes the rejected account from the cache and rereads it, so the next
                        // screen no longer offers it.
                        AccountManager.removeAccount(activity, selectedAccount);
                        accountList = AccountManager.getCachedAccounts();
                        if (accountList == null || accountList.size() < 1) {
                            // With no accounts left the listener is released before closing, so it
                            // is not left waiting for a result.
                            AccountManager.dismissListener(listenerId);
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            Fragment fragment = new AccountListFragment();
                            Bundle args = new Bundle();
                            args.putInt("extra_listener_id", listenerId);
                            fragment.setArguments(args);
                            activity.showFragment(fragment);
                        }
                    }
                }
            });
        }
    };

    private View.OnClickListener switchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = new AccountListFragment();
            Bundle args = new Bundle();
            args.putInt("extra_listener_id", listenerId);
            fragment.setArguments(args);
            activity.replaceFragment(fragment);
        }
    };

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
        layout.footerView.setOnClickListener(switchClick);
        accountList = AccountManager.getCachedAccounts();

        if (accountList != null && !accountList.isEmpty()) {
            // Index 0 of the cache becomes the account to authorize; the cache is fetched again
            // here rather than reusing accountList.
            selectedAccount = (AccountInfo) AccountManager.getCachedAccounts().get(0);
        }

        if (selectedAccount != null) {
            items = selectedAccount.appNames;
            ImageTaskManager.loadBitmapInto(selectedAccount.imageUrl, layout.headerLayout.avatarView, R.drawable.default_avatar);
            layout.headerLayout.subtitleView.setText(getResources().getString(R.string.account_id_format, selectedAccount.id));
            layout.headerLayout.titleView.setText(selectedAccount.nickname);
        }

        // Tapping the layout's subtitle view starts the authorization of selectedAccount.
        layout.subtitleView.setOnClickListener(confirmClick);

        RecyclerView recyclerView = layout.recyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new AccountAdapter());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The switch footer is hidden for a null cache or exactly one account; an empty list of
        // size 0 still shows it.
        if (accountList == null || accountList.size() == 1) {
            layout.footerView.setVisibility(View.GONE);
        } else {
            layout.footerView.setVisibility(View.VISIBLE);
        }

        layout.titleView.setText(getString(R.string.authorize_title_format, AccountManager.getAppLabel(activity)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity makes this cast throw ClassCastException.
        this.activity = (QxAuthorizeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code, and initComponents later reads its child views, so it must
        // exist before onActivityCreated.
        layout = new AccountHeaderLayout(getActivity());
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {
        @NonNull
        @Override
        public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.account_authorize_item, parent, false);
            return new AccountViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // Row count follows the selected account's app names, zero when no account was found.
            return items == null ? 0 : items.size();
        }

        public void bindItem(AccountViewHolder holder, int position) {
            String appName = items.get(position);
            // Each row shows one app name formatted through authorize_item_format.
            holder.label.setText(getResources().getString(R.string.authorize_item_format, appName));
        }
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        AccountViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_text);
        }
    }
}
