/*
 * Carries an account's server address and credentials from one screen to another as a Parcelable.
 * Builder collects the values and build() copies them into the fields. writeToParcel then flattens
 * them in a fixed order, and CREATOR reads them back in that same order. The base URL travels as
 * its string form and is parsed again on arrival, while trustDevice travels as an int.
 */
package com.zalvono.dschat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import okhttp3.HttpUrl;

/**
 * The server address and credentials of the signed-in account. The login screens set password,
 * otpCode and trustDevice again before a retry, so those stay assignable.
 */
public class MyAccount implements Parcelable {
    public final HttpUrl baseUrl;
    public final String account;
    public String password;
    public String otpCode;
    public boolean trustDevice;

    private MyAccount(Builder builder) {
        baseUrl = builder.baseUrl;
        account = builder.account;
        password = builder.password;
        otpCode = builder.otpCode;
        trustDevice = builder.trustDevice;
    }

    public static class Builder {
        private HttpUrl baseUrl;
        private String account;
        private String password;
        private String otpCode;
        private boolean trustDevice;

        public Builder baseUrl(HttpUrl baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder otpCode(String otpCode) {
            this.otpCode = otpCode;
            return this;
        }

        public Builder trustDevice(boolean trustDevice) {
            this.trustDevice = trustDevice;
            return this;
        }

        public MyAccount build() {
            return new MyAccount(this);
        }
    }

    /**
     * createFromParcel must read in exactly the order writeToParcel writes: url, account,
     * password, otpCode, then the int flag. If either side is reordered, every later field
     * receives the wrong value.
     */
    public static final Parcelable.Creator<MyAccount> CREATOR = new Parcelable.Creator<MyAccount>() {
        @Override
        public MyAccount createFromParcel(Parcel in) {
            String url = in.readString();
            // A null url string stays null. Any other string goes through HttpUrl.parse, which
            // returns null for text it cannot parse, so a malformed address also comes back as a
            // null baseUrl. For the flag, any nonzero int reads as true: 1 gives true and 0 gives
            // false.
            return new Builder().baseUrl(url != null ? HttpUrl.parse(url) : null).account(in.readString())
                    .password(in.readString()).otpCode(in.readString()).trustDevice(in.readInt() != 0).build();
        }

        @Override
        public MyAccount[] newArray(int size) {
            return new MyAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing base URL is written as a null string, which createFromParcel turns back into a
        // null baseUrl instead of failing in parse.
        dest.writeString(baseUrl != null ? baseUrl.toString() : null);
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(otpCode);
        dest.writeInt(trustDevice ? 1 : 0);
    }
}
