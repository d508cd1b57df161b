/*
 * Response whose data holds cipher details: a public key, a cipher key, a cipher token and a
 * server time.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

public class EncryptionGetInfoResponseVo extends BasicResponseVo {

    private CipherDataVo data;

    public CipherDataVo getData() {
        return data;
    }

    /**
     * Its getters expose the lowercase and snake_case fields under camel-case names, so callers
     * never depend on the field names.
     */
    public static class CipherDataVo {

        private String public_key;
        private String cipherkey;
        private String ciphertoken;
        /**
         * Held as an int, so a value above Integer.MAX_VALUE cannot be stored.
         */
        private int server_time;

        public String getCipherKey() {
            return cipherkey;
        }

        public String getCipherToken() {
            return ciphertoken;
        }

        public String getPublicKey() {
            return public_key;
        }

        public int getServerTime() {
            return server_time;
        }

    }

}
