/*
 * Adapts Google Sign-In to the ThirdPartyBase contract. login builds a GoogleApiClient that a
 * FragmentActivity manages, keeps the listener and launches the sign-in screen under RC_SIGN_IN.
 * The host activity must pass its onActivityResult on to this object so the result becomes a
 * UserInfo, which is saved and reported. mUserInfo is the login state: the constructor seeds it
 * from load and logout clears it. The client is taken down after each result, and
 * onConnectionFailed drops it.
 */
package com.bravovio.thirdparty.vendors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.bravovio.thirdparty.ShareContent;
import com.bravovio.thirdparty.annotations.ThirdPartyFactory;
import com.bravovio.thirdparty.ThirdPartyBase;
import com.bravovio.thirdparty.ThirdPartyListener;
import com.bravovio.thirdparty.UserInfo;
import com.bravovio.thirdparty.google.R;

public class ThirdPartyGoogle extends ThirdPartyBase implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tags the sign-in request; onActivityResult ignores results with any other request code.
     */
    private static final int RC_SIGN_IN = 2303;

    /**
     * A non-null value is what isLogin reports as logged in; it is written through save and
     * removed through clear.
     */
    private UserInfo mUserInfo;
    /**
     * Set only by login; set back to null after a sign-in result or a connection failure.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The listener of the latest login; it is never cleared, so a later result or failure still
     * reaches it.
     */
    private ThirdPartyListener mListener;

    /**
     * Private, so instances come only from create; the stored user is restored from whatever load
     * returns for this activity.
     */
    private ThirdPartyGoogle(Activity activity, int type) {
        super(type);
        mUserInfo = load(activity);
    }

    @Override
    public boolean isLogin() {
        return mUserInfo != null;
    }

    @Override
    public void logout(Context context) {
        mUserInfo = null;
        clear(context);
    }

    @Override
    protected String getName(Context context) {
        return context.getString(R.string.thirdparty_name_google);
    }

    @Override
    protected int getIcon(Context context) {
        return 0;
    }

    @ThirdPartyFactory
    public static ThirdPartyBase create(Activity activity, int type) {
        return new ThirdPartyGoogle(activity, type);
    }

    @Override
    public void login(Activity activity, ThirdPartyListener listener) {
        // enableAutoManage needs a FragmentActivity. Any other activity gets an immediate onError
        // with code 0 and no sign-in; with a null listener nothing happens at all.
        if (activity instanceof FragmentActivity) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .requestProfile();

            // An ID token is requested only when the manifest supplies a client id; without one,
            // getIdToken later gives null and UserInfo.token stays null.
            String clientId = getClientId(activity);
            if (clientId != null) {
                builder.requestIdToken(clientId);
            }
            GoogleSignInOptions gso = builder.build();
            // Auto-manage ties the client's connection to the activity's lifecycle and sends
            // connection failures to onConnectionFailed on this object.
            mGoogleApiClient = new GoogleApiClient.Builder(activity).enableAutoManage((FragmentActivity) activity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            // Stored before the intent starts so the asynchronous result can be delivered to it.
            mListener = listener;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if (listener != null) {
            listener.onError(mType, 0, null);
        }
    }

    @Override
    public void share(Activity activity, ShareContent content, ThirdPartyListener listener) {

    }

    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A successful result whose account is null falls through to the error path below.
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    mUserInfo = new UserInfo();
                    mUserInfo.token = acct.getIdToken();
                    mUserInfo.uid = acct.getId();
                    mUserInfo.name = acct.getDisplayName();
                    // profileUrl stays unset when the account has no photo.
                    Uri photoUri = acct.getPhotoUrl();
                    if (photoUri != null) {
                        mUserInfo.profileUrl = photoUri.toString();
                    }
                    mUserInfo.email = acct.getEmail();
                    // Persisted with save before the listener is told of the success.
                    save(activity, mUserInfo);
                    if (mListener != null) {
                        mListener.onSuccess(mType, mUserInfo);
                    }
                    // The client serves one sign-in only: it is released from the activity,
                    // disconnected and dropped, so the next login builds a fresh one.
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.stopAutoManage((FragmentActivity) activity);
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient = null;
                    }
                    // Skips the error report and teardown below.
                    return;
                }
            }

            // Reached on a failed result or on a success without an account.
            if (mListener != null) {
                mListener.onError(mType, 0, null);
            }

            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage((FragmentActivity) activity);
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mListener != null) {
            mListener.onError(mType, 0, null);
        }
        // The reference is only dropped, so a later onActivityResult skips its teardown block.
        mGoogleApiClient = null;
    }

    /**
     * Reads the string meta-data "google.oauth.client_id" from the app's own application entry. It
     * returns null when the context is null, there is no meta-data bundle, the key is absent or
     * the package lookup fails.
     */
    private static String getClientId(Context context) {
        String clientId = null;
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    clientId = metaData.getString("google.oauth.client_id");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do...
        }
        return clientId;
    }
}
