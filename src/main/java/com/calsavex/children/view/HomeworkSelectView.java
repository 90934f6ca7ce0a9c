/*
 * Fills the base class's select panel with the current user's classrooms. getContentView starts
 * GetClassRoomListTask for the user's playerId. Once a non-empty list arrives, it rebuilds
 * mLinearLayout with one classes row followed by mBottomView and mBottomDismiss. getName maps each
 * ClassRoomModel to its className.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetClassRoomListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

public class HomeworkSelectView extends AbsCoursewareSelectView<ClassRoomModel> {

    public HomeworkSelectView(Context context) {
        super(context);
    }

    public HomeworkSelectView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void getContentView() {
        // With no user from Constants there is no playerId to send, so the panel is left
        // unchanged.
        if (Constants.getUser() == null) {
            return;
        }
        GetClassRoomListTask.GetClassRoomRequest request = new GetClassRoomListTask.GetClassRoomRequest(Constants.getUser().playerId);
        GetClassRoomListTask getClassRoom = new GetClassRoomListTask(getContext(), request, new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {
            @Override
            public void onTaskComplete(ArrayList<ClassRoomModel> result) {
                if (result != null && result.size() > 0) {
                    // Clearing first keeps repeated loads from stacking rows; a null or empty
                    // list, a failure or a cancel leaves the current content.
                    mLinearLayout.removeAllViews();
                    addSubView(result, 0, R.drawable.sx_bj, Util.getString(R.string.classes));
                    mLinearLayout.addView(mBottomView);
                    // mBottomDismiss is added last with MATCH_PARENT height, so it fills the space
                    // under the rows.
                    mLinearLayout.addView(mBottomDismiss, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onTaskFailed(String errMsg, int errCode) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> result) {

            }
        });
        getClassRoom.start();
    }

    @Override
    public String getName(ClassRoomModel model) {
        return model.className;
    }

}
