/*
 * Checks that AESUtil.encrypt gives a different ciphertext on each call for the same text and
 * keyword, that decrypt with that keyword restores the text, and that decrypting under another
 * keyword throws.
 */
package cn.drarara.city.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AESUtilTest {

    @Test
    public void encryptsUnderTheKeywordWithAFreshIvEachTime() throws Exception {
        String text = "0123456789abcdef0123456789abcdef";
        String once = AESUtil.encrypt(text, "keyA");
        assertNotEquals(once, AESUtil.encrypt(text, "keyA"));
        assertEquals(text, AESUtil.decrypt(once, "keyA"));
        try {
            AESUtil.decrypt(once, "keyB");
            fail("decrypted under another keyword");
        } catch (Exception expected) {
        }
    }
}
