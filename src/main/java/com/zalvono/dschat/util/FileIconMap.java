/*
 * Picks an icon drawable for a file from its extension or name. Extensions in the codes list get
 * the code icon; otherwise FileInfoHelper decides, and the default icon is used when no helper
 * instance exists.
 */
package com.zalvono.dschat.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvono.dschat.R;
import com.zalvono.sylib.ui3.util.FileInfoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileIconMap {

    /**
     * Checked with List.contains, so matching is exact and case-sensitive: "java" matches but
     * "JAVA" does not.
     */
    static final List<String> codes = new ArrayList<>(Arrays.asList(
            "css",
            "xml",
            "v",
            "java",
            "c",
            "vbs",
            "vhd",
            "yaml",
            "xq",
            "wlk",
            "vm",
            "vala",
            "ts",
            "twig",
            "tsx",
            "toml",
            "textfile",
            "tex",
            "txt",
            "tcl",
            "swift",
            "svg",
            "styl",
            "sql",
            "sqlserver",
            "ruby",
            "cpp",
            "cs",
            "go",
            "js",
            "json",
            "kt",
            "mysql",
            "m",
            "php",
            "py",
            "jsp",
            "jsx"));

    public static int getResIdByExt(String extension) {
        FileInfoHelper fileInfo = FileInfoHelper.getInstance();
        // A null or empty extension skips the list and goes to the helper.
        if (!TextUtils.isEmpty(extension) && codes.contains(extension)) {
            return R.drawable.icon_code;
        } else if (fileInfo != null) {
            return fileInfo.getIconResIdByExtension(extension);
        }
        return R.drawable.icon_default;
    }

    public static int getResIdByName(@Nullable String fileName) {
        FileInfoHelper fileInfo = FileInfoHelper.getInstance();
        // The extension from FileUtil.getFileExtension is checked against the same list; a null or
        // empty name goes straight to the helper.
        if (!TextUtils.isEmpty(fileName) && codes.contains(FileUtil.getFileExtension(fileName))) {
            return R.drawable.icon_code;
        } else if (fileInfo != null) {
            return fileInfo.getIconResIdByFileName(fileName);
        }
        return R.drawable.icon_default;
    }

}
