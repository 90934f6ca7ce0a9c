package com.calsavex.children.screens;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity's extras `to` (tab) and `index` (page inside the tab), as UploadSuccessActivity / the wisdom tree send them */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithServer {

    @Before
    public void signIn() {
        SignIn.updateCheck(false);
        SignIn.as("13800000001");
    }

    @Test
    public void extrasToAndIndexSwitchTabAndSubPage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("to", 2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
        MainActivity a = c.get();
        AppDriver.idle(300);
        ViewPager main = a.findViewById(R.id.vp_main);
        assertEquals(2, main.getCurrentItem());
        assertTrue(a.findViewById(R.id.lay_tab_find).isSelected());
        assertFalse(a.findViewById(R.id.lay_tab_home).isSelected());

        // a later start of the running screen (singleTask, as the wisdom tree does): tab and the page inside it
        c.newIntent(new Intent(a, MainActivity.class).putExtra("to", 0).putExtra("index", 1));
        AppDriver.idle(700);
        assertEquals(0, main.getCurrentItem());
        assertTrue(a.findViewById(R.id.lay_tab_home).isSelected());
        assertFalse(a.findViewById(R.id.lay_tab_find).isSelected());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_scroll)).getCurrentItem());
    }
}
