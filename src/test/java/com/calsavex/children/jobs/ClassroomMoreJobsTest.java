package com.calsavex.children.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.ClassDynamicsActivity;
import com.calsavex.children.activity.ClassroomShareActivity;
import com.calsavex.children.activity.ImageViewPagerActivity;
import com.calsavex.children.activity.StudentJoinedClassesActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.find.SearchActivity;
import com.calsavex.children.activity.h5list.AddEditPhotoBoardActivity;
import com.calsavex.children.activity.my.ShareToClassroomActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.activity.teacher.ClassRoomListDialogActivity;
import com.calsavex.children.activity.teacher.ClassStudentWorkActivity;
import com.calsavex.children.activity.teacher.SendMsgGroupActivity;
import com.calsavex.children.activity.teacher.TeacherClassActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.screens.SignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classroom, more tests: class lists, the class feed, the class album, the class-style board, group messages */
@RunWith(RobolectricTestRunner.class)
public class ClassroomMoreJobsTest extends WithServer {

    @Before
    public void reset() {
        SignIn.updateCheck(false);
    }

    private static JsonArray coll(String name) {
        return AppDriver.server().data.get(name);
    }

    private static JsonObject last(String name) {
        JsonArray a = coll(name);
        return a.size() == 0 ? null : a.get(a.size() - 1).getAsJsonObject();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** a row of a recycler view as the screen shows it, scrolled into sight */
    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(i);
    }


    /** a picture on the phone, picked in PhotoManager's menu "from the album" */
    static void pickPhoto(Activity a) throws Exception {
        File f = new File(a.getCacheDir(), "pick.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        AppDriver.idle(50);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void waitUpload() {
        // the upload address comes from getServerUrl, asked for once signed in
        AppDriver.idleUntil(() -> Constants.cncUploadUrl.endsWith("upload"), 8000);
    }

    /** the teacher's class card invites (share of the class link), opens the class, and leads to its homework */
    @Test
    public void teacherClassCardInvitesOpensAndAssigns() {
        SignIn.as("13800000002");
        Activity list = AppDriver.launch(TeacherClassActivity.class, intent(TeacherClassActivity.class));
        assertTrue(SignIn.until(() -> BrowseSteps.row(list, "大一班") != null, 5000));
        View card = BrowseSteps.row(list, "大一班").shown();
        assertEquals("大一班", ((TextView) card.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals(list.getString(R.string.create_time), ((TextView) card.findViewById(R.id.tv_time_promote)).getText().toString());

        SignIn.tap(card.findViewById(R.id.rl_invite));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.calsavex.children.activity.controller.SharePopupWindow);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        SignIn.tap(card.findViewById(R.id.rl_click_top));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("201", open.getStringExtra("classRoomId"));

        SignIn.tap(card.findViewById(R.id.rl_assign));
        Activity work = AppDriver.next(list);
        assertTrue(String.valueOf(work), work instanceof ClassStudentWorkActivity);
        assertFalse(work.isFinishing());
    }

    /** a student in no class searches the class from the empty list, joins it, and the list shows it */
    @Test
    public void studentSearchesAndJoinsClassFromEmptyList() {
        coll("classrooms").get(0).getAsJsonObject().getAsJsonArray("members").remove(new JsonPrimitive("10001"));
        SignIn.as("13800000001");
        Activity mine = AppDriver.launch(StudentJoinedClassesActivity.class, intent(StudentJoinedClassesActivity.class));
        ListView lv = mine.findViewById(R.id.listView);
        assertTrue(SignIn.until(() -> AppDriver.server().calls.contains("te/classroom/getClassroomList"), 5000));
        SignIn.until(() -> false, 300);
        assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

        SignIn.tap(lv.getEmptyView().findViewById(R.id.bt_empty_view_search));
        Activity search = AppDriver.next(mine);
        assertTrue(String.valueOf(search), search instanceof SearchActivity);
        EditText edit = search.findViewById(android.R.id.edit);
        edit.setText("大一");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.screen(search), BrowseSteps.shows(search, "大一班"));
        SignIn.tap(search.findViewById(R.id.view_class1));
        ClassDetailActivity detail = (ClassDetailActivity) AppDriver.next(search);
        AppDriver.idleUntil(() -> detail.findViewById(R.id.btn_join).isShown(), 5000);
        SignIn.tap(detail.findViewById(R.id.btn_join));
        assertTrue(SignIn.until(() -> coll("classrooms").get(0).getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive("10001")), 5000));

        // the joined list hears of the change and shows the class
        assertTrue(SignIn.until(() -> lv.getAdapter().getCount() > 0 && BrowseSteps.row(mine, "大一班") != null, 5000));
        String today = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
        assertEquals(today, ((TextView) BrowseSteps.row(mine, "大一班").view.findViewById(R.id.tv_time)).getText().toString());
    }

