package com.calsavex.children.jobs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.AppDriver;
import com.calsavex.children.Fragment.mainpage.DynamicFragment;
import com.calsavex.children.Fragment.mainpage.VideoFragment;
import com.calsavex.children.R;
import com.calsavex.children.activity.ChosenContentActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.screens.SignIn;
import com.obtazo.library.widget.recycler.OverScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My chosen photos/videos, the video-dynamics feed and a user's homepage, through the real screens */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends FromFreshStart {

    @Before
    public void fresh() {
        SignIn.updateCheck(false);
    }

    /** the row the list shows at that position (laid out by the list) */
    private static View row(RecyclerView rv, int position) {
        BrowseSteps.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out, height " + rv.getHeight(), h);
        return h.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the tick box of a photo in multi-select */
    private static android.graphics.Bitmap tick(View row) {
        return BrowseSteps.picture(((TextView) row.findViewById(R.id.cb_select)).getCompoundDrawables()[0]);
    }

    /** the work screen a tap opened: which work */
    private static void opensWork501(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(PersonDynamicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("501", i.getStringExtra("INTRA_ID"));
        assertEquals("1000", i.getStringExtra("PARAM_TYPE"));
    }

    /** photos and videos from the box are listed apart; a photo is saved to the phone; two photos picked in
     *  multi-select are deleted on the server */
    @Test
    public void chosenPhotoIsDeletedInMultiSelect() {
        com.google.gson.JsonObject photo = AppDriver.server().data.get("collects").get(0).getAsJsonObject().deepCopy();
        photo.addProperty("uid", "703");
        AppDriver.server().data.get("collects").add(photo);
        SignIn.as("13800000001");
        Activity a = AppDriver.launch(ChosenContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChosenContentActivity.class));
        ViewPager pager = a.findViewById(R.id.video_view_pager);
        View photos = ((Fragment) ((androidx.legacy.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView();
        View videos = ((Fragment) ((androidx.legacy.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView();
        RecyclerView photoList = ((OverScrollRecyclerView) photos.findViewById(R.id.gridView)).getRecyclerView();
        RecyclerView videoList = ((OverScrollRecyclerView) videos.findViewById(R.id.gridView)).getRecyclerView();
        assertTrue(BrowseSteps.waitFor(() -> photoList.getAdapter().getItemCount() == 2 && videoList.getAdapter().getItemCount() == 1));

        SignIn.tap(a.findViewById(R.id.btn_title_right));
        assertEquals(a.getString(R.string.choose_picture), a.getTitle().toString());
        SignIn.tap(row(photoList, 0).findViewById(R.id.cb_select));
        assertFalse("the picked photo shows ticked", tick(row(photoList, 0)).sameAs(tick(row(photoList, 1))));
        SignIn.tap(photos.findViewById(R.id.tv_save));
        assertTrue(ShadowToast.getTextOfLatestToast(), BrowseSteps.waitFor(() -> a.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast())));
        SignIn.tap(row(photoList, 0).findViewById(R.id.cb_select));
        SignIn.tap(row(photoList, 1).findViewById(R.id.cb_select));
        SignIn.tap(photos.findViewById(R.id.tv_delete));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.sure));
        assertTrue(BrowseSteps.waitFor(() -> a.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, photoList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.lay_chosen_image_empty).getVisibility());
        String left = AppDriver.server().data.get("collects").toString();
        assertTrue(left, !left.contains("\"701\"") && !left.contains("\"703\"") && left.contains("\"702\""));
    }

    /** the dynamic tab shows the family videos (the student's work, with its cover and its author's head) and hides
     *  the empty school section; a tap opens the work */
    @Test
    public void videoFeedShowsFamilyVideosAndOpensOne() {
        // the student's head, uploaded from another phone: the server keeps it under the upload's file name
        AppDriver.server().files.put("1004.jpg", new byte[1024]);
        AppDriver.server().data.get("users").get(0).getAsJsonObject().addProperty("headImgPath", "1004.jpg");
        AppDriver.server().data.get("users").get(0).getAsJsonObject().addProperty("peHeadImgPath", "1004.jpg");
        SignIn.as("13800000001");
        MainActivity main = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SignIn.tap(main.findViewById(R.id.lay_tab_dynamic));
        AppDriver.idle(300);
        VideoFragment feed = StartSteps.fragment(StartSteps.fragment(main, DynamicFragment.class), VideoFragment.class);
        RecyclerView family = feed.getView().findViewById(R.id.rv_family_video);
        assertTrue(BrowseSteps.waitFor(() -> family.getAdapter().getItemCount() == 1
                && AppDriver.server().calls.contains("composition/compositionHandler/getCompositionRecommendsOfClassroom")));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.tv_school_video).getVisibility());
        View video = row(family, 0);
        assertEquals("小明", text(video, R.id.tv_author_name));
        assertEquals("采茶舞", text(video, R.id.tv_video_name)); // the work's title: its courseware's name
        android.graphics.Bitmap placeholder = BrowseSteps.picture(main.getDrawable(R.drawable.children_default));
        for (int id : new int[]{R.id.iv_video_cover, R.id.iv_author_head}) {
            android.widget.ImageView picture = video.findViewById(id);
            assertTrue(main.getResources().getResourceEntryName(id), BrowseSteps.waitFor(() -> !BrowseSteps.picture(picture.getDrawable()).sameAs(placeholder)));
        }
        SignIn.tap(video);
        opensWork501(main);
    }

    /** the teacher visits the student's homepage: profile header, "TA's works" and the work, which opens */
    @Test
    public void homepageShowsProfileAndWorks() {
        SignIn.as("13800000002");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonWorksActivity.class)
                .putExtra(PersonWorksActivity.PARAM_PLAYER_ID, "10001");
        Activity a = AppDriver.launch(PersonWorksActivity.class, i);
        RecyclerView works = ((OverScrollRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
        assertTrue(BrowseSteps.waitFor(() -> works.getAdapter().getItemCount() == 2));
        View head = row(works, 0);
        assertTrue(BrowseSteps.waitFor(() -> "小明".equals(text(head, R.id.tv_name))));
        assertTrue(text(head, R.id.tv_cc_id), text(head, R.id.tv_cc_id).endsWith("800001"));
        assertEquals(a.getString(R.string.he_upload_works), text(head, R.id.tv_group_title));
        assertEquals(View.GONE, a.findViewById(R.id.iv_empty).getVisibility());
        View work = row(works, 1);
        assertEquals("采茶舞", text(work, R.id.tv_title));
        // the name and the date sit under the cover, as wide as it, a line each (not in a column beside it)
        int cover = work.findViewById(R.id.iv_cover).getWidth();
        for (int id : new int[]{R.id.tv_title, R.id.tv_date}) {
            assertTrue(work.findViewById(id).getWidth() + " < " + cover, work.findViewById(id).getWidth() >= cover);
        }
        SignIn.tap(work);
        opensWork501(a);
    }

    /** a homepage with two pages of works: scrolled to the end, the second page follows the first and its last
     *  work opens (40 works, the stand-in lists the newest first: the last is the seed's 501) */
    @Test
    public void homepageLoadsSecondPageOfWorks() {
        com.google.gson.JsonArray stored = AppDriver.server().data.get("works");
        for (int n = 502; n <= 540; n++) {
            com.google.gson.JsonObject work = stored.get(0).getAsJsonObject().deepCopy();
            work.addProperty("uid", String.valueOf(n));
            stored.add(work);
        }
        SignIn.as("13800000002");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonWorksActivity.class)
                .putExtra(PersonWorksActivity.PARAM_PLAYER_ID, "10001");
        Activity a = AppDriver.launch(PersonWorksActivity.class, i);
        RecyclerView works = ((OverScrollRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
        assertTrue(BrowseSteps.waitFor(() -> works.getAdapter().getItemCount() == 21));
        works.scrollToPosition(20);
        assertTrue(BrowseSteps.waitFor(() -> works.getAdapter().getItemCount() == 41));
        works.scrollToPosition(40);
        SignIn.tap(row(works, 40));
        opensWork501(a);
    }
}
