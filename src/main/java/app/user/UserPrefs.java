/*
 * Reads and writes the user's profile, membership, balance and alert flags as separate key-value
 * preferences, each getter supplying its own default when the key is absent. The Context
 * parameters are accepted but never read; every value comes from the static Preferences store.
 * Setting the token also pushes it into AppConfig and the HTTP layer's default query, and
 * toJsonString packs the id, nickname and image URL into one JSON object built from the current
 * stored values.
 */
package app.user;

import app.auth.AppConfig;
import app.storage.Preferences;

import android.content.Context;

import com.bravovio.web.HttpConnectUtils;

import api.RequestCodes;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserPrefs {

   public static String getUserToken(Context context) {
      // Returns null when no token has ever been stored.
      return Preferences.getString("user_token", null);
   }

   public static void setUserToken(Context context, String value) {
      // The same value goes to AppConfig, the HTTP default query and storage; skipping any one
      // leaves them holding different tokens.
      AppConfig.setAccessToken(value);
      // The callback HTTP layer (WebTasks) sends it with every request, as AppConfig.rewriteUrl does for Retrofit's.
      HttpConnectUtils.addDefaultQuery("access_token", value);
      Preferences.putString("user_token", value);
   }

   public static int getIsVip(Context context) {
      // Membership flags such as this are kept as ints and read as 0 when never written.
      return Preferences.getInt("isVip", 0);
   }

   public static void setIsVip(Context context, int value) {
      Preferences.putInt("isVip", value);
   }

   public static long getVipExpireTime(Context context) {
      // Expire times read as -1 when never stored, which keeps them apart from any real stored
      // time.
      return Preferences.getLong("vip_expire_time", -1L);
   }

   public static void setVipExpireTime(Context context, long value) {
      Preferences.putLong("vip_expire_time", value);
   }

   public static int getIsNewUser(Context context) {
      // The unset value follows RequestCodes.IS_NEW_USER_PENDING, so changing that constant
      // changes what a fresh install reports.
      return Preferences.getInt("is_new_user", RequestCodes.IS_NEW_USER_PENDING);
   }

   public static void setIsNewUser(Context context, int value) {
      Preferences.putInt("is_new_user", value);
   }

   public static long getMonthCardExpire(Context context) {
      return Preferences.getLong("month_card_expire", -1L);
   }

   public static void setMonthCardExpire(Context context, long value) {
      Preferences.putLong("month_card_expire", value);
   }

   public static int getUserId(Context context) {
      // -1 marks that no user id has been stored, and buildUserJson passes it through unchanged.
      return Preferences.getInt("user_id", -1);
   }

   public static void setUserId(Context context, int value) {
      Preferences.putInt("user_id", value);
   }

   public static int getUserReadCoupon(Context context) {
      // Counters like this coupon count read as 0 on a fresh install.
      return Preferences.getInt("user_read_coupon", 0);
   }

   public static void setUserReadCoupon(Context context, int value) {
      Preferences.putInt("user_read_coupon", value);
   }

   public static String getEmailActivatedTime(Context context) {
      // Kept as a string, unlike the other time values in this class, which are longs.
      return Preferences.getString("email_activated_time", null);
   }

   public static void setEmailActivatedTime(Context context, String value) {
      Preferences.putString("email_activated_time", value);
   }

   public static int getUserAlertBirthday(Context context) {
      // Alert flags are ints that read as 0 until written.
      return Preferences.getInt("user_alert_birthday", 0);
   }

   public static void setUserAlertBirthday(Context context, int value) {
      Preferences.putInt("user_alert_birthday", value);
   }

   public static int getUserAlertCoupon(Context context) {
      return Preferences.getInt("user_alert_coupon", 0);
   }

   public static void setUserAlertCoupon(Context context, int value) {
      Preferences.putInt("user_alert_coupon", value);
   }

   public static int getUserAlertSignIn(Context context) {
      return Preferences.getInt("user_alert_sign_in", 0);
   }

   public static void setUserAlertSignIn(Context context, int value) {
      Preferences.putInt("user_alert_sign_in", value);
   }

   public static int getIsAudioVisualVip(Context context) {
      return Preferences.getInt("isAudioVisualVip", 0);
   }

   public static void setIsAudioVisualVip(Context context, int value) {
      Preferences.putInt("isAudioVisualVip", value);
   }

   public static long getAudioVisualVipExpireTime(Context context) {
      return Preferences.getLong("audio_visual_vip_expire_time", -1L);
   }

   public static void setAudioVisualVipExpireTime(Context context, long value) {
      Preferences.putLong("audio_visual_vip_expire_time", value);
   }

   public static int getBalance(Context context) {
      // The balance is an int, so it holds whole units only, and reads as 0 when unset.
      return Preferences.getInt("balance", 0);
   }

   public static void setBalance(Context context, int value) {
      Preferences.putInt("balance", value);
   }

   public static String getUserAge(Context context) {
      // Age is kept as a string and reads as null when unset.
      return Preferences.getString("user_age", null);
   }

   public static void setUserAge(Context context, String value) {
      Preferences.putString("user_age", value);
   }

   public static String getUserCenterBg(Context context) {
      return Preferences.getString("user_center_bg", null);
   }

   public static void setUserCenterBg(Context context, String value) {
      Preferences.putString("user_center_bg", value);
   }

   public static String getCoverFrameUrl(Context context) {
      // Unlike the other string getters, this one defaults to an empty string rather than null.
      return Preferences.getString("cover_frame_url", "");
   }

   public static void setCoverFrameUrl(Context context, String value) {
      Preferences.putString("cover_frame_url", value);
   }

   public static String getUserEmail(Context context) {
      return Preferences.getString("user_email", null);
   }

   public static void setUserEmail(Context context, String value) {
      Preferences.putString("user_email", value);
   }

   public static int getIsEnVip(Context context) {
      return Preferences.getInt("isEnVip", 0);
   }

   public static void setIsEnVip(Context context, int value) {
      Preferences.putInt("isEnVip", value);
   }

   public static long getEnVipExpireTime(Context context) {
      return Preferences.getLong("en_vip_expire_time", -1L);
   }

   public static void setEnVipExpireTime(Context context, long value) {
      Preferences.putLong("en_vip_expire_time", value);
   }

   public static int getUserLevel(Context context) {
      return Preferences.getInt("user_level", 0);
   }

   public static void setUserLevel(Context context, int value) {
      Preferences.putInt("user_level", value);
   }

   public static String getNickname(Context context) {
      return Preferences.getString("nickname", null);
   }

   public static void setNickname(Context context, String value) {
      Preferences.putString("nickname", value);
   }

   public static String getImageUrl(Context context) {
      return Preferences.getString("image_url", null);
   }

   public static void setImageUrl(Context context, String value) {
      Preferences.putString("image_url", value);
   }

   public static int getUserSex(Context context) {
      // Reads as -1 when unset, the same sentinel the user id uses.
      return Preferences.getInt("user_sex", -1);
   }

   public static void setUserSex(Context context, int value) {
      Preferences.putInt("user_sex", value);
   }

   public static String getFacebookId(Context context) {
      // Linked account ids read as null when never stored.
      return Preferences.getString("facebook_id", null);
   }

   public static void setFacebookId(Context context, String value) {
      Preferences.putString("facebook_id", value);
   }

   public static String getGoogleId(Context context) {
      return Preferences.getString("google_id", null);
   }

   public static void setGoogleId(Context context, String value) {
      Preferences.putString("google_id", value);
   }

   public static String getUserIntro(Context context) {
      return Preferences.getString("user_intro", null);
   }

   public static void setUserIntro(Context context, String value) {
      Preferences.putString("user_intro", value);
   }

   public static String toJsonString(Context context) {
      // Builds a new object on every call, so the text reflects the latest writes to the store.
      String json = buildUserJson(context).toString();
      return json;
   }

   private static JSONObject buildUserJson(Context context) {
      // Created before the try so the catch block can still return whatever fields were already
      // written.
      JSONObject object = new JSONObject();

      try {
         // On an empty store the id is -1 and the nickname and image URL are null; JSONObject.put
         // with a null value removes the key, so the result is {"id":-1}.
         object.put("id", getUserId(context));
         object.put("nickname", getNickname(context));
         object.put("image_url", getImageUrl(context));
         return object;
      } catch (JSONException e) {
         return object;
      }
   }
}
