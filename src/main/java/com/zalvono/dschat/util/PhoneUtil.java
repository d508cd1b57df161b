/*
 * Uses libphonenumber's shared PhoneNumberUtil to check a number against a calling code, to find
 * numbers in text, and to choose a region code from the mobile network, falling back to the device
 * locale.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zalvono.dschat.App;

import java.util.Locale;

public class PhoneUtil {
    private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public static boolean isValidPhoneNumber(String countryNumber, String phoneNum) {
        // countryNumber must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException to the caller.
        String isoCode = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryNumber));
        Phonenumber.PhoneNumber pn = null;
        try {
            pn = phoneNumberUtil.parse(phoneNum, isoCode);
        } catch (NumberParseException ignored) {
        }
        // A parse failure leaves pn null, so the result is false rather than an exception.
        return (pn != null) && phoneNumberUtil.isValidNumberForRegion(pn, isoCode);
    }

    public static String getRegionCode() {
        TelephonyManager telephonyManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String regionCode;
        // A network country such as "tw" becomes "TW"; with no network value the locale country is
        // used, which can be empty.
        if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
            regionCode = telephonyManager.getNetworkCountryIso().toUpperCase();
        } else {
            regionCode = Locale.getDefault().getCountry().toUpperCase();
        }

        return regionCode;
    }

    public static Iterable<PhoneNumberMatch> findNumbers(SpannableStringBuilder text, String defaultRegion) {
        // defaultRegion is used to read numbers written without a leading international prefix.
        return phoneNumberUtil.findNumbers(text, defaultRegion);
    }
}
