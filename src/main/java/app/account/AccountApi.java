package app.account;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import com.bravovio.account.AccountSdk;
import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import api.RequestCodes;
import app.account2.ExpireInfo;
import app.account2.LoginResponse;
import app.account2.ProfileResponse;
import app.account2.UrlResponse;
import app.account2.UserSession;
import app.home.model.SimpleResult;

/**
 * The signed-in account on this device and its profile on the server.
 */
public final class AccountApi {
    private AccountApi() {
    }

    /** Whether an account is signed in on this device. */
    public static boolean isLoggedIn(Context context) {
        return UserSession.isLoggedIn();
    }

    /** Forgets the stored account (no access token is left). */
    public static void clearLocalAccount(Context context) {
        UserSession.getInstance().clear(context);
    }

    /** Shares the signed-in account with the maker's sibling apps on this device (the account SDK's stores). */
    public static void syncLocalAccount(Context context) {
        UserSession session = UserSession.getInstance();
        ApiUsersAuthorizationResult.AccountInfo account = new ApiUsersAuthorizationResult.AccountInfo();
        account.id = session.userId;
        account.nickname = session.nickname;
        account.image_url = session.imageUrl;
        account.access_token = session.accessToken;
        AccountSdk.saveAccount(context, account);
    }

    /** Fetches the profile of the stored token (never the one kept for an earlier token); the callback gets a ProfileResponse. */
    public static void refreshSession(ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.get(ApiUrls.getProfileUrl()).setRefresh(true), ProfileResponse.class, callback);
    }

    /** The same profile request, its answer posted to the screens registered with the listener. */
    public static void refreshAccessToken(callback.ResponseCallback listener) {
        WebTasks.fetchAsyncWithFlags(HttpRequest.get(ApiUrls.getProfileUrl()).setRefresh(true), ProfileResponse.class, listener, RequestCodes.PROFILE_REQUEST, null);
    }

    /** Logs in with an account and password; the callback gets a LoginResponse (type "normal"). */
    public static void login(String account, String password, ResponseCallback callback) {
        sendLogin(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", account).addQuery("password", password), "normal", callback);
    }

    /** Registers an account and logs it in; the callback gets a LoginResponse (type "normal"). */
    public static void register(String account, String password, String nickname, ResponseCallback callback) {
        sendLogin(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/register")
                .addQuery("account", account).addQuery("password", password).addQuery("nickname", nickname), "normal", callback);
    }

    /** Logs in with a Google account the sign-in SDK gave; the callback gets a LoginResponse (type "google"). */
    public static void loginWithGoogle(String uid, String name, String profileUrl, String email, String token, ResponseCallback callback) {
        sendLogin(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/googleLogin")
                .addQuery("google_id", uid).addQuery("name", name).addQuery("image_url", profileUrl)
                .addQuery("email", email).addQuery("token", token), "google", callback);
    }

    /** Logs in with a Facebook account the login SDK gave; the callback gets a LoginResponse (type "facebook"). */
    public static void loginWithFacebook(String uid, String name, String profileUrl, String token, long expireAt, String email, ResponseCallback callback) {
        sendLogin(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/facebookLogin")
                .addQuery("facebook_id", uid).addQuery("name", name).addQuery("image_url", profileUrl)
                .addQuery("token", token).addQuery("expire_at", expireAt).addQuery("email", email), "facebook", callback);
    }

    /** Fetches the profile of the stored token after a login of the given type; the callback gets a ProfileResponse. */
    public static void refreshLoginWithType(int isNewUser, String loginType, ResponseCallback callback) {
        sendProfile(HttpRequest.get(ApiUrls.getProfileUrl()).addQuery("is_new_user", isNewUser), loginType, callback);
    }

    /** Same as refreshLoginWithType, for the login page, which sends its name type. */
    public static void fetchUserInfo(int nameType, String loginType, ResponseCallback callback) {
        sendProfile(HttpRequest.get(ApiUrls.getProfileUrl()).addQuery("name_type", nameType), loginType, callback);
    }

    /** Asks the server to send a sign-up code to a phone; the callback gets a SimpleResult. */
    public static void sendVerificationCode(String phone, ResponseCallback callback) {
        WebTasks.fetchWithCallback(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/sendCode")
                .addQuery("phone", phone), SimpleResult.class, callback);
    }

    /** Sets a new password for the signed-in account; the result (a SimpleResult) goes to the callback. */
    public static void changePassword(String password, callback.ResponseCallback callback) {
        WebTasks.fetchAsync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/changePassword")
                .addQuery("password", password), SimpleResult.class, callback);
    }

    /** Asks the server to mail a password-reset code to the account; the result (an ExpireInfo) goes to the callback. */
    public static void findPassword(String account, callback.ResponseCallback callback) {
        WebTasks.fetchAsync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/findPassword")
                .addQuery("account", account), ExpireInfo.class, callback);
    }

    /** Asks the server to mail an activation link to the email given for the signed-in account; the result (an ExpireInfo) goes to the callback. */
    public static void activateEmail(String email, callback.ResponseCallback callback) {
        WebTasks.fetchAsync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/activateEmail")
                .addQuery("email", email), ExpireInfo.class, callback);
    }

    /** Links a Google account to the signed-in account; the result (a RequestResult) goes to the callback. */
    public static void bindGoogle(String uid, String name, String profileUrl, String email, String token, callback.ResponseCallback callback) {
        WebTasks.fetchAsync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/bindGoogle")
                .addQuery("google_id", uid).addQuery("name", name).addQuery("image_url", profileUrl)
                .addQuery("email", email).addQuery("token", token), RequestResult.class, callback);
    }

    /** Links a Facebook account to the signed-in account; the result (a RequestResult) goes to the callback. */
    public static void bindFacebook(String uid, String name, String profileUrl, String token, long expireAt, String email, callback.ResponseCallback callback) {
        WebTasks.fetchAsync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/bindFacebook")
                .addQuery("facebook_id", uid).addQuery("name", name).addQuery("image_url", profileUrl)
                .addQuery("token", token).addQuery("expire_at", expireAt).addQuery("email", email), RequestResult.class, callback);
    }

    /** Sets the signed-in account's nickname; the callback gets a SimpleResult under UPDATE_PROFILE. */
    public static void updateNickname(String nickname, ResponseCallback callback) {
        updateProfile("nickname", nickname, callback);
    }

    /** Sets the signed-in account's intro; the callback gets a SimpleResult under UPDATE_PROFILE. */
    public static void updateIntro(String intro, ResponseCallback callback) {
        updateProfile("intro", intro, callback);
    }

    /** Sets the signed-in account's gender; the callback gets a SimpleResult under UPDATE_PROFILE_CODE. */
    public static void updateGender(int gender, ResponseCallback callback) {
        WebTasks.fetchWithCallbackFlags(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/updateProfile")
                .addQuery("gender", gender), SimpleResult.class, callback, RequestCodes.UPDATE_PROFILE_CODE, new Bundle());
    }

    /** Sets the signed-in account's birthday ("2001-3-7"); the callback gets a SimpleResult under UPDATE_PROFILE_CODE. */
    public static void updateBirthday(String birthday, ResponseCallback callback) {
        WebTasks.fetchWithCallbackFlags(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/updateProfile")
                .addQuery("birthday", birthday), SimpleResult.class, callback, RequestCodes.UPDATE_PROFILE_CODE, new Bundle());
    }

    /** Uploads a new avatar; the callback gets a UrlResponse (the picture's URL) under UPLOAD_AVATAR_CODE. */
    public static void uploadAvatar(File picture, ResponseCallback callback) {
        upload("users/uploadAvatar", picture, callback);
    }

    /** Uploads a new cover picture of the person centre; the callback gets a UrlResponse (its URL). */
    public static void uploadPhoto(File picture, ResponseCallback callback) {
        upload("users/uploadBackground", picture, callback);
    }

    private static void upload(String path, File picture, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(RequestCodes.getApiBaseUrl() + path);
        HttpRequest.FormPart part = new HttpRequest.FormPart();
        part.name = "image";
        part.file = picture;
        part.contentType = "image/jpeg";
        request.parts = new ArrayList();
        request.parts.add(part);
        WebTasks.fetchWithCallbackFlags(request, UrlResponse.class, callback, RequestCodes.UPLOAD_AVATAR_CODE, new Bundle());
    }

    private static void updateProfile(String key, String value, ResponseCallback callback) {
        WebTasks.fetchWithCallbackFlags(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/updateProfile")
                .addQuery(key, value), SimpleResult.class, callback, RequestCodes.UPDATE_PROFILE, new Bundle());
    }

    private static void sendLogin(HttpRequest request, String type, ResponseCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        WebTasks.fetchWithCallbackFlags(request, LoginResponse.class, callback, RequestCodes.REQUEST_THIRD_PARTY_LOGIN, bundle);
    }

    private static void sendProfile(HttpRequest request, String type, ResponseCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        WebTasks.fetchWithCallbackFlags(request.setRefresh(true), ProfileResponse.class, callback, RequestCodes.REQUEST_USER_PROFILE, bundle);
    }
}
