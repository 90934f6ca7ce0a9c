/*
 * Shows the teacher class layout and does nothing else: it loads no data and passes every click to
 * the base activity.
 */
package com.calsavex.children.activity.teacher;

import android.os.Bundle;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;

public class TeacherClassActivity extends ChildrenBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_my_class_layout);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
