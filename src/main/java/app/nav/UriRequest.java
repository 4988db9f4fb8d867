/*
 * Mutable navigation request that holds a target Uri, an extras Bundle and launch options such as
 * flags, animations and a request code. The context and optional fragment are held through soft
 * references, so getContext or getFragment can return null once they are collected. Constructors
 * turn null or empty input into Uri.EMPTY and a new Bundle. An http or https uri is also copied
 * into the extras under a fixed key.
 */
package app.nav;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.lang.ref.SoftReference;

import app.context.AppContext;

public class UriRequest {
    private static final String EXTRAS_ROUTER_WEB_URL = "ROUTER_WEB_URL";
    private int enterAnim;
    private int exitAnim;
    private int flags;
    private Bundle resultExtras;
    private int requestCode;
    private boolean ignoreInterceptors;
    /**
     * True only after setAnim, so callers can tell an animation that was chosen from the default
     * zero resource ids.
     */
    private boolean animSet = false;
    private final Bundle extras;
    /**
     * Set by setRequestCode so that a request code of 0 can be told apart from no code at all.
     */
    private boolean requestCodeSet;
    private final SoftReference contextRef;
    private SoftReference fragmentRef;
    private Uri uri;

    /**
     * Null or empty strings become Uri.EMPTY instead of reaching Uri.parse.
     */
    private static Uri parseUri(String uriInString) {
        return TextUtils.isEmpty(uriInString) ? Uri.EMPTY : Uri.parse(uriInString);
    }


    public UriRequest(Context context, Uri uri) {
        this(context, uri, new Bundle());
    }

    public UriRequest(Context context, Uri uri, Bundle extras) {
        ignoreInterceptors = false;
        contextRef = new SoftReference(context);
        this.uri = uri == null ? Uri.EMPTY : uri;
        this.extras = extras == null ? new Bundle() : extras;
        // Only http and https schemes copy the full uri string into extras; other schemes, and
        // Uri.EMPTY with no scheme, add nothing.
        if ("https".equals(this.uri.getScheme()) || "http".equals(this.uri.getScheme())) {
            withString(EXTRAS_ROUTER_WEB_URL, this.uri.toString());
        }
    }

    /**
     * Routes through the Fragment, Uri, Bundle constructor so the fragment reference is kept as
     * well.
     */
    public UriRequest(Fragment fragment, String uri) {
        this(fragment, parseUri(uri), new Bundle());
    }

    public UriRequest(Context context, String uri) {
        this(context, parseUri(uri), new Bundle());
    }

    public UriRequest(Fragment fragment, Uri uri, Bundle extras) {
        // The fragment must be non-null; its context is null while it is not attached, which
        // leaves the soft reference empty.
        this(fragment.getContext(), uri, extras);
        fragmentRef = new SoftReference(fragment);
    }

    public Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : AppContext.getApplication();
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public Fragment getFragment() {
        return fragmentRef == null ? null : (Fragment) fragmentRef.get();
    }

    public Bundle getResultExtras() {
        return resultExtras;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean hasRequestCode() {
        return requestCodeSet;
    }

    public boolean hasAnim() {
        return animSet;
    }

    public void setAnim(int enterAnim, int exitAnim) {
        animSet = true;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    /**
     * Null values are skipped, which leaves any existing entry under that key untouched.
     */
    public UriRequest withBundle(String key, Bundle value) {
        if (value != null)
            extras.putBundle(key, value);

        return this;
    }

    public UriRequest withString(String key, String value) {
        if (value != null)
            extras.putString(key, value);

        return this;
    }

    /**
     * putAll overwrites existing keys with the incoming values, including the stored web URL
     * entry.
     */
    public UriRequest withExtras(Bundle newExtras) {
        if (newExtras != null) {
            extras.putAll(newExtras);
        }
        return this;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setRequestCode(int requestCode) {
        requestCodeSet = true;
        this.requestCode = requestCode;
    }

    public void setUri(Uri uri) {
        // Null or empty uris are rejected with an info log, and the current uri is kept.
        if (uri == null || Uri.EMPTY.equals(uri))
            Logger.logInfo("UriRequest.setUri不应该传入空值");
        else
            this.uri = uri;
    }



    @Override
    public String toString() {
        // Prints only the uri, not the extras; RealRouter includes this text in its 404 message.
        return uri.toString();
    }


}
