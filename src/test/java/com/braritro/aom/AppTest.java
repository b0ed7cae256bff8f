package com.braritro.aom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh stubs/backend and does the host's part: starting the activities
 * the app asks for, granting permissions, waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
        System.setProperty("aom.server", backend.url());
        Const.CURRENT_FRAGMENT = "";
        Const.IS_MOBILE = true;
        Const.voipHelper = null;
        Const.activeConversation = null;
        Const.incomingCallDialog = null;
        AndyUtils.removeCustomProgressDialog();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, while replies arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Idles until the main looper has stayed idle for 300 ms, so pending replies have arrived. */
    protected static void settle() {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Lets the ambulance screen's 5 s status poll run once and its reply arrive. */
    protected static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
    }

    /**
     * Native graphics fill their JNI class cache on first use. Doing that here, on the main thread,
     * keeps it from racing android-query's image threads, which can abort the process.
     */
    protected static void warmUpNativeGraphics() throws IOException {
        File file = File.createTempFile("warm-up", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
    }

    protected static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The screen that the app started last, as Android would launch it; permission requests are passed by. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in through the login screen with the spinner position of the user type. */
    protected static MainActivity typeLogin(String email, String password, int typePosition) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity login = controller.get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etEPassword)).setText(password);
        ((Spinner) login.findViewById(R.id.spCategory)).setSelection(typePosition);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** A seeded user signed in and the ambulance screen opened with its first status shown. */
    protected static MapActivity signIn(final String email, int typePosition) {
        final MainActivity login = typeLogin(email, "secret", typePosition);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        MapActivity map = next(login, MapActivity.class);
        settle();
        return map;
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
