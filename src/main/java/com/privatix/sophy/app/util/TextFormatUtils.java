/*
 * Formats text for display: styled spans for titles, a degree reading, and a therapist's name,
 * address and contact details. Contact details come out as plain text or as an HTML fragment for
 * an email body. The HTML builder reuses the name and address builders and runs the website
 * through buildValidURL. Any part whose value is empty is left out.
 */
package com.privatix.sophy.app.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.model.LicenseType;

public class TextFormatUtils {


    /**
     * Applies the font across the whole text; exclusive-exclusive bounds keep text inserted at
     * either edge from taking it on.
     */
    public static SpannableStringBuilder getSpannableTitle(CharSequence text, String fontName) {
        SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(text);
        spannableStringBuilder.setSpan(new STypefaceSpan(AppManager.getContext(), fontName),
                0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Light font and white colour over the whole text.
     */
    public static SpannableStringBuilder getActionModeTitle(CharSequence text) {
        SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(text);
        spannableStringBuilder.setSpan(new STypefaceSpan(AppManager.getContext(), STypeFaceProvider.FONTS.LIGHT),
                0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE),
                0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Example: 45 gives "45°".
     */
    public static SpannableStringBuilder getMeasureAngle(int value) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(String.valueOf(value));
        spannableStringBuilder.append("°");
        return spannableStringBuilder;
    }

    /**
     * Joins first and last name with one space, skipping empty parts. When both are empty the app
     * name string is returned, so the result is never empty.
     */
    public static String getProgramCreatorName(LocalAccount account) {
        StringBuilder programCreator = new StringBuilder();
        String firstName = account.getFirst_name();
        String lastName = account.getLast_name();
        if (!TextUtils.isEmpty(firstName)) {
            programCreator.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (programCreator.length() > 0)
                programCreator.append(" ");
            programCreator.append(lastName);
        }

        if (programCreator.length() == 0) {
            return AppManager.getContext().getString(R.string.app_name);
        }
        return programCreator.toString();
    }

    /**
     * Street, city and country are joined by a comma and a line break. Empty parts are skipped
     * without extra separators, and an account with all three empty gives an empty string.
     * Example: no street, with city and country set, gives "city,\ncountry".
     */
    public static String getClinicAddress(LocalAccount account) {
        StringBuilder clinicAddress = new StringBuilder();
        if (!TextUtils.isEmpty(account.getStreet())) {
            clinicAddress.append(account.getStreet());
        }

        if (!TextUtils.isEmpty(account.getCity())) {
            if (clinicAddress.length() > 0) {
                clinicAddress.append(",\n");
            }
            clinicAddress.append(account.getCity());
        }

        if (!TextUtils.isEmpty(account.getCountry())) {
            if (clinicAddress.length() > 0) {
                clinicAddress.append(",\n");
            }
            clinicAddress.append(account.getCountry());
        }

        return clinicAddress.toString();
    }

    /**
     * Each present part becomes its own paragraph, in the order name, email link, phone, website
     * link, address. The name paragraph is always written, because getProgramCreatorName never
     * returns an empty string.
     */
    public static String getEmailBody(LocalAccount account) {
        StringBuilder emailBody = new StringBuilder();

        String programCreatorName = getProgramCreatorName(account);

        if (!TextUtils.isEmpty(programCreatorName)) {
            emailBody.append("<p>");
            emailBody.append(programCreatorName);
            emailBody.append("</p>");
        }

        String email = account.getEmail();
        if (!TextUtils.isEmpty(email)) {
            emailBody.append("<p><b>");
            emailBody.append("</b>");
            emailBody.append("<a href='mailto:");
            emailBody.append(email);
            emailBody.append("'>");
            emailBody.append(email);
            emailBody.append("</a>");
            emailBody.append("</p>");
        }

        String phone = account.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            emailBody.append("<p><b>");
            emailBody.append("</b>");
            emailBody.append(phone);
            emailBody.append("</p>");
        }

        // buildValidURL returns null for a missing or malformed website, and the isEmpty check
        // below then skips it.
        String website = buildValidURL(account.getWebsite());
        if (!TextUtils.isEmpty(website)) {
            emailBody.append("<p><b>");
            emailBody.append("</b>");
            emailBody.append("<a href='");
            emailBody.append(website);
            emailBody.append("'>");
            emailBody.append(website);
            emailBody.append("</a>");
            emailBody.append("</p>");
        }

        String clinicAddress = getClinicAddress(account);
        if (!TextUtils.isEmpty(clinicAddress)) {
            emailBody.append("<p>");
            emailBody.append(clinicAddress);
            emailBody.append("</p>");
        }


        return emailBody.toString();
    }


    public static String buildValidURL(String website) {
        if (TextUtils.isEmpty(website) || !Patterns.WEB_URL.matcher(website).matches()) {
            return null;
        }


        if (website.startsWith("www") || (!website.startsWith("http://") && !website.startsWith("https://"))) {
            website = "http://" + website;
        }


        return website;
    }

    /**
     * Premium licenses show the clinic name; any other license shows the person's name from
     * getProgramCreatorName.
     */
    public static String getProgramCreator(LocalAccount account) {
        String programCreator;
        if (LicenseType.isPremium(account.getLicense_name())) {
            programCreator = account.getClinic_name();
        } else {
            programCreator = getProgramCreatorName(account);
        }
        return programCreator;
    }
}
