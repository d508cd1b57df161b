/*
 * Link span for phone numbers. A click asks for the CALL_PHONE permission through the Dexter
 * helper. Once it is granted, the dialer opens with the number filled in; if it is denied, an
 * error dialog explains why. The text is drawn in bold blue with no underline.
 */
package com.zalvono.dschat.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.dschat.R;
import com.zalvono.dschat.util.DexterUtil;

public class PhoneNumberSpan extends URLSpan {
    private static final String TAG = PhoneNumberSpan.class.getSimpleName();

    private final String phoneNumber;

    public PhoneNumberSpan(String url) {
        super(url);
        // The URL is used unchanged as the number, e.g. "5551234" later becomes "tel:5551234".
        this.phoneNumber = url;
    }

    public String getNumber() {
        return phoneNumber;
    }

    @Override
    public void onClick(View widget) {
        checkPermissionAndPhoneCall(widget.getContext());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(0xFF0087FF);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    private void checkPermissionAndPhoneCall(final Context context) {
        // A tap made while another Dexter permission request is running is ignored, so no second
        // request starts.
        if (Dexter.isRequestOngoing()) {
            return;
        }
        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // ACTION_DIAL only opens the dialer; the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A device with no dialer only logs the failure; the user sees nothing.
                    Log.e(TAG, "Activity was not found for intent, " + intent.toString());
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_no_phone_call_perm)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // No rationale is shown; the request simply continues to the system prompt.
                token.continuePermissionRequest();
            }
        }, android.Manifest.permission.CALL_PHONE);
    }
}
