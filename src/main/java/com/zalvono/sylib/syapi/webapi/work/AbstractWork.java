package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.data.WorkStageEvent;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class of all Works.
 *
 * @param <Result>  The result type returned by this Work.
 */
public abstract class AbstractWork<Result> {

    private Exception mException;
    private final UUID mID;
    private boolean mIsSuccess;
    private boolean mIsSuccessForPreValidate;
    /**
     * Set once doPreValidate() has run, so a caller can validate ahead of doWork() without the
     * check running twice. It is never reset, so a second doWork() reuses the first outcome.
     */
    private boolean mIsPreValidateDone = false;
    /**
     * Atomic so that an abort() from another thread is seen by the thread running the work.
     */
    private AtomicBoolean mIsAborted = new AtomicBoolean();
    /**
     * A BehaviorSubject replays the latest stage event to new subscribers, so an observer that
     * subscribes late still gets the current stage.
     */
    private Subject<WorkStageEvent<Result>> mSubjectStageEvent = BehaviorSubject.create();

    private WorkEnvironment mWorkEnvironment;

    /**
     * Constructor.
     *
     * @param workEnvironment   The work should be tight to a {@link WorkEnvironment}.
     */
    public AbstractWork(WorkEnvironment workEnvironment) {
        mWorkEnvironment = workEnvironment;
        mID = UUID.randomUUID();
    }

    /**
     * @return  The {@link WorkEnvironment} tight to this Work.
     */
    protected final WorkEnvironment getWorkEnvironment() {
        return mWorkEnvironment;
    }

    /**
     * @return  The generated identification for this Work.
     */
    final public UUID getID() {
        return mID;
    }

    /**
     * Runs this Work synchronously and reports the outcome to the given handler.
     * <p>Use {@link #doWork()} if no handler is needed.
     *
     * @param handler   The handler receiving the result or the exception, may be null.
     */
    public final void doWork(WorkStatusHandler handler) {
        // Pre-validation runs here only if the caller has not already run it.
        if (!isPreValidateDone()) {
            doPreValidate();
        }

        UUID id = getID();
        // check start for doing
        notifyWorkStageEvent(WorkStageEvent.generateInstanceForBeforeDoing(id));

        // If pre-validation fails, onWork() is skipped, but AfterDoing and a result or error event
        // are still emitted.
        if (isSuccessForPreValidate()) {
            // start doing real logic
            notifyWorkStageEvent(WorkStageEvent.generateInstanceForInDoing(id));
            onWork();
        }

        // done doing
        notifyWorkStageEvent(WorkStageEvent.generateInstanceForAfterDoing(id));


        // done result
        if (!isWithException()) {
            notifyWorkStageEvent(WorkStageEvent.generateInstanceForResult(id, getResult()));
            // A null handler skips only the callbacks. Stage events are still emitted.
            if (handler != null) {
                onSetResult(handler);
            }
        } else {
            notifyWorkStageEvent(WorkStageEvent.generateInstanceForError(id, getException()));
            if (handler != null) {
                onSetException(handler);
            }
        }

    }

    /**
     * Synchronously works. The caller will be blocked until this Work is done.
     */
    public final void doWork() {
        doWork(null);
    }

    /**
     * Executes pre-validate by calling {@link #onPreValidate()} and records its result.
     * <p>{@link #onWork()} is only called by {@link #doWork(WorkStatusHandler)}
     * if the pre-validate succeeded.
     */
    public void doPreValidate() {
        // The outcome is stored before the done flag is set.
        setSuccessForPreValidate(onPreValidate());
        setPreValidateDone();
    }

    private final boolean isPreValidateDone() {
        return mIsPreValidateDone;
    }

    private final void setPreValidateDone() {
        mIsPreValidateDone = true;
    }

    /**
     * @return  Returns <b>true</b> if the pre-condition is success. This value
     *          will be valid after calling {@link AbstractWork#doPreValidate()}.
     */
    private final boolean isSuccessForPreValidate() {
        return mIsSuccessForPreValidate;
    }

