package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.model.courseware.CourseWareModel;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** steps of the courseware / curriculum / find tests: a sign-in through the login screen, finding views by text */
final class BrowseSteps {
    private BrowseSteps() {
    }

    /** signs in on the login screen as the user would, and returns the screen it opens (MainActivity) */
    static Activity signIn(String phone) {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.tv_username)).setText(phone);
        ((EditText) login.findViewById(R.id.tv_password)).setText("123456");
        SignIn.tap(login.findViewById(R.id.tv_login));
        return next(login);
    }

    /** waits until the activity has started another screen and launches it */
    static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppDriver.next(from);
    }

    /** waits until the screen shows the text, on its views or in a row of one of its lists */
    static boolean shows(Activity a, String text) {
        return waitFor(() -> AppDriver.screen(a).contains(text) || row(a, text) != null);
    }

    /** a row of a list of the screen, as its adapter makes it */
    static final class Row {
        final AdapterView<?> list;
        final int position;
        final View view;

        Row(AdapterView<?> list, int position, View view) {
            this.list = list;
            this.position = position;
            this.view = view;
        }

        /** the row as the list shows it on the screen, scrolled into sight (view is the adapter's copy) */
        View shown() {
            return SignIn.rowOnScreen(list, position);
        }

        /** taps the row */
        void click() {
            SignIn.tapRow(list, position);
        }
    }

    /** the first row of a list of the screen that shows the text */
    static Row row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    static Row row(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (hasText(v, text)) return new Row(list, i, v);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Row r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** lets the app's clock run (its delayed posts) and the server answer, until the condition holds or 5 s have passed */
    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppDriver.idleUntil(() -> false, 20);
        }
        return true;
    }

    /** the picture a drawable shows in its view's present state (a tick box, a mark): its bitmap */
    static android.graphics.Bitmap picture(android.graphics.drawable.Drawable d) {
        return ((android.graphics.drawable.BitmapDrawable) d.getCurrent()).getBitmap();
    }

    /** the courseware names a list's adapter holds, each followed by ";" */
    static String names(ListView list) {
        String shown = "";
        for (int k = 0; k < list.getCount(); k++) {
            Object o = list.getAdapter().getItem(k);
            if (o instanceof CourseWareModel) shown += ((CourseWareModel) o).name + ";";
        }
        return shown;
    }

    private static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
