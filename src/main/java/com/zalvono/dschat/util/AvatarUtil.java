/*
 * Maps user ids to avatar colors, either as color resource ids or as hex strings.
 */
package com.zalvono.dschat.util;

import com.zalvono.dschat.R;

/**
 * Util for Avatar
 */

public class AvatarUtil {

    public static final String MY_AVATAR_COLOR = "#3D82D1";

    public static final int[] avatarColors = {
            R.color.avatarColor1,
            R.color.avatarColor2,
            R.color.avatarColor3,
            R.color.avatarColor4,
            R.color.avatarColor5,
            R.color.avatarColor6,
            R.color.avatarColor7,
            R.color.avatarColor8,
            R.color.avatarColor9};

    /**
     * Ids 1 to 9 map to avatarColor1 through avatarColor9. Any other id, such as 0 or 12, gets
     * avatarColor9.
     */
    public static int avatarColorId(int userId) {
        final int avatarColorSize = avatarColors.length;
        if (userId >= 1 && userId <= avatarColorSize) {
            return avatarColors[userId - 1];
        } else {
            return avatarColors[avatarColorSize - 1];
        }
    }

    public static String avatarColor(int userId) {
        String colors[] = new String[]{"#FA9c3E", "#A18AE5", "#FA8282",
                "#94BF13", "#4CBF73", "#1DBFBF", "#24BFF2", "#499DF2", MY_AVATAR_COLOR};
        // The array is indexed from zero, so userId 0 gives "#FA9c3E" and 8 gives MY_AVATAR_COLOR.
        // Any id outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        return colors[userId];
    }
}
