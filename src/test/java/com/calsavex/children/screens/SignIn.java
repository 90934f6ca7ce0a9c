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
        tap(v);
    }

    /**
     * taps the view as a user would: scrolled into sight, it must be shown on a laid-out screen with a width and a
     * height, and not cut off by its parents
     */
    public static void tap(android.view.View v) {
        tappable(v);
        v.performClick();
    }

    /** the row of the list at that position, scrolled into sight, must be tappable (see tap) before the list's item click */
    public static void tapRow(android.widget.AdapterView<?> list, int position) {
        tappable(list);
        android.view.View row = rowOnScreen(list, position);
        if (row == null) throw new AssertionError("row " + position + " of the list is not laid out");
        tappable(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** the row of the list at that position as the screen shows it, scrolled into sight (null when not laid out) */
    public static android.view.View rowOnScreen(android.widget.AdapterView<?> list, int position) {
        list.setSelection(position);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tappable(android.view.View v) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        if (v == null) throw new AssertionError("no such view on screen");
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
        if (!v.isAttachedToWindow() || !v.isShown()) throw new AssertionError(name + " is not shown");
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        if (v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(seen) || seen.isEmpty()) {
            throw new AssertionError(name + " can't be tapped: " + v.getWidth() + "x" + v.getHeight() + " on screen " + seen);
        }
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
