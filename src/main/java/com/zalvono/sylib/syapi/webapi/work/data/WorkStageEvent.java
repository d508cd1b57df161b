package com.zalvono.sylib.syapi.webapi.work.data;

import java.util.UUID;

/**
 * One stage of a work, identified by the work's ID. A Child event wraps the event of the child
 * work at an index of a sequential work.
 */
public class WorkStageEvent<Result> {
    private final WorkStageType mType;
    private final UUID mWorkId;
    private Result mResult;
    private Exception mException;
    private long mValue;
    private int mChildIndex;
    private WorkStageEvent mChildEvent;

    private WorkStageEvent(WorkStageType type, UUID workId) {
        mType = type;
        mWorkId = workId;
    }

    public static <R> WorkStageEvent<R> generateInstanceForBeforeDoing(UUID workId) {
        return new WorkStageEvent<>(WorkStageType.BeforeDoing, workId);
    }

    public static <R> WorkStageEvent<R> generateInstanceForInDoing(UUID workId) {
        return new WorkStageEvent<>(WorkStageType.InDoing, workId);
    }

    public static <R> WorkStageEvent<R> generateInstanceForAfterDoing(UUID workId) {
        return new WorkStageEvent<>(WorkStageType.AfterDoing, workId);
    }

    public static <R> WorkStageEvent<R> generateInstanceForResult(UUID workId, R result) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.Result, workId);
        event.mResult = result;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForError(UUID workId, Exception exception) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.Error, workId);
        event.mException = exception;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForContentLength(UUID workId, long contentLength) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.GetContentLength, workId);
        event.mValue = contentLength;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForProgress(UUID workId, long progress) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.Progress, workId);
        event.mValue = progress;
        return event;
    }

    public static <R> WorkStageEvent<R> generateInstanceForChild(int index, UUID workId, WorkStageEvent childEvent) {
        WorkStageEvent<R> event = new WorkStageEvent<>(WorkStageType.Child, workId);
        event.mChildIndex = index;
        event.mChildEvent = childEvent;
        return event;
    }

    public WorkStageType getWorkStageType() {
        return mType;
    }

    public UUID getWorkId() {
        return mWorkId;
    }

    public Result getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public long getContentLength() {
        return mValue;
    }

    public long getProgress() {
        return mValue;
    }

    public int getChildIndex() {
        return mChildIndex;
    }

    public WorkStageEvent getChildEvent() {
        return mChildEvent;
    }
}
