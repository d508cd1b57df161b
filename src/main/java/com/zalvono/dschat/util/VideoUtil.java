/*
 * Decides how a video post is opened. ExistInDownloadCache checks whether the "XL" cached file of
 * a post can be opened. openStreaming hands the post's streaming URL to an external player or
 * falls back to a MIME type picker. The two handle methods either go straight to a
 * DownloadFragment or first show a warning dialog whose checkbox can turn that warning off for
 * good; they run the same steps with their own preference flag and message.
 */
package com.zalvono.dschat.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.fragment.DownloadFragment;

import java.io.IOException;
import java.io.InputStream;

public class VideoUtil {

    public static boolean ExistInDownloadCache(long postId, AccountManager accountManager) {
        // toBlocking holds the calling thread until the query emits or completes, and
        // firstOrDefault(null) yields null when it completes empty, so on the main thread this
        // stalls the UI for the whole query.
        InputStream inputStream =
                accountManager.queryFileFromCache(postId, "XL")
                        .toBlocking().firstOrDefault(null);
        if (inputStream == null) {
            return false;
        }
        try {
            // Only existence matters, so the stream is closed at once; a failure to close still
            // counts as found.
            inputStream.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    public static void openStreaming(Context context, AccountManager accountManager, Long postId, String fileName) {
        boolean handled = false;
        Uri uri = Uri.parse(accountManager.getStreamingUrlOfPostId(postId));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String extension = FileUtil.getFileExtension(fileName);
        // MimeTypeMap takes the extension without a dot and returns null for unknown ones; e.g.
        // "mp4" gives "video/mp4", and only then is the intent typed.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type != null) {
            // setDataAndType keeps the URI; setType alone would clear it.
            intent.setDataAndType(uri, type);

            // An external app is launched only when the type is known and at least one
            // default-category activity accepts this URI and type; otherwise the user gets the
            // MIME type dialog for the same URI, so startActivity never runs without a match.
            if (!context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                handled = true;
            }
        }

        if (handled) {
            context.startActivity(intent);
        } else {
            FileUtil.showMimeTypeDialog(context, uri);
        }
    }

    public static void handleIllegalCertificateStreaming(
            Activity activity, FragmentManager fm, long postId, String fileName, int channelId, final PreferencesHelper preferencesHelper) {
        // The flag becomes true once the user leaves the checkbox ticked on either button, after
        // which the warning is skipped and the download opens directly.
        if (preferencesHelper.getStreamingIllegalCertificate()) {
            DownloadFragment.newInstance(channelId, postId, fileName)
                    .show(fm, DownloadFragment.class.getSimpleName());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View checkboxView = inflater.inflate(R.layout.item_checkbox, null);
            final CheckBox dontShowAgainCheckBox = (CheckBox) checkboxView.findViewById(R.id.skip);

            String descriptionString = activity.getResources().getString(
                    R.string.download_video_for_untrusted_server);
            String btString = activity.getResources().getString(
                    R.string.str_ok);
            String checkboxString = activity.getResources().getString(
                    R.string.no_show_again);

            // The message has two placeholders, filled with the OK button label and the checkbox
            // label, so the text names the controls exactly as they appear in the current
            // language.
            descriptionString = descriptionString.replace(
                    "[_SUBST_1_]", btString);
            descriptionString = descriptionString.replace(
                    "[_SUBST_2_]", checkboxString);
            builder.setMessage(descriptionString)
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checkbox is read when a button is pressed, not when it is
                            // toggled; both buttons store it, but only OK opens the download.
                            if (dontShowAgainCheckBox.isChecked()) {
                                preferencesHelper.setStreamingIllegalCertificate(true);
                            }
                            DownloadFragment.newInstance(channelId, postId, fileName)
                                    .show(fm, DownloadFragment.class.getSimpleName());
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel can silence future warnings without downloading; dismissing with back
                    // or an outside tap calls neither listener, so the checkbox is not saved then.
                    if (dontShowAgainCheckBox.isChecked()) {
                        preferencesHelper.setStreamingIllegalCertificate(true);
                    }
                    dialog.dismiss();
                }
            }).setView(checkboxView)
                    .show();
        }
    }

    public static void handleEncryptedStreaming(Activity activity, FragmentManager fm, long postId, String fileName,
                                                int channelId, final PreferencesHelper preferencesHelper) {
        // Same flow as the certificate case but keyed on a separate preference, so agreeing to one
        // warning does not silence the other.
        if (preferencesHelper.getStreamingEncryptedMessage()) {
            DownloadFragment.newInstance(channelId, postId, fileName)
                    .show(fm, DownloadFragment.class.getSimpleName());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View checkboxView = inflater.inflate(R.layout.item_checkbox, null);
            final CheckBox dontShowAgainCheckBox = (CheckBox) checkboxView.findViewById(R.id.skip);
            String descriptionString = activity.getResources().getString(
                    R.string.download_video_for_enc_channel);
            String btString = activity.getResources().getString(
                    R.string.str_ok);
            String checkboxString = activity.getResources().getString(
                    R.string.no_show_again);

            descriptionString = descriptionString.replace(
                    "[_SUBST_1_]", btString);
            descriptionString = descriptionString.replace(
                    "[_SUBST_2_]", checkboxString);
            builder.setMessage(descriptionString)
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dontShowAgainCheckBox.isChecked()) {
                                preferencesHelper.setStreamingEncryptedMessage(true);
                            }
                            DownloadFragment.newInstance(channelId, postId, fileName)
                                    .show(fm, DownloadFragment.class.getSimpleName());
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dontShowAgainCheckBox.isChecked()) {
                        preferencesHelper.setStreamingEncryptedMessage(true);
                    }
                    dialog.dismiss();
                }
            }).setView(checkboxView)
                    .show();
        }
    }
}
