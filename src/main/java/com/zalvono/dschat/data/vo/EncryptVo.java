package com.zalvono.dschat.data.vo;

/**
 * SYNO.API.Encryption getinfo answer. The field names are the JSON keys.
 */
public class EncryptVo extends BasicVo {
    public CipherDataVo data;

    public static class CipherDataVo {
        public String public_key;
        public String cipherkey;
        public String ciphertoken;
        /** Seconds. */
        public int server_time;
    }
}
