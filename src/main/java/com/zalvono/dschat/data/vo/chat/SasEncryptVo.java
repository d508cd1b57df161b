package com.zalvono.dschat.data.vo.chat;

/**
 * Decoded payload of SasKeyExchangeVo: a secretbox with its nonce, base64.
 */
public class SasEncryptVo {
    public String function;
    public String ciphertext;
    public String nonce;
}
