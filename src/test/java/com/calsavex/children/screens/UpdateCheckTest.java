package com.calsavex.children.screens;

import android.app.AlertDialog;
import android.content.Intent;

import com.calsavex.children.AppDriver;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.my.AboutActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** checkupdate.UpdateManager: a screen that checks for updates asks the version service and offers a newer version */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends WithServer {

    @Before
    public void reset() {
        ShadowAlertDialog.reset();
        SignIn.updateCheck(true);
    }

    private static AlertDialog checkOnAbout() {
        AppDriver.launch(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        AppDriver.idleUntil(() -> AppDriver.server().calls.contains("version/getLastVersionMsg") && ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        AppDriver.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOffersUpdate() {
        JsonObject v = AppDriver.server().data.get("versions").get(0).getAsJsonObject();
        v.addProperty("version_code", 2);
        v.addProperty("version_name", "1.1");
        v.addProperty("file_name", "files/app-1.1.apk");
        AlertDialog d = checkOnAbout();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertTrue(String.valueOf(shadowTitle(d)), String.valueOf(shadowTitle(d)).contains("发现新版本 1.1"));
    }

    @Test
    public void currentVersionShowsNothing() {
        AlertDialog d = checkOnAbout();
        assertTrue(AppDriver.server().calls.contains("version/getLastVersionMsg"));
        assertTrue(d == null || !d.isShowing());
    }

    private static CharSequence shadowTitle(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d).getTitle();
    }
}