    /** the teacher's class feed shows the homework item and opens it; the header leads to the group message */
    @Test
    public void classFeedShowsDynamicAndLeadsToItsScreens() {
        SignIn.as("13800000002");
        Activity feed = AppDriver.launch(ClassDynamicsActivity.class, intent(ClassDynamicsActivity.class));
        assertTrue(AppDriver.screen(feed), BrowseSteps.shows(feed, "布置了作业"));
        BrowseSteps.Row item = BrowseSteps.row(feed, "布置了作业");
        assertNotNull(BrowseSteps.row(feed, "王老师"));

        SignIn.tap(item.shown().findViewById(R.id.lay_cover));
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(HomeworkDynamicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("401", open.getStringExtra("PARAM_HOMEWORK_ID"));

        // the teacher's header: my courseware and group message; group message needs a class, which she has
        assertEquals(View.VISIBLE, feed.findViewById(R.id.lay_my_courseware).getVisibility());
        SignIn.tap(feed.findViewById(R.id.tv_qfxx));
        assertEquals(SendMsgGroupActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        SignIn.tap(feed.findViewById(R.id.ll_my_class));
        assertEquals(TeacherClassActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    /** a collected photo is shared to the class and shows in the class album */
    @Test
    public void photoSharedToClassShowsInClassAlbum() {
        SignIn.as("13800000001");
        ChosenContentModel photo = new ChosenContentModel();
        photo.uid = "701";
        photo.collectName = "盒子照片";
        photo.collectUrl = "701.jpg";
        ArrayList<ChosenContentModel> photos = new ArrayList<>();
        photos.add(photo);
        Activity viewer = AppDriver.launch(ImageViewPagerActivity.class, intent(ImageViewPagerActivity.class).putExtra("list", photos));
        SignIn.tap(viewer.findViewById(R.id.btn_title_right));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_class));
        Activity share = AppDriver.next(viewer);
        assertTrue(String.valueOf(share), share instanceof ShareToClassroomActivity);

        RecyclerView rv = ((com.obtazo.library.widget.recycler.OverScrollRecyclerView) share.findViewById(R.id.recyclerView)).getRecyclerView();
        assertTrue(SignIn.until(() -> rv.getAdapter().getItemCount() == 1, 5000));
        SignIn.tap(row(rv, 0));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), share.getString(R.string.share));
        assertTrue(SignIn.until(share::isFinishing, 5000));
        assertEquals(share.getString(R.string.share_to_success), ShadowToast.getTextOfLatestToast());
        JsonObject shared = last("classroomShares");
        assertEquals("201", shared.get("classroomId").getAsString());
        assertEquals("701.jpg", shared.get("frontCover").getAsString());

        Activity album = AppDriver.launch(ClassroomShareActivity.class, intent(ClassroomShareActivity.class)
                .putExtra(ClassroomShareActivity.INTENT_EXTRA_TYPE, 1)
                .putExtra(ClassroomShareActivity.INTENT_EXTRA_CLASSROOM_ID, "201")
                .putExtra(ClassroomShareActivity.INTENT_EXTRA_CLASSROOM_NAME, "大一班"));
        assertTrue(AppDriver.screen(album), BrowseSteps.shows(album, "大一班" + album.getString(R.string.de_photo)));
        assertTrue(AppDriver.screen(album), BrowseSteps.shows(album, "小明"));
        assertTrue(BrowseSteps.shows(album, album.getString(R.string.share_to_picture)));
        // the owner shares the album's photo on: the link is that photo's page
        SignIn.tap(album.findViewById(R.id.iv_share));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin));
        AppDriver.idleUntil(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty(), 5000);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        String link = logs.get(logs.size() - 1).msg;
        assertTrue(link, link.contains("page/shareVideo?id=" + shared.get("uid").getAsString() + "&targetType=1"));
    }

    /** the class-style board drops a saved photo and adds a picked one, uploaded to the CDN, then saves both changes */
    @Test
    public void classStyleBoardDeletesAndAddsPhotos() throws Exception {
        JsonObject old = new JsonObject();
        old.addProperty("uid", "c1");
        old.addProperty("collectionId", "77");
        old.addProperty("url", "c1.jpg");
        coll("campusPhotos").add(old);
        SignIn.as("13800000002");
        waitUpload();
        Activity board = AppDriver.launch(AddEditPhotoBoardActivity.class, intent(AddEditPhotoBoardActivity.class).putExtra(AddEditPhotoBoardActivity.COLLECTION_ID, "77"));
        RecyclerView rv = ((com.obtazo.library.widget.recycler.OverScrollRecyclerView) board.findViewById(R.id.refresh_recycler)).getRecyclerView();
        assertTrue(SignIn.until(() -> rv.getAdapter().getItemCount() == 2, 5000));

        SignIn.tap(row(rv, 0).findViewById(R.id.iv_delete));
        assertEquals(1, rv.getAdapter().getItemCount());
        SignIn.tap(row(rv, 0)); // the "add" cell
        pickPhoto(board);
        assertTrue(SignIn.until(() -> rv.getAdapter().getItemCount() == 2, 5000));

        SignIn.tap(board.findViewById(R.id.btn_title_right));
        assertTrue(AppDriver.screen(board), SignIn.until(board::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        assertEquals(1, shadowOf(board).getResultIntent().getIntExtra("size", 0));
        assertEquals(coll("campusPhotos").toString(), 1, coll("campusPhotos").size());
        JsonObject saved = last("campusPhotos");
        assertEquals("77", saved.get("collectionId").getAsString());
        String url = saved.get("url").getAsString();
        assertTrue(url, AppDriver.server().files.keySet().stream().anyMatch(k -> url.endsWith(k)));
        // opened again, the board shows the saved photo (and the "add" cell)
        Activity again = AppDriver.launch(AddEditPhotoBoardActivity.class, intent(AddEditPhotoBoardActivity.class).putExtra(AddEditPhotoBoardActivity.COLLECTION_ID, "77"));
        RecyclerView rv2 = ((com.obtazo.library.widget.recycler.OverScrollRecyclerView) again.findViewById(R.id.refresh_recycler)).getRecyclerView();
        assertTrue(SignIn.until(() -> rv2.getAdapter().getItemCount() == 2, 5000));
    }

    /** the teacher sends a text to the default class and a photo to a class picked in the list dialog; empty text is refused */
    @Test
    public void teacherSendsGroupTextAndPhoto() throws Exception {
        JsonObject second = coll("classrooms").get(0).getAsJsonObject().deepCopy();
        second.addProperty("uid", "202");
        second.addProperty("className", "兴趣班");
        second.add("members", new JsonArray());
        second.getAsJsonArray("members").add("10002");
        coll("classrooms").add(second);
        SignIn.as("13800000002");
        waitUpload();
        SendMsgGroupActivity send = AppDriver.launch(SendMsgGroupActivity.class, intent(SendMsgGroupActivity.class));
        TextView cls = send.findViewById(R.id.tv_selected_class_name);
        assertTrue(SignIn.until(() -> cls.getText().length() > 0, 5000));
        String first = cls.getText().toString();
        String other = first.equals("大一班") ? "兴趣班" : "大一班";

        SignIn.tap(send.findViewById(R.id.btn_send_msg));
        assertEquals(send.getString(R.string.please_input_message_content), ShadowToast.getTextOfLatestToast());
        assertEquals(0, coll("classMessages").size());

        ((EditText) send.findViewById(R.id.et_input)).setText("明天带水彩笔");
        SignIn.tap(send.findViewById(R.id.btn_send_msg));
        assertTrue(SignIn.until(() -> coll("classMessages").size() == 1, 5000));
        JsonObject text = last("classMessages");
        assertEquals(first.equals("大一班") ? "201" : "202", text.get("classroomId").getAsString());
        assertEquals("明天带水彩笔", text.get("context").getAsString());
        assertEquals("1", text.get("type").getAsString());
        assertTrue(SignIn.until(() -> send.getString(R.string.message_send_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        assertEquals("", ((EditText) send.findViewById(R.id.et_input)).getText().toString());

        // the class picked in the wheel dialog
        SignIn.tap(send.findViewById(R.id.rl_select_class));
        Intent ask = shadowOf(send).peekNextStartedActivity();
        Activity dialog = AppDriver.next(send);
        assertTrue(String.valueOf(dialog), dialog instanceof ClassRoomListDialogActivity);
        com.calsavex.children.view.wheelview.WheelView wheel = dialog.findViewById(R.id.wheel_view);
        assertTrue(SignIn.until(() -> wheel.getViewAdapter() != null && wheel.getViewAdapter().getItemsCount() == 2, 5000));
        wheel.setCurrentItem(1);
        SignIn.tap(dialog.findViewById(R.id.txt_submit));
        assertTrue(dialog.isFinishing());
        shadowOf(send).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(other, cls.getText().toString());

        SignIn.tap(send.findViewById(R.id.iv_open_album));
        pickPhoto(send);
        assertTrue(SignIn.until(() -> coll("classMessages").size() == 2, 8000));
        JsonObject pic = last("classMessages");
        assertEquals("2", pic.get("type").getAsString());
        assertEquals(other.equals("大一班") ? "201" : "202", pic.get("classroomId").getAsString());
        String url = pic.get("context").getAsString();
        assertTrue(url, AppDriver.server().files.keySet().stream().anyMatch(k -> url.endsWith(k)));
    }

    /** the class feed of a student in no class offers the class search */
    @Test
    public void classFeedOffersTheSearchToAStudentInNoClass() {
        coll("classrooms").get(0).getAsJsonObject().getAsJsonArray("members").remove(new JsonPrimitive("10001"));
        SignIn.as("13800000001");
        Activity feed = AppDriver.launch(ClassDynamicsActivity.class, intent(ClassDynamicsActivity.class));
        assertTrue(AppDriver.screen(feed), SignIn.until(() -> feed.findViewById(R.id.btn_search_class) != null, 5000));
        SignIn.tap(feed.findViewById(R.id.btn_search_class));
        assertEquals(SearchActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }
}
