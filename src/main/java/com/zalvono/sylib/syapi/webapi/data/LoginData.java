package com.zalvono.sylib.syapi.webapi.data;

/**
 * What a login sends: the account, its password, an optional OTP code with the choice to trust
 * this device, and the id of a trusted device.
 */
public class LoginData {
    private final String mAccount;
    private final String mPassword;
    private final String mOtpCode;
    private final boolean mTrustDevice;
    private final String mDeviceId;

    public LoginData(String account, String password, String otpCode, boolean trustDevice, String deviceId) {
        mAccount = account;
        mPassword = password;
        mOtpCode = otpCode;
        mTrustDevice = trustDevice;
        mDeviceId = deviceId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getOtpCode() {
        return mOtpCode;
    }

    public boolean isTrustDevice() {
        return mTrustDevice;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
