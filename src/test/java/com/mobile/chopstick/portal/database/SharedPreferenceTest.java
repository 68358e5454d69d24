package com.mobile.chopstick.portal.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {

    /**
     * A fresh application has no stored login, so this is the token that getUserToken returns by
     * default.
     */
    @Test
    public void loggedOutTokenIsMd5OfEmptyPassword() {
        Context context = RuntimeEnvironment.getApplication();
        // Requests made while logged out send this token; the server knows it as "no password".
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SharedPreference.getUserToken(context));
    }
}
