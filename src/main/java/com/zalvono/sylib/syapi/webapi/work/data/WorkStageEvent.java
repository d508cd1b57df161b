/*
 * Builds stage events through static factories. Each factory fixes the WorkStageType and fills at
 * most one payload: an exception for Error, or a number for GetContentLength and Progress. Readers
 * check getWorkStageType first, then read the getter that matches it.
 */
package com.zalvono.sylib.syapi.webapi.work.data;

import java.util.UUID;

/**
 * One stage of a work. The factories take the work's ID (and a Child event the index and event of
 * the child work of a sequential work) as their callers give them; no reader needs them.
 */
public class WorkStageEvent<Result> {
    /**
     * Set only by the private constructor, so only the factories decide the type.
     */
    private final WorkStageType mType;
    private Exception mException;
    /**
     * Shared by content length and progress: mType tells which one it holds, and it stays 0 for
     * every other type.
     */
    private long mValue;

    private WorkStageEvent(WorkStageType type) {
        mType = type;
    }

    public static <R> WorkStageEvent<R> generateInstanceForBeforeDoing(UUID workId) {
        return new WorkStageEvent<>(WorkStageType.BeforeDoing);
    }

    public static <R> WorkStageEvent<R> generateInstanceForInDoing(UUID workId) {
        return new WorkStageEvent<>(WorkStageType.InDoing);
    }

    public static <R> WorkStageEvent<R> generateInstanceForAfterDoing(UUID workId) {
        return new WorkStageEvent<>(WorkStageType.AfterDoing);
    }

    public static <R> WorkStageEvent<R> generateInstanceForResult(UUID workId, R result) {
        return new WorkStageEvent<>(WorkStageType.Result);
    }

    /**
     * getException gives null for every other type, because mException is set only here.
     */
    public static <R> WorkStageEvent<R> generateInstanceForError(UUID workId, Exception exception) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.Error);
        event.mException = exception;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForContentLength(UUID workId, long contentLength) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.GetContentLength);
        event.mValue = contentLength;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForProgress(UUID workId, long progress) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.Progress);
        event.mValue = progress;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForChild(int index, UUID workId, WorkStageEvent childEvent) {
        return new WorkStageEvent<>(WorkStageType.Child);
    }

    public WorkStageType getWorkStageType() {
        return mType;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * Neither getter checks the type, so on a Progress event of 2048 bytes getContentLength also
     * returns 2048.
     */
    public long getContentLength() {
        return mValue;
    }

    public long getProgress() {
        return mValue;
    }
}
