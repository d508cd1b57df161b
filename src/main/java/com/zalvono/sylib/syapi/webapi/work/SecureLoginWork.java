/*
 * Logs in with encryption in two steps. Step 0 always fetches fresh cipher data with
 * EncryptionGetInfoWork and does not use the cache kept by SecureApiRequestWork. Step 1 runs a
 * LoginWork with that cipher. onDoneRequestWork for step 0 fills mEncryptionCipherData, which
 * onPrepareRequestWork for step 1 reads. When it is null, a DummyWork runs instead and the login
 * counts as unsuccessful.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.data.LoginData;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class SecureLoginWork<Result> extends AbstractSequentialWork<Result> {


    private LoginData mLoginData;
    private EncryptionCipherData mEncryptionCipherData;
    private String mPackageName;

    public SecureLoginWork(WorkEnvironment workEnvironment, String packageName, LoginData loginData) {
        super(workEnvironment);
        mPackageName = packageName;
        mLoginData = loginData;
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int index, AbstractWork beforeWork) {
        WorkEnvironment workEnvironment = getWorkEnvironment();
        AbstractWork workNext = null;
        switch (index) {
            case 0:
                // pre work - get cipher data
                workNext = new EncryptionGetInfoWork(workEnvironment);
                break;
            case 1:
                // the REAL ONE
                if (mEncryptionCipherData != null) {
                    workNext = new LoginWork(workEnvironment,mPackageName,mEncryptionCipherData, mLoginData);
                } else{
                    workNext = new DummyWork(workEnvironment);
                }
                break;
        }
        return workNext;
    }

    @Override
    protected boolean onDoneRequestWork(int index, AbstractWork finishedWork) {
        switch (index) {
            case 0:
                // The cast holds because index 0 is always prepared as an EncryptionGetInfoWork.
                final EncryptionGetInfoWork encryptionGetInfoWork = (EncryptionGetInfoWork) finishedWork;
                mEncryptionCipherData = encryptionGetInfoWork.getCipherData();
                if (encryptionGetInfoWork.isWithException()) {
                    setException(encryptionGetInfoWork.getException());
                    return false;
                }

                break;
            case 1:
                // A DummyWork at this index means no cipher data was available, so the login is
                // marked unsuccessful.
                if (!(finishedWork instanceof LoginWork)) {
                    setSuccess(false);
                    break;
                }
                final LoginWork loginWork = (LoginWork) finishedWork;
                // Success is copied first, because setException forces it back to false when the
                // login threw.
                setSuccess(loginWork.isSuccess());
                if (loginWork.isWithException()) {
                    setException(loginWork.getException());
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
}
