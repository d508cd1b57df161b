/*
 * Runs a wrapped API request work in two steps. Step 0 obtains encryption cipher data, and step 1
 * sends the wrapped request through an EncryptionApiRequestProxyWork that carries that cipher.
 * Cipher data is cached in a static helper for five minutes, shared by every instance and by
 * getOrNewValidCipherData, so step 0 becomes a DummyWork while the cache is fresh.
 * onDoneRequestWork for step 0 fills mEncryptionCipherData, which onPrepareRequestWork for step 1
 * reads. Result and exception reporting go through the proxy when it was created, and to the
 * wrapped work otherwise.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

/**
 * Runs the wrapped {@link AbstractApiRequestWork} encrypted, after getting the
 * encryption cipher data through {@link EncryptionGetInfoWork}.
 * To access the wrapped work itself, call {@link #getOriginalWork()}.
 *
 * @param <Result> The generated result type.
 */
public class SecureApiRequestWork<Result> extends AbstractSequentialWork<Result> {

    /**
     * Static, so one cached cipher is shared by all instances regardless of their WorkEnvironment.
     * It is null until the first successful fetch and again after clearCipherData.
     */
    private static ReusingCipherHelper mReusingCipherHelper;

    private EncryptionCipherData mEncryptionCipherData;
    private AbstractApiRequestWork mApiRequestWork;
    private EncryptionApiRequestProxyWork mProxyWork = null;

    public SecureApiRequestWork(WorkEnvironment workEnvironment, AbstractApiRequestWork abstractApiRequestWork) {
        super(workEnvironment);
        mApiRequestWork = abstractApiRequestWork;
    }

    /**
     * Returns the cached cipher while it is under five minutes old. Otherwise it runs an
     * EncryptionGetInfoWork synchronously on the calling thread and rethrows that work's
     * exception. Only on success does it replace the cache with the new cipher and a fresh
     * timestamp.
     */
    public static EncryptionCipherData getOrNewValidCipherData(WorkEnvironment workEnvironment) throws Exception {
        if (mReusingCipherHelper != null && mReusingCipherHelper.isValidNow()) {
            return mReusingCipherHelper.getEncryptionCipherData();
        }

        EncryptionGetInfoWork work = new EncryptionGetInfoWork(workEnvironment);
        work.doWork();

        if (work.isWithException()) {
            work.getException().printStackTrace();
            throw work.getException();
        }

        EncryptionCipherData encryptionCipherData = work.getCipherData();
        mReusingCipherHelper = new ReusingCipherHelper(encryptionCipherData);

        return encryptionCipherData;
    }

    /**
     * Drops the cached cipher, so the next step 0 or getOrNewValidCipherData call fetches a new
     * one.
     */
    public static void clearCipherData() {
        mReusingCipherHelper = null;
    }

    /**
     * Access the work other than {@link SecureApiRequestWork}.
     *
     * @return mApiRequestWork    Original work of {@link SecureApiRequestWork}
     */
    public AbstractApiRequestWork getOriginalWork() {
        return mApiRequestWork;
    }



    @Override
    protected AbstractWork onPrepareRequestWork(int index, AbstractWork beforeWork) {

        WorkEnvironment workEnvironment = getWorkEnvironment();
        AbstractWork workNext = null;

        // Index 0 chooses how the cipher is obtained and index 1 builds the real request; any
        // other index yields null.
        switch (index) {
            case 0:
                // pre work - get cipher data
                if (mReusingCipherHelper != null ? mReusingCipherHelper.isValidNow() : false) {
                    workNext = new DummyWork(workEnvironment);
                } else {
                    workNext = new EncryptionGetInfoWork(workEnvironment);
                }
                break;
            // mEncryptionCipherData is set only in onDoneRequestWork for index 0; a DummyWork runs
            // here when it is still null.
            case 1:
                // the REAL ONE
                if (mEncryptionCipherData == null) {
                    workNext = new DummyWork(workEnvironment);
                } else {

                    // The proxy is kept so that onSetResult and onSetException can report through
                    // it. Its onPrepareRequestCall puts the cipher into the request and hands the
                    // call to the wrapped work.
                    mProxyWork = new EncryptionApiRequestProxyWork(workEnvironment, mApiRequestWork, mEncryptionCipherData);
                    workNext = mProxyWork;
                }
                break;
        }
        return workNext;
    }

    @Override
    protected boolean onDoneRequestWork(int index, AbstractWork finishedWork) {
        switch (index) {
            case 0:
                // Any other work at index 0 is the DummyWork chosen because the cache was valid at
                // prepare time, so the cached cipher is taken instead.
                if (finishedWork instanceof EncryptionGetInfoWork) {
                    final EncryptionGetInfoWork encryptionGetInfoWork = (EncryptionGetInfoWork)finishedWork;
                    mEncryptionCipherData = encryptionGetInfoWork.getCipherData();

                    if (encryptionGetInfoWork.isWithException()) {
                        setException(encryptionGetInfoWork.getException());
                        return false;
                    }
                    // Only a successful fetch refreshes the shared cache and its timestamp.
                    mReusingCipherHelper = new ReusingCipherHelper(mEncryptionCipherData);
                } else {
                    mEncryptionCipherData = mReusingCipherHelper.getEncryptionCipherData();
                }
                break;
            case 1:
                // Success is copied before the exception is checked, because setException forces
                // success back to false when the step failed.
                setSuccess(finishedWork.isSuccess());
                if (finishedWork.isWithException()) {
                    setException(finishedWork.getException());
                }
                break;
            default:
                return super.onDoneRequestWork(index, finishedWork);
        }
        return true;
    }

    @Override
    protected int getWorkCount() {
        return 2;
    }


    @Override
    protected void onSetResult(WorkStatusHandler<Result> handler) {
        // mProxyWork is non-null only if step 1 was prepared with cipher data; otherwise the
        // wrapped work reports directly to the handler.
        if (mProxyWork != null) {
            mProxyWork.onSetResult(handler);
        } else {
            mApiRequestWork.onSetResult(handler);
        }
    }

    @Override
    protected void onSetException(WorkStatusHandler<Result> handler) {
        if (mProxyWork != null) {
            mProxyWork.onSetException(handler);
        } else {
            mApiRequestWork.onSetException(handler);
        }
    }

    /**
     * Keeps the cipher data together with the time it was got, so it can be reused for a while.
     */
    private static class ReusingCipherHelper {
        private EncryptionCipherData mEncryptionCipherData;
        /**
         * Whole seconds since the epoch, truncated by integer division.
         */
        private long mGotTimeInSecond;

        public ReusingCipherHelper(EncryptionCipherData encryptionCipherData) {
            mEncryptionCipherData = encryptionCipherData;
            mGotTimeInSecond = (System.currentTimeMillis() / 1000L);
        }

        public EncryptionCipherData getEncryptionCipherData() {
            return mEncryptionCipherData;
        }

        public boolean isValidNow() {

            long longCipherUsingTimeLimit = 5 * 60; // 5 minutes

            // Valid while fewer than 300 seconds have passed since creation. For example, a cipher
            // got at second 1000 is valid at 1299 and expired at 1300.
            return System.currentTimeMillis() / 1000L - mGotTimeInSecond < longCipherUsingTimeLimit;
        }
    }

}
