/*
 * Checks EditText contents and shows or clears the platform's inline error on the field. Static
 * helpers also read the installed version name and compare the SDK level. The constructor loads
 * error messages into static fields, so every instance shares the messages loaded by the most
 * recent construction.
 */
package com.ebay.flookcore.ui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.ebay.flookcore.R;

public class Validation {

    private static final String EMAIL_REGEX_PATTERN = "^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$";
    private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,20})";

    private static String mErrorEmptyField = "";
    private static String mErrorInvalidPassLenght = "";
    private static String mErrorInvalidDescriptionLenght ="";

    public Validation(Context context) {
        mErrorEmptyField = context.getString(R.string.error_empty_field);
        mErrorInvalidPassLenght =  context.getString(R.string.error_invalid_password_length);

    }

    /**
     * Matches the whole untrimmed text against the platform's Patterns.EMAIL_ADDRESS, so
     * surrounding spaces make it fail.
     */
    public boolean isValidEmail(EditText eMail) {
        String value = eMail.getText().toString();
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * Six or more characters count as valid: the error is cleared and a check icon is shown at the
     * end. Shorter text removes all compound drawables but leaves any existing error unchanged.
     * For example, "abc12" has 5 characters and returns false.
     */
    public boolean isValidPasswordLength(EditText eText) {
        boolean valid = false;
        String value = eText.getText().toString();

        if (value.length() < 6) {
            eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else {
            eText.setError(null);
            eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.validation_check, 0);
            valid = true;
        }

        return valid;
    }

    public boolean isValidLength(EditText eText, int maxLength, String errorMessage) {
        boolean valid = false;
        // Trimming first means surrounding whitespace does not count toward maxLength. The limit
        // itself is allowed: a length equal to maxLength passes.
        String value = eText.getText().toString().trim();

        if (value.length() > maxLength) {
            eText.setError(errorMessage);

        } else {
            eText.setError(null);
            valid = true;
        }

        return valid;
    }

    public boolean isValidMailEditText (EditText eText, String errorMessage) {
        boolean valid = false;
        String value = eText.getText().toString();
        if (!isValidEmail(eText)) {
            eText.setError(errorMessage);

        } else {
            eText.setError(null);
            valid = true;
        }

        return valid;
    }

    /**
     * Returns true when the field is empty or null-text and shows the shared empty-field message
     * on it. Non-empty text clears the error and returns false.
     */
    public boolean isEmptyField(EditText etText) {
        boolean valid = false;

        if (TextUtils.isEmpty(etText.getText())){
            etText.setError(mErrorEmptyField);
            valid = true;
        }else{
            etText.setError(null);
        }
        return valid;
    }

    /**
     * Returns the package's versionName. If the package lookup throws NameNotFoundException, it
     * returns "".
     */
    public static String getAppVersion(Context context) {

        String version = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }

        return version;
    }

    public static boolean isAndroidBuildVersion() {
        // HONEYCOMB is API level 11, so this is true on level 11 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }


    /**
     * Returns true only when every character passes Character.isDigit. Null or blank input returns
     * false. Spaces are checked on the untrimmed string, so " 12" and "-5" return false while "12"
     * returns true.
     */
    public boolean isNumber(String string) {
        if(string == null || string.trim().equals("")) {
            return false;
        } else {
            for(int i = 0; i < string.length(); i++) {
                if(!Character.isDigit(string.charAt(i))) {
                    return false;
                }
            }
            return true;
        }


    }
}
