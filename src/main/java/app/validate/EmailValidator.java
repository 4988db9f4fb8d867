package app.validate;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tells whether a typed account is no email address.
 */
public final class EmailValidator {
    private EmailValidator() {
    }

    public static boolean isInvalid(String email) {
        return TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
