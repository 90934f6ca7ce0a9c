package com.obtazo.library.abs;

import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.children.model.User;
import com.calsavex.funmily.model.user.VideoCopysModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** the app's db helpers: save, search and delete through the reflective mapper */
@RunWith(RobolectricTestRunner.class)
public class AbsDbHelperTest {

    private static User user(String playerId, String nickName) {
        User u = new User();
        u.uid = playerId;
        u.playerId = playerId;
        u.nickName = nickName;
        u.token = "token-" + playerId;
        u.peRole = 2;
        u.bornDate = 1546300800000L;
        return u;
    }

    @Test
    public void signedInUserIsKeptAloneUpdatedAndCleared() {
        UserDbHelper.saveUser(user("10001", "小明"));
        UserDbHelper.saveUser(user("10002", "王老师"));
        User kept = new UserDbHelper().searchOne();
        assertEquals(Arrays.asList("10002", "王老师", "token-10002", 2, 1546300800000L),
                Arrays.asList(kept.playerId, kept.nickName, kept.token, kept.peRole, kept.bornDate));
        assertEquals(1, new UserDbHelper().searchAll().size());
        // as GetByPlayerIdTask: the same player updated in place
        kept.nickName = "王老师2";
        new UserDbHelper().saveOrUpdate(kept, false);
        assertEquals(Arrays.asList("王老师2"), Arrays.asList(new UserDbHelper().searchAll().get(0).nickName));
        new UserDbHelper().logout();
        assertNull(new UserDbHelper().searchOne());
        Constants.setUser(null);
    }

    private static VideoCopysModel video(String uid, String courseWareId, Integer sourceType) {
        VideoCopysModel v = new VideoCopysModel();
        v.uid = uid;
        v.courseWareId = courseWareId;
        v.sourceType = sourceType;
        v.videoPath = "/sdcard/" + uid + ".mp4";
        v.lastModify = 1735689600123L;
        v.isUpload = true;
        return v;
    }

    @Test
    public void recordedVideosAreFoundByCoursewareAndDeleted() {
        assertTrue(AbsDbHelper.saveOrUpdateDBModel(video("v1", "301", 1000), false));
        assertTrue(AbsDbHelper.saveOrUpdateDBModel(video("v2", "301", 1000), false));
        assertTrue(AbsDbHelper.saveOrUpdateDBModel(video("v3", "302", null), false));
        VideoCopyDbHelper helper = new VideoCopyDbHelper();
        List<VideoCopysModel> found = helper.queryExerciseWithCourseId("301", 1000);
        assertEquals(2, found.size());
        VideoCopysModel v1 = found.get(0);
        assertEquals(Arrays.asList("v1", "/sdcard/v1.mp4", 1735689600123L, true, null),
                Arrays.asList(v1.uid, v1.videoPath, v1.lastModify, v1.isUpload, v1.uploadStatus));
        assertEquals(1, helper.queryExerciseWithCourseId("302", null).size());

        assertTrue(AbsDbHelper.deleteDBModel(v1));
        assertEquals(Arrays.asList("v2"), Arrays.asList(helper.queryExerciseWithCourseId("301", 1000).get(0).uid));
        assertEquals(1, helper.deleteCourseWareWithCourseId("302", null));
        assertEquals(0, helper.queryExerciseWithCourseId("302", null).size());
    }
}
