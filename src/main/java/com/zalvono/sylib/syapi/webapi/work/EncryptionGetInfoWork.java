/*
 * Fetches encryption info from the API without requiring a login, and keeps the result as cipher
 * data. The request is an ApiEncrypt call set up as get-info. The handled response's data is
 * wrapped in an EncryptionCipherData, which callers read through getCipherData.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiEncrypt;
import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class EncryptionGetInfoWork<Result> extends AbstractApiRequestWork<Result, EncryptionGetInfoResponseVo> {
    private EncryptionCipherData mEncryptionCipherData;

    public EncryptionGetInfoWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected boolean dependsOnLogin() {
        return false;
    }

    @Override
    protected ApiRequestCall<EncryptionGetInfoResponseVo> onPrepareRequestCall() {
        return new ApiEncrypt().setAsGetInfo();
    }

    @Override
    protected void onHandleResponse(EncryptionGetInfoResponseVo data) {
        mEncryptionCipherData = new EncryptionCipherData(data.getData());
    }

    /**
     * Returns null until onHandleResponse has run, because the field is only assigned when a
     * response is handled.
     */
    public EncryptionCipherData getCipherData(){
        return mEncryptionCipherData;
    }
}
