package com.calsavex.children.screens;

import com.calsavex.children.TSdkSession;
import com.calsavex.children.common.Constants;
import com.calsavex.checkupdate.UpdateManager;

/** signs a seed user in as LoginActivity does (GetUserTask against the server stand-in puts the User in Constants) */
public final class SignIn {
    private SignIn() {
    }

    public static void as(String phone) {
        Constants.setUser(null);
        TSdkSession.user(phone);
    }

    /** waits for a condition while the main looper's clock moves on too (layout passes and delayed posts run) */
    public static boolean until(java.util.function.BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** clicks the visible view under root showing exactly this text (dialog buttons made in code have no id) */
    public static void clickText(android.view.View root, String text) {
        android.view.View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen");
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** the update check runs once per process; tests that start screens turn it off (or on anew) */
    public static void updateCheck(boolean on) {
        try {
            java.lang.reflect.Field checked = UpdateManager.class.getDeclaredField("checked");
            java.lang.reflect.Field checking = UpdateManager.class.getDeclaredField("checking");
            checked.setAccessible(true);
            checking.setAccessible(true);
            checked.setBoolean(null, !on);
            checking.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
