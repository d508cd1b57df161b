/*
 * Concrete notification flow that talks to the personal-notification web API for one package. It
 * turns the mobile channel on or off and asks whether this device is paired. It also supplies the
 * token-fetch and pair request objects that the parent flow sends. Every web call goes through
 * doWebApiRequest, and the public methods declare SnsException.
 */
package com.zalvono.sylib.syapi.sns;

import android.content.Context;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationMobile;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationSetting;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationToken;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationMobileStatVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

public abstract class SnsFlowHelper extends AbstractSnsFlowHelper {
    public SnsFlowHelper(String mPackage, Context context) {
        super(mPackage, context);
    }

    /**
     * Read-modify-write: the current settings are fetched and copied first, so the set request
     * carries the existing email and desktop values along with the new mobile flag. The flag is
     * passed both inside the settings and as its own argument.
     */
    public void requestToEnablePersonalNotificationForMobile(boolean enableMobileNotification) throws SnsException {
        PersonalNotificationSettingsVo vo = doWebApiRequest(new ApiPersonalNotificationSetting().setAsGet(this.mPackage));
        PersonalNotificationSettings settings = new PersonalNotificationSettings(vo);
        settings.setMobileEnabled(enableMobileNotification);
        doWebApiRequest(new ApiPersonalNotificationSetting().setAsSetMobileEnable(this.mPackage, settings,
                enableMobileNotification));
    }

    @Override
    public boolean requestQueryPairStat() throws SnsException {
        makeSureTargetId();

        PersonalNotificationMobileStatVo statResult = doWebApiRequest(
                new ApiPersonalNotificationMobile().setAsStat(generateSnsPairInstance()));
        // A null response counts as not paired rather than failing.
        return ((statResult != null) && statResult.isPaired());
    }

    @Override
    protected ApiRequestCall<PersonalNotificationTokenGetResponseVo> generateTokenGetRequest() {
        return new ApiPersonalNotificationToken().setAsGet();
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> generateMobilePairRequest(long deviceInfoId) throws SnsException {
        // Runs the parent's check first. The pair request then combines the package, the given
        // device-info id and this device's description.
        makeSureSnsClient();
        return new ApiPersonalNotificationMobile().setAsPair(new SnsPairInstance(
                mPackage, deviceInfoId), generateSnsPairClient());
    }
}
