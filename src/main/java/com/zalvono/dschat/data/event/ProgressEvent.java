/*
 * Reports transfer progress for single uploads, downloads and multi-file uploads. Single-file
 * events fill read and total. upload_multi events instead fill currentFile, numOfFiles,
 * currentRead and currentTotal and leave read and total at 0, so consumers must pick fields by
 * action().
 */
package com.zalvono.dschat.data.event;

public class ProgressEvent {

    public static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_UPLOAD_MULTI = "upload_multi";
    public static final String ACTION_DOWNLOAD = "download";

    public String action() { return action; }
    public String filename() { return filename; }
    public long read() { return read; }
    public long total() { return total; }
    public int currentFile() { return currentFile; }
    public int numOfFiles() { return numOfFiles; }
    public long currentRead() { return currentRead; }
    public long currentTotal() { return currentTotal; }

    private String action;
    private String filename;
    private long read;
    private long total;
    private int currentFile;
    private int numOfFiles;
    private long currentRead;
    private long currentTotal;

    /**
     * Shared by upload and download, which differ only in the action string; the multi-file fields
     * stay 0. For example, download("a.jpg", 512, 2048) gives read 512 and total 2048.
     */
    private ProgressEvent(String action, String filename, long read, long total) {
        this.action = action;
        this.filename = filename;
        this.read = read;
        this.total = total;
    }

    /**
     * Used only by uploadMulti; stores the file position and byte counts exactly as given, and
     * read and total stay 0.
     */
    private ProgressEvent(String action, String filename, int currentFile, int numOfFiles, long currentRead, long currentTotal) {
        this.action = action;
        this.filename = filename;
        this.currentFile = currentFile;
        this.numOfFiles = numOfFiles;
        this.currentRead = currentRead;
        this.currentTotal = currentTotal;
    }

    public static ProgressEvent upload(String filename, long read, long total) {
        return new ProgressEvent(ACTION_UPLOAD, filename, read, total);
    }

    public static ProgressEvent uploadMulti(String filename, int currentFile, int numOfFiles, long currentRead, long currentTotal) {
        return new ProgressEvent(ACTION_UPLOAD_MULTI, filename, currentFile, numOfFiles, currentRead, currentTotal);
    }

    public static ProgressEvent download(String filename, long read, long total) {
        return new ProgressEvent(ACTION_DOWNLOAD, filename, read, total);
    }
}
