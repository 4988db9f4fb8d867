package com.bravovio.account;

import android.content.Context;
import android.text.TextUtils;

import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import java.util.List;

import api.RequestCodes;

/** Asks the server to sign this app in with an account a sibling app holds. */
final class AccountRequest {
    private AccountRequest() {
    }

    /** Trades the sibling apps' tokens of an account for one of this app; the callback gets an ApiUsersAuthorizationResult. */
    static void authorize(Context context, List<String> tokens, ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/authorization")
                .addQuery("tokens", TextUtils.join(",", tokens)), ApiUsersAuthorizationResult.class, callback);
    }
}
