package com.calsavex.children.controller;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.umeng.socialize.media.UMImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest extends WithServer {
    private Activity host;

    @Before
    public void host() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowToast.reset();
    }

    @Test
    public void aPlatformClickSharesAndItsListenerReportsDoneCancelSharesNothing() {
        final int[] done = new int[1];
        SharePopupWindow pop = new SharePopupWindow(host, SharePopupWindow.ShareType.child_share);
        pop.setCompleteListener(() -> done[0]++);

        pop.showShareView("http://127.0.0.1:8765/page/shareVideo501", "内容", new UMImage(host, R.drawable.icon_share_default), "标题", "作品");
        SignIn.tap(pop.findViewById(R.id.tv_cancel));
        AppDriver.idle(100);
        assertFalse(pop.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, done[0]);

        pop.showShareView("http://127.0.0.1:8765/page/shareVideo501", "内容", new UMImage(host, R.drawable.icon_share_default), "标题", "作品");
        SignIn.tap(pop.findViewById(R.id.share_weixin));
        AppDriver.idleUntil(() -> done[0] > 0, 2000);
        assertFalse(pop.isShowing());
        assertEquals(1, done[0]);
        assertEquals(host.getString(R.string.share_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuItemsOfAWorkGoToItsOwnerNotToAPlatform() {
        final List<String> heard = new ArrayList<>();
        SharePopupWindow pop = new SharePopupWindow(host, SharePopupWindow.ShareType.child_share_exercise, new SharePopupWindow.ShareClickListener() {
            public void clickShareClass() { heard.add("class"); }
            public void clickSave() { heard.add("save"); }
            public void clickCollection() { heard.add("collection"); }
            public void clickDelete() { heard.add("delete"); }
            public void clickLock() { heard.add("lock"); }
            public void clickCancelHomeWork() { heard.add("cancel"); }
        });
        pop.setLock(true);
        assertEquals(host.getString(R.string.set_public), ((TextView) pop.findViewById(R.id.share_lock)).getText().toString());
        pop.setIsDelete(true);
        assertEquals(View.INVISIBLE, pop.findViewById(R.id.share_delete).getVisibility());

        pop.show();
        SignIn.tap(pop.findViewById(R.id.share_lock));
        pop.show();
        SignIn.tap(pop.findViewById(R.id.share_save));
        AppDriver.idle(100);
        assertEquals(List.of("lock", "save"), heard);
        assertFalse(pop.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareReportsDoneOnlyToTheListenerOfItsOwnPanel() {
        final int[] done = new int[1];
        new SharePopupWindow(host, SharePopupWindow.ShareType.child_share).setCompleteListener(() -> done[0]++); // a screen since left
        SharePopupWindow other = new SharePopupWindow(host, SharePopupWindow.ShareType.child_share);
        other.showShareView("http://127.0.0.1:8765/page/shareVideo501", "内容", new UMImage(host, R.drawable.icon_share_default), "标题", "作品");
        SignIn.tap(other.findViewById(R.id.share_weixin));
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals(host.getString(R.string.share_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(0, done[0]);
    }
}