    /**
     * Sets the result of pre-validate.
     */
    protected final void setSuccessForPreValidate(boolean isSuccessForPreValidate) {
        mIsSuccessForPreValidate = isSuccessForPreValidate;
    }

    /**
     * @return  Returns <b>true</b> if this Work works success, excluding pre-validate.
     *          <p> Work will be "False" when a exception happens.
     *          Other failure condition can be checked via {@link #getResult()}.
     *          <p> This value will be valid after work, that is in the
     *          callback of {@link #onSetResult(WorkStatusHandler)} or
     *          {@link #onSetException(WorkStatusHandler)}.
     */
    public final boolean isSuccess() {
        return mIsSuccess;
    }

    /**
     * Sets the result of Work running.
     */
    protected final void setSuccess(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    /**
     * @return  Returns <b>true</b> if this Work is aborted by user.
     */
    public final boolean isAborted() {
        return mIsAborted.get();
    }

    /**
     * Aborts this Work.
     */
    public final void abort() {
        // The flag is set before the hook runs, so onAboorted() already sees isAborted() as true.
        mIsAborted.set(true);
        onAboorted();
    }

    /**
     * This method is called by {@link #doWork(WorkStatusHandler)}.
     * <p>In this method, all the data should be set to {@link WorkStatusHandler}.
     *
     * @param handler   The handler recorded in {@link #doWork(WorkStatusHandler)}.
     */
    protected void onSetException(WorkStatusHandler<Result> handler) {
        // By default only the exception is reported. onSetResult() does nothing unless a subclass
        // overrides it.
        handler.setException(getException());
    }

    protected final void notifyWorkStageEvent(WorkStageEvent workStageEvent) {
        mSubjectStageEvent.onNext(workStageEvent);
    }

    /**
     * This method is called by {@link #doWork(WorkStatusHandler)}.
     * <p>In this method, all the data should be set to {@link WorkStatusHandler}.
     *
     * @param handler   The handler recorded in {@link #doWork(WorkStatusHandler)}.
     */
    protected void onSetResult(WorkStatusHandler<Result> handler) {

    }

    /**
     * @return  Returns <b>true</b> if this Work have exception.
     */
    public boolean isWithException() {
        // The exception is the sole error signal. setSuccess(true) does not clear it.
        return mException != null;
    }

    /**
     * @return  The Exception object thrown during Work processing.
     */
    public Exception getException() {
        return mException;
    }

    /**
     * Sets the exception object. Notice that calling this method
     * will also set {@link #isSuccess()} to false.
     *
     * @param exception The Exception object thrown by Work.
     */
    protected void setException(Exception exception) {
        // Passing null clears the error state but still leaves isSuccess() false.
        mException = exception;
        setSuccess(false);
    }

    /**
     * @return  Returns the Observer of {@link WorkStageEvent}.
     */
    public Observer<WorkStageEvent<Result>> getObserverWorkStageEvent() {
        // The same subject is exposed as both Observer and Observable. Anything pushed here
        // reaches subscribers of getObservableWorkStageEvent().
        return mSubjectStageEvent;
    }

    /**
     * @return  Returns the Observable of {@link WorkStageEvent}.
     */
    public Observable<WorkStageEvent<Result>> getObservableWorkStageEvent() {
        return mSubjectStageEvent;
    }

    /**
     * @return  Returns the result of this Work.
     */
    public Result getResult() {
        // Defaults to null, so result events carry null unless a subclass overrides this.
        return null;
    }

    /**
     * This method will be called automatically if {@link #abort()} is triggered.
     */
    protected void onAboorted() {

    }

    /**
     * This method will be called automatically before trigger {@link #onWork()}.
     * See {@link #doWork(WorkStatusHandler)} for details.
     *
     * @return   Returns <b>true</b> if this pre-validate is passed.
     *           Then {@link #onWork()} will be called.
     */
    protected boolean onPreValidate() {
        // Defaults to passing, so onWork() always runs unless a subclass overrides this.
        return true;
    }

    /**
     * Main logic happens here.
     */
    protected abstract void onWork();

}
