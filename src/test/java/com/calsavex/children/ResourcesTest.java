package com.calsavex.children;

import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** every layout of the app inflates in an app activity with the app theme, signed in (merge roots into a FrameLayout) */
    @Test
    public void everyLayoutInflates() throws Exception {
        User user = new User();
        user.uid = user.playerId = "10001";
        user.accountName = "13800000001";
        user.peRole = 1;
        Constants.setUser(user);
        ActivityController<ChildrenBaseActivity> c = Robolectric.buildActivity(ChildrenBaseActivity.class);
        c.get().setTheme(R.style.AppTheme);
        ChildrenBaseActivity a = c.create().get();
        LayoutInflater inflater = LayoutInflater.from(a);
        List<String> broken = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // the app's own layouts (the AndroidX ones in R.layout are not ours)
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue;
            int id = f.getInt(null);
            count++;
            try {
                inflater.inflate(id, isMerge(a, id) ? new FrameLayout(a) : null, isMerge(a, id));
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                broken.add(f.getName() + ": " + e + " <- " + cause);
            }
        }
        Constants.setUser(null);
        assertTrue("no layouts found", count > 200);
        assertTrue(broken.size() + " broken layouts:\n" + String.join("\n", broken), broken.isEmpty());
    }

    private static boolean isMerge(ChildrenBaseActivity a, int id) throws Exception {
        try (XmlResourceParser p = a.getResources().getLayout(id)) {
            int t;
            while ((t = p.next()) != XmlPullParser.START_TAG && t != XmlPullParser.END_DOCUMENT) {
            }
            return "merge".equals(p.getName());
        }
    }
}
