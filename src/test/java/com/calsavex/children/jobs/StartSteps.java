package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.LoadingActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** steps of the start/login tests: the start chain (a fresh start is FromFreshStart) */
final class StartSteps {
    private StartSteps() {
    }

    /** launches the launcher with the permissions granted and waits the 1 s it waits */
    static Activity launchLoading() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity a = AppDriver.launch(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        AppDriver.idle(1500);
        return a;
    }

    /** the login screen, launched as the splash screen launches it */
    static LoginActivity openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        return AppDriver.launch(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** types the phone and password, taps "login" and waits for the next screen (or the timeout) */
    static Activity login(LoginActivity login, String phone, String password) {
        type(login, R.id.tv_username, phone);
        type(login, R.id.tv_password, password);
        SignIn.tap(login.findViewById(R.id.tv_login));
        return nextScreen(login);
    }

    /** taps the view and waits for the toast it brings (the server's answer or a check of the form); its text */
    static String tapForToast(Activity a, int id) {
        int shown = ShadowToast.shownToastCount();
        SignIn.tap(a.findViewById(id));
        AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > shown, 5000);
        return ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** waits until the activity has started another screen and launches it */
    static Activity nextScreen(Activity from) {
        AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        return AppDriver.next(from);
    }

    /** the student signed in through the login screen: the main screen */
    static MainActivity signInStudent() {
        Activity main = login(openLogin(), "13800000001", "123456");
        if (!(main instanceof MainActivity)) throw new AssertionError("not signed in: " + main);
        return (MainActivity) main;
    }

    /** the fragment of that class the screen shows (the main screen's tabs are framework fragments) */
    static <T extends android.app.Fragment> T fragment(Activity a, Class<T> c) {
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no " + c.getSimpleName() + " on " + a);
    }

    /** the child fragment of that class a fragment shows (the home tab's sub-tabs) */
    static <T extends android.app.Fragment> T fragment(android.app.Fragment parent, Class<T> c) {
        for (android.app.Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no " + c.getSimpleName() + " in " + parent);
    }

    static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
