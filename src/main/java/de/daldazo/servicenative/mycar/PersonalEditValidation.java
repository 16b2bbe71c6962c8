package de.daldazo.servicenative.mycar;

import android.util.Patterns;
import android.widget.TextView;

import butterknife.Bind;

import de.daldazo.servicenative.R;

import java.util.regex.Pattern;

/**
 * The profile's field checks. Each sets its field's error when the text is not empty and not
 * valid, and clears it otherwise; PersonalEditActivity leaves a field with an error out of the
 * saved profile.
 */
public class PersonalEditValidation {

    /** Letters and digits, with inner spaces or hyphens: 3 to 10 characters. */
    private static final Pattern ZIP = Pattern.compile("[0-9A-Za-z][0-9A-Za-z -]{1,8}[0-9A-Za-z]");
    private static final int MIN_PHONE_DIGITS = 6;

    @Bind(R.id.email)
    TextView mEmailText;
    @Bind(R.id.zip)
    TextView mZipText;
    @Bind(R.id.mobile)
    TextView mMobileText;
    @Bind(R.id.phone)
    TextView mPhoneText;

    public void checkEmail() {
        check(mEmailText, Patterns.EMAIL_ADDRESS.matcher(mEmailText.getText()).matches(), R.string.profile_validation_email);
    }

    public void checkZip() {
        check(mZipText, ZIP.matcher(mZipText.getText()).matches(), R.string.profile_validation_zip);
    }

    public void checkMobile() {
        check(mMobileText, isPhoneNumber(mMobileText.getText()), R.string.profile_validation_mobile);
    }

    public void checkPhone() {
        check(mPhoneText, isPhoneNumber(mPhoneText.getText()), R.string.profile_validation_phone);
    }

    private static boolean isPhoneNumber(CharSequence text) {
        return Patterns.PHONE.matcher(text).matches() && text.toString().replaceAll("[^0-9]", "").length() >= MIN_PHONE_DIGITS;
    }

    private static void check(TextView field, boolean valid, int error) {
        boolean empty = field.getText().toString().trim().isEmpty();
        field.setError(empty || valid ? null : field.getContext().getString(error));
    }
}
