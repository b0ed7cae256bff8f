package com.braritro.aom;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One short test a job of the app, through its own screens and stubs/backend. */
public class JobsTest extends AppTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Ambulance Operation Center", Context.MODE_PRIVATE);
    }

    @Test
    public void j1SplashStoresTheKeysAndOpensTheLogin() {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        assertEquals("voip.city.example", prefs().getString("voipDomain", null));
        assertEquals("no-licence-here", prefs().getString("voip_licence", null));
        assertEquals("pub-local-1", prefs().getString("AOCPub", null));
        next(splash, MainActivity.class);
    }

    @Test
    public void j2SignInStoresTheSessionAndOpensTheAmbulanceScreen() {
        MapActivity map = signIn("doctor@city.example", 0);
        assertEquals(1, prefs().getInt("user_id", 0));
        assertTrue(prefs().getString("session_token", "").length() > 0);
        assertEquals(backend.url().length() > 0, map.ambulanceDetail != null);
    }
}
