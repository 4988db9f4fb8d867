/*
 * Static helpers that share no state: safe integer parsing, starting activities with a slide
 * transition, formatting epoch seconds and durations, checking emails and blank strings, hiding
 * the keyboard, building a clickable author link that opens search, storing a dock height and
 * recycling bitmaps.
 */
package com.sysato.comic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sysato.comic.R;
import com.sysato.comic.search.NewSearchActivity;
import com.sysato.comic.logics.ActionHelper;
import com.sysato.comic.logics.AppPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Null or non-numeric input gives the default; "12a" returns defValue.
     */
    public static int parseIntOrDefault(String s, int defValue) {
        int param;
        try {
            param = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            param = defValue;
        }
        return param;
    }

    public static void openActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        activity.startActivity(intent);
        // The transition override must follow startActivity to apply to that launch.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        // Uses the fixed request code 1000, the same as openLoginActivity, so results from the two
        // cannot be told apart by code alone.
        activity.startActivityForResult(intent, 1000);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void openActivityForRequestCode(Activity activity,  Class<?> cls, int resquestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        activity.startActivityForResult(intent, resquestCode);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void openLoginActivity(Activity activity, Class<?> cls, String from) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        intent.putExtra("login_from", from);
        activity.startActivityForResult(intent, 1000);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static String formatDate(long fmtDate) {
        // Input is in seconds since the epoch; it is formatted in the device's default time zone.
        Date date = new Date(fmtDate * 1000L);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String currentTimeText() {
        Date date = new Date(System.currentTimeMillis());
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public static String formatHours(long duration) {
        // Whole hours, truncated: 7199 seconds gives "1".
        return String.valueOf(duration / 3600);
    }

    public static boolean isValidEmail(String email) {
        boolean result = false;
        // Case-insensitive check: a local part of letters and digits, optionally joined by dots,
        // underscores or backslashes and hyphens, then one or more domain labels ending in a dot
        // and a final label of letters and digits.
        String check = "(?i)^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+\\.){1,63}[a-z0-9]+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        result = matcher.matches();

        return result;
    }

    public static String formatDays(long duration) {
        // Counts days rounded up with a minimum of one: 90000 seconds is 1.04 days and gives "2",
        // while 0 gives "1".
        int hours = (int) Math.ceil((double) duration / 3600 / 24);
        if (hours < 1) {
            hours = 1;
        }
        return String.valueOf(hours);
    }

    public static String formatTimeAgo(Context context, long time) {
        // 1.通过获取系统当前时间获得毫秒数
        long current = Calendar.getInstance().getTimeInMillis();
        // time is in epoch seconds and diff is in whole minutes; a time in the future gives a
        // non-positive diff and shows the "just now" text.
        int diff = (int) (current / 1000 - time) / 60;
        String text;
        Resources resources = context.getResources();
        if (diff <= 0) {
            text = resources.getString(R.string.time_just);
        } else if (diff < 60) {
            text = resources.getString(R.string.time_minute, String.valueOf(diff));
        } else {
            // Each step divides into the next unit: 150 minutes becomes 2 hours; months are taken
            // as 30 days and years as 12 such months.
            diff = diff / 60;
            if (diff < 24) {
                text = resources.getString(R.string.time_hour, String.valueOf(diff));
            } else {
                diff = diff / 24;
                if (diff < 30) {
                    text = resources.getString(R.string.time_day, String.valueOf(diff));
                } else {
                    diff = diff / 30;
                    if (diff < 12) {
                        text = resources.getString(R.string.time_month, String.valueOf(diff));
                    } else {
                        diff = diff / 12;
                        text = resources.getString(R.string.time_year, String.valueOf(diff));
                    }

                }
            }
        }

        return text;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window of the given view, using its window
        // token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Draws link text in the green text color with the underline that ClickableSpan normally adds
     * turned off.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {

        private Context context;
        public NoUnderlineSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(this.context.getResources().getColor(R.color.green_text_color));
            tp.setUnderlineText(false);
        }
    }

    public static Spanned createLinkText(final String text, final Activity context, final int type) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // Empty or null text returns an empty builder with no spans.
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ActionHelper.reportLinkClick(context, type);
                    openSearch(text, context);
                }
            }, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new NoUnderlineSpan(context), 0, builder.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.detail_author_text_color)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static void openSearch(String query, Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, NewSearchActivity.class);
        intent.putExtra("search_word", query);
        // The current activity is finished before search starts, so search replaces it rather than
        // stacking on top.
        context.finish();
        context.startActivity(intent);
    }

    /**
     * Only the space character counts as blank; tabs or newlines make the string non-blank, and
     * null or empty returns true.
     */
    public static boolean isBlank(String input) {
        if(!TextUtils.isEmpty(input)) {
            char[] chars = input.toCharArray();
            for (int i = 0; i < input.length(); i++) {
               if (chars[i] != ' ') {
                   return false;
               }
            }
        }
        return true;
    }

    public static void showMessage(Context context, int height) {
        // Only stores the height in AppPreferences; nothing is displayed.
        AppPreferences.setDockHeight(context, height);

    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are skipped, so repeated calls are allowed.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
