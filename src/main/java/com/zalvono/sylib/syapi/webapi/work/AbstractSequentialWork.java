/*
 * Runs a number of child works one after another, letting the subclass build each child from its
 * index and the previous child. Each child's stage events are re-tagged with the child index and
 * this work's id and forwarded to this work's observer. Exceptions of children are gathered and,
 * if there are any, set as one WorkException that also tells whether the run ended early.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException;
import com.zalvono.sylib.syapi.webapi.work.data.WorkStageEvent;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AbstractSequentialWork<Result> extends AbstractWork<Result>{
    /**
     * mDidStopWhenError records whether the loop was left before the last index, either because
     * onDoneRequestWork returned false or because the work was aborted.
     */
    private boolean mShouldStopWhenError = true, mDidStopWhenError = false;
    private List<Exception> mExceptionList = new ArrayList<>();

    public AbstractSequentialWork(WorkEnvironment environment){
        super(environment);
    }

    /**
     * Classes need to implement this method to provide the total amount (counts) of work that
     * should be done in this compound.
     */
    protected abstract int getWorkCount();

    /**
     * Classes need to implement this method to prepare the work that should be done at this
     * moment.
     *
     * @param index The index of the work that should be done at this moment
     * @param lastWork The last work that was done
     */
    protected abstract AbstractWork onPrepareRequestWork(int index, AbstractWork lastWork);

    /**
     * Returning false stops the sequence after this index; the default never does, so only an
     * abort ends the run early.
     */
    protected boolean onDoneRequestWork(int index, AbstractWork doneWork){
        return true;
    }

    protected final void appendException(Exception exception){
        mExceptionList.add(exception);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    protected void onWork() {
        // Reset per run, so a repeated doWork does not report exceptions of an earlier run.
        mExceptionList.clear();
        mDidStopWhenError = false;

        onPrePrepare();
        AbstractWork workBefore = null;

        int index = 0, count = getWorkCount();

        final UUID parrentWorkId = this.getID();

        for(; index < count; ++index){
            AbstractWork work = onPrepareRequestWork(index, workBefore);
            // workBefore follows the returned value even when it is null, so the next call may
            // receive null as the last work.
            workBefore = work;

            if(work != null){
                final Observer observerWorkStageEvent = getObserverWorkStageEvent();
                final int workIndex = index;
                // Appending a never-ending stream means the child's completion is not passed on;
                // only its events and errors reach the parent observer.
                work.getObservableWorkStageEvent()
                        .concatWith(Observable.never())
                        .map(
                                new Function<WorkStageEvent, WorkStageEvent>() {
                                    @Override
                                    public WorkStageEvent apply(@NonNull WorkStageEvent workStageEvent) throws Exception {
                                        return WorkStageEvent.generateInstanceForChild(workIndex, parrentWorkId, workStageEvent);
                                    }
                                }
                        )
                        .subscribe(new Consumer<WorkStageEvent<Result>>() {
                            @Override
                            public void accept(WorkStageEvent<Result> resultWorkStageEvent) throws Exception {
                                observerWorkStageEvent.onNext(resultWorkStageEvent);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                observerWorkStageEvent.onError(throwable);
                            }
                        });

                work.doWork();
            }

            if(workBefore != null && workBefore.isWithException()){
                appendException(workBefore.getException());
            }

            if(!onDoneRequestWork(index, workBefore) || !(!isAborted())){
                mDidStopWhenError = true;
                break;
            }
        }

        // Example: for three children where only the second fails and onDoneRequestWork returns
        // true, the list ends with one exception and the flag stays false.
        if(!mExceptionList.isEmpty()){
            setException(new WorkException(mExceptionList, mDidStopWhenError));
        }
    }

    protected void onPrePrepare(){
    }
}
