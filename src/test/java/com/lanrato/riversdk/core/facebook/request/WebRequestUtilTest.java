/*
 * Checks signParams against an MD5 computed independently in the test.
 */
package com.lanrato.riversdk.core.facebook.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebRequestUtilTest {

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 reads the digest as a positive number, and %032x restores leading zeros, giving
        // 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signSortsKeysAndAppendsTheSecret() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("Z", "0");
        // Keys sort in String order, so Z comes before a and b; pairs join as key=value with no
        // separator, and the secret goes last.
        assertEquals(md5("Z=0a=1b=2K"), new WebRequestUtil().signParams(params, "K"));
    }
}
