/*
 * A public key string and the private_key_enc string paired with it.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class KeyPairVo {
    @SerializedName("public_key")
    public String publicKey;
    @SerializedName("private_key_enc")
    public String privateKeyEnc;
}
