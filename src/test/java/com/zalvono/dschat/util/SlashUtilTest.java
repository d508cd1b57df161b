/*
 * Checks SlashUtil's slash command parsing. The command word is the text after a leading slash, up
 * to the first space. A bare slash, a slash in mid-text or null gives an empty string. Conference
 * detection accepts jitsimeet, appearin and jumpchat, with or without arguments, and rejects other
 * commands, text without a slash and empty text.
 */
package com.zalvono.dschat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlashUtilTest {
    @Test
    public void parsesTheCommandWord() {
        assertEquals("jitsi", SlashUtil.parseSlashCommandFromMessage("/jitsi now"));
        assertEquals("away", SlashUtil.parseSlashCommandFromMessage("/away"));
        assertEquals("", SlashUtil.parseSlashCommandFromMessage("/"));
        assertEquals("", SlashUtil.parseSlashCommandFromMessage("hello /jitsi"));
        // Null input must give an empty string, not an exception.
        assertEquals("", SlashUtil.parseSlashCommandFromMessage(null));
    }

    @Test
    public void recognisesConferenceCommands() {
        assertTrue(SlashUtil.isConferenceSlashFormat("/jitsimeet"));
        assertTrue(SlashUtil.isConferenceSlashFormat("/appearin room"));
        assertTrue(SlashUtil.isConferenceSlashFormat("/jumpchat"));
        assertFalse(SlashUtil.isConferenceSlashFormat("/away"));
        assertFalse(SlashUtil.isConferenceSlashFormat("jitsi"));
        assertFalse(SlashUtil.isConferenceSlashFormat(""));
    }
}
