package com.calsavex.children;

import com.calsavex.children.screens.SignIn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.calsavex.children.activity.LoadingActivity;
import com.calsavex.children.dialog.UserProtocolDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: `mvn test -Dtest=AppStart` runs the app as Android would (MApplication, then LoadingActivity)
 * against the server stand-in, and prints each screen of the start chain; with -Dphone=... -Dpassword=... it logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    private int step;

    /** the screen as text, and as a PNG under target/screens */
    private String show(Activity a) {
        AppDriver.png(a, (++step) + "-" + a.getClass().getSimpleName());
        return AppDriver.screen(a);
    }

    @Test
    public void start() throws java.io.IOException {
        // host setup, not the app's: the native graphics runtime sets itself up on the first picture decode, and that is
        // not safe when AsyncImageManager's loader threads make the first decode at once; so decode one here first
        java.io.File png = java.io.File.createTempFile("warmup", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(png)) {
            android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        png.delete();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity a = AppDriver.launch(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        System.out.println(show(a));
        AppDriver.idle(1500);
        System.out.println(show(a));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        AppDriver.idle(500);
        a = AppDriver.next(a);
        System.out.println(show(a));
        SignIn.tap(a.findViewById(R.id.tv_skip));
        AppDriver.idle(500);
        a = AppDriver.next(a);
        System.out.println(show(a));
        String phone = System.getProperty("phone");
        if (phone == null) return;
        ((EditText) a.findViewById(R.id.tv_username)).setText(phone);
        ((EditText) a.findViewById(R.id.tv_password)).setText(System.getProperty("password", ""));
        SignIn.tap(a.findViewById(R.id.tv_login));
        final Activity login = a;
        AppDriver.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
        System.out.println(show(login) + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a = AppDriver.next(login);
        if (a != null) {
            AppDriver.idle(1000);
            System.out.println(show(a));
        }
    }
}
