package com.lanrato.riversdk.global.support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginButtonFactoryTest {

    @Test
    public void thirdLoginTypesFollowTheArrayResourceInOrder() {
        assertEquals(Arrays.asList("fb", "gp", "tw", "ln", "nv"),
                LoginButtonFactory.getThirdLoginTypes(RuntimeEnvironment.getApplication()));
    }
}
