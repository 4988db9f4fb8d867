/*
 * Shows the accounts returned by AccountManager.getCachedAccounts() in a RecyclerView built in
 * code, one inflated row per account with avatar, nickname and formatted id. Tapping a row calls
 * pick(). pick() moves that account to the front through AccountManager and passes a new
 * AccountSelectFragment to the host QxAuthorizeActivity's showFragment. The new page's arguments
 * carry the listener id from this fragment's arguments, unchanged.
 */
package com.bravovio.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import image.loader.ImageTaskManager;

/**
 * The phone authorize screen's "switch account" list: every account the sibling apps share; the
 * one picked goes back to the authorize page, first in the list, for the user to confirm.
 */
public class AccountListFragment extends Fragment {
    private int listenerId;
    private List<AccountInfo> accounts;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments listenerId stays 0, and pick() passes that 0 on.
        if (getArguments() != null) {
            listenerId = getArguments().getInt("extra_listener_id");
        }
        // The list is read once each time the view is created, and the adapter's count and rows
        // come from this field.
        accounts = AccountManager.getCachedAccounts();
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setBackgroundColor(getResources().getColor(R.color.account_background));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so each row is wrapped in an empty
                // anonymous subclass.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AccountInfo account = accounts.get(position);
                ImageTaskManager.loadBitmapInto(account.imageUrl, (ImageView) holder.itemView.findViewById(R.id.image_avatar), R.drawable.default_avatar);
                ((TextView) holder.itemView.findViewById(R.id.text_primary)).setText(account.nickname);
                ((TextView) holder.itemView.findViewById(R.id.text_secondary)).setText(getString(R.string.account_id_format, account.id));
                // The lambda keeps the account of this bind; a recycled row gets a new listener
                // with its new account.
                holder.itemView.setOnClickListener(v -> pick(account));
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }
        });
        return list;
    }

    private void pick(AccountInfo account) {
        AccountManager.moveToFront(account);
        Fragment page = new AccountSelectFragment();
        Bundle args = new Bundle();
        args.putInt("extra_listener_id", listenerId);
        page.setArguments(args);
        ((QxAuthorizeActivity) requireActivity()).showFragment(page);
    }
}
