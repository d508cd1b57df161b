/*
 * Round-trips a message through a fresh channel key and checks that another key is refused with a
 * SodiumException. It then seals the channel key to a new key pair's public key and opens it again
 * with that pair.
 */
package com.zalvono.dschat.data.local;

import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.key.SyKeyPair;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class SodiumHelperTest {

    @Test
    public void encryptsAndDecrypts() {
        SodiumHelper helper = new SodiumHelper();
        String key = helper.genChannelKey();
        String cipher = helper.encryptMessage("hello channel", key);
        assertFalse(cipher.contains("hello"));
        assertEquals("hello channel", helper.decryptMessage(cipher, key));
        try {
            helper.decryptMessage(cipher, helper.genChannelKey());
            fail("decrypted with the wrong key");
        } catch (SodiumException expected) {
        }
        SyKeyPair pair = SyKeyPair.generateKeyPair();
        String sealed = helper.encryptChannelKey(key, pair.publicKey());
        // decryptChannelKey returns bytes, which are turned back into a String with the platform's
        // default charset to compare with the key.
        assertEquals(key, new String(helper.decryptChannelKey(sealed, pair.publicKey(), pair.privateKey())));
    }
}
