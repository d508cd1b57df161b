package com.zalvono.sylib.syapi.sns;

/**
 * Device description sent when pairing. The model is not set by either constructor; it stays null
 * until setModel is called. The no-arg constructor leaves every field null.
 */
public class SnsDeviceInfo {
    private String mModel;
    private String mName;
    private String mAppVersion;
    private String mOsVersion;

    public SnsDeviceInfo() {
    }

    /**
     * @param name       device name
     * @param appVersion client app version
     * @param osVersion  device os version
     */
    public SnsDeviceInfo(String name,
                         String appVersion,
                         String osVersion) {

        this.mName = name;
        this.mAppVersion = appVersion;
        this.mOsVersion = osVersion;
    }

    /**
     * @param model device model
     */
    public void setModel(String model) {
        mModel = model;
    }

    public String getModel() {
        return mModel;
    }

    public String getName() {
        return mName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOsVersion() {
        return mOsVersion;
    }
}
