package com.zalvono.dschat.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.model.Url;

import org.greenrobot.eventbus.EventBus;

public class UrlUtil {
    public static String getDomainFromUrl(String url) {
        String urlString = url;
        if (url.toLowerCase().startsWith("http://")) {
            urlString = urlString.substring(7);
        }
        else if (url.toLowerCase().startsWith("https://")) {
            urlString = urlString.substring(8);
        }

        int index = urlString.indexOf("/");
        if (index > 0) {
            urlString = urlString.substring(0, index);
        }
        return urlString;
    }

    /**
     * A link to a post of a channel this account knows jumps to it in the app; any other link
     * opens in a viewer app.
     */
    public static void viewUrlOrJumpChannel(Context context, Url url, DatabaseHelper databaseHelper) {
        if (jumpChannel(url.url(), databaseHelper)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.url()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UrlUtil", "no activity for " + url.url());
        }
    }

    /**
     * A channel link carries channel_id and post_id (and thread_id for a comment) in its query,
     * e.g. "https://host/?channel_id=3&post_id=1500". When the channel is in the local database a
     * jump_channel PostEvent is posted and true returned.
     */
    public static boolean jumpChannel(String link, DatabaseHelper databaseHelper) {
        try {
            Uri uri = Uri.parse(link);
            int channelId = Integer.parseInt(uri.getQueryParameter("channel_id"));
            long postId = Long.parseLong(uri.getQueryParameter("post_id"));
            String threadId = uri.getQueryParameter("thread_id");
            if (databaseHelper.queryChannel(channelId).toBlocking().first() == null) {
                return false;
            }
            EventBus.getDefault().post(PostEvent.jumpChannel(channelId, postId, threadId == null ? 0 : Long.parseLong(threadId)));
            return true;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return false;
        }
    }
}
