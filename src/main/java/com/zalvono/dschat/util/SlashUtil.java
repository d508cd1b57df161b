/*
 * Recognizes chat messages that start with "/" and pulls out the command word after the slash.
 */
package com.zalvono.dschat.util;

import android.text.TextUtils;

public class SlashUtil {
    public static boolean isConferenceSlashFormat(String message) {
        if (isSlashFormat(message)) {
            // Prefix matching, so "/jitsimeeting" counts as a conference command too.
            if (message.startsWith("/appearin") || message.startsWith("/jumpchat") || message.startsWith("/jitsi")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSlashFormat(String message) {
        if (TextUtils.isEmpty(message) || !message.startsWith("/")) {
            return false;
        } else {
            return true;
        }
    }

    public static String parseSlashCommandFromMessage(String message) {
        String slashCommand = "";
        if (isSlashFormat(message)) {
            String array[] = message.split(" ");
            // "/call now" yields "call", while "/" alone or "/ x" yields "" because the first
            // token is only the slash.
            if (array.length != 0 && array[0].length() > 1) {
                slashCommand = array[0].substring(1);
            }
        }
        return slashCommand;
    }
}
