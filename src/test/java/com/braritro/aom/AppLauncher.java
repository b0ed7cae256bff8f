package com.braritro.aom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app under its host, Robolectric, against stubs/backend. It launches the launcher
 * activity and then each activity the app starts, prints every screen's visible texts and writes a
 * PNG of it under target/screens/. With -Daom.email, -Daom.password and -Daom.type (the user type
 * spinner's position) it signs in on the login screen. It is not a test and asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        warmUpNativeGraphics();
        System.out.println("stubs/backend serves " + backend.url());
        grantLocation();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.braritro.aom", SplashScreenActivity.class.getName());
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            // The ambulance screen shows the request's details from its second status poll on.
            poll();
            show(activity, screen);
            if (activity instanceof MainActivity && System.getProperty("aom.email") != null) {
                typeLogin(activity);
                settle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void typeLogin(Activity login) {
        ((TextView) login.findViewById(R.id.etEmail)).setText(System.getProperty("aom.email"));
        ((TextView) login.findViewById(R.id.etEPassword)).setText(System.getProperty("aom.password", ""));
        ((android.widget.Spinner) login.findViewById(R.id.spCategory)).setSelection(Integer.parseInt(System.getProperty("aom.type", "0")));
        settle();
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
