package com.zalvono.sylib.util;

import java.io.File;

/**
 * Finds a name not yet used in a directory: "a.txt", then "a (1).txt", "a (2).txt", ...
 */
public class UniqueFileNameGenerator {
    private final File mDir;
    private final String mFileName;

    public UniqueFileNameGenerator(File dir, String fileName) {
        mDir = dir;
        mFileName = fileName;
    }

    public File determineUniqueFile() {
        File file = new File(mDir, mFileName);
        int dot = mFileName.lastIndexOf('.');
        String base = dot > 0 ? mFileName.substring(0, dot) : mFileName;
        String extension = dot > 0 ? mFileName.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(mDir, base + " (" + i + ")" + extension);
        }
        return file;
    }
}
