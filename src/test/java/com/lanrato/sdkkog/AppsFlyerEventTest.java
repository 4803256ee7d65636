/*
 * Feeds SqUtil.appsflyerUpLoad three JSON strings and checks, from the AppsFlyer log tag, that
 * only the first produced an event.
 */
package com.lanrato.sdkkog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerEventTest {

    @Test
    public void appsflyerEventSendsIntValuesOrNothing() {
        SqUtil.appsflyerUpLoad("{\"eventName\":\"level\",\"eventValues\":{\"lv\":5,\"gold\":\"12\",\"exp\":2.7}}");
        SqUtil.appsflyerUpLoad("{\"eventName\":\"bad\",\"eventValues\":{\"lv\":5,\"name\":\"Hero\"}}");
        SqUtil.appsflyerUpLoad("{\"eventName\":");
        // Expected values: int 5 kept, string "12" becomes 12 and 2.7 is cut to 2. The second
        // event is dropped because "Hero" is not numeric, and the third input is broken JSON.
        HashMap<String, Object> values = new HashMap<>();
        values.put("lv", 5);
        values.put("gold", 12);
        values.put("exp", 2);
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("AppsFlyer");
        assertEquals(1, sent.size());
        assertEquals("trackEvent level " + values, sent.get(0).msg);
    }
}
