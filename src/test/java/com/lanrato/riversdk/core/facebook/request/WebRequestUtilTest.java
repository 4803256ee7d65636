package com.lanrato.riversdk.core.facebook.request;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebRequestUtilTest {

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signSortsKeysAndAppendsTheSecret() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("Z", "0");
        assertEquals(md5("Z=0a=1b=2K"), new WebRequestUtil().signParams(params, "K"));
    }

    @Test
    public void requestEntitySignCoversEveryCommonField() throws Exception {
        SDKConfigManager.getInstance().loadConfig(Robolectric.buildActivity(Activity.class).get(),
                "com.lanrato.riversdk.core.config.SDKConfig");
        UserSession.getInstance().setLoginAccount("guest_1");
        Bundle bundle = new Bundle();
        bundle.putString("roleId", "r1");
        bundle.putLong("difference", 5L);
        RequestEntity entity = new WebRequestUtil().buildRequestEntity("S", bundle);

        String sign = entity.remove("sign");
        StringBuilder joined = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : new java.util.TreeMap<>(entity).entrySet()) {
            joined.append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals("r1", entity.get("roleId"));
        assertEquals("guest_1", entity.get("loginAccount"));
        assertEquals(md5(joined + "S"), sign);
    }
}
