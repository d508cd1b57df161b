/*
 * Key update for one user: public key, private_key_enc string, and a list of ChannelVo entries.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateKeyVo {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("public_key")
    public String publicKey;
    @SerializedName("private_key_enc")
    public String privateKeyEnc;
    public List<ChannelVo> channels;
}
