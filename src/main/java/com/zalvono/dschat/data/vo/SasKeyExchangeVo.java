package com.zalvono.dschat.data.vo;

import com.google.gson.annotations.SerializedName;

/**
 * SYNO.SAS.Encryption exchange answer: the server's key-exchange public key and the base64 text
 * of a SasEncryptVo JSON.
 */
public class SasKeyExchangeVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("public_key")
        public String publicKey;
        @SerializedName("encrypted_data")
        public String encryptedData;
    }
}
