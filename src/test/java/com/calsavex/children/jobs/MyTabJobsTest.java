package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.chat.ImChatListActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.MessageUtils;
import com.chong.lib.storage.ChildChatApI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab (MainActivity tab 3) as a signed-in student. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest extends WithServer {

    @Before
    public void signIn() {
        ImSession.login("13800000001");
    }

    @After
    public void signOut() {
        ImSession.logout();
    }

    /** the tab shows the profile and the unread badge, opens the messages, and settings -> logout returns to login, chat signed out */
    @Test
    public void myTabShowsProfileOpensMessagesAndLogsOut() {
        ImSession.pushText("10002", "王老师", "你好");
        ImSession.until(() -> MessageUtils.getChatMessageStorage(Constants.getUser()).getTotalUnreadMessageCount() == 1);
        Activity main = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SignIn.tap(main.findViewById(R.id.lay_tab_my));
        AppDriver.idleUntil(() -> "小明".contentEquals(((TextView) main.findViewById(R.id.tv_name)).getText()), 5000);
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_num)).getText().toString());

        SignIn.tap(main.findViewById(R.id.message));
        assertEquals(ImChatListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SignIn.tap(main.findViewById(R.id.lay_setting));
        Activity settings = AppDriver.next(main);
        SignIn.tap(settings.findViewById(R.id.view_out_login));
        SignIn.tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.sure)));
        ImSession.until(() -> ChildChatApI.getInstance().getLoginUserId() == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(Constants.getUser());
        assertNull(ChildChatApI.getInstance().getLoginUserId());
    }

    private static View button(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }
}
