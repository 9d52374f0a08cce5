/*
 * Checks the first screen launch() brings up. With nothing saved by the test, it is a
 * LoginActivity. Once SpUserHelper holds both an account and a token, it is exactly MainActivity,
 * because the class is compared for equality rather than with instanceof.
 */
package com.raldalor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldalor.signin.ui.LoginActivity;
import com.raldalor.signin.utils.SpUserHelper;

import org.junit.Test;

public class StartTest extends AppRun {
    @Test
    public void nothingSavedOpensLogin() {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void savedLoginOpensHome() {
        SpUserHelper.INSTANCE.setAccount("13800138000");
        SpUserHelper.INSTANCE.setToken("token");
        assertEquals(MainActivity.class, launch().getClass());
    }
}
