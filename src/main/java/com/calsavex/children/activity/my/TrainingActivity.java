/*
 * Hosts the exercising fragment declared in its layout and gives that fragment each back press
 * before the default back handling runs.
 */
package com.calsavex.children.activity.my;

import android.os.Bundle;

import com.calsavex.children.Fragment.ExercisingFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;

public class TrainingActivity extends ChildrenBaseActivity {

    private ExercisingFragment exercisingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        exercisingFragment = (ExercisingFragment) getFragmentManager().findFragmentById(R.id.undo_homework);
        setTitle(Util.getString(R.string.train_ing));
    }

    @Override
    public void onBackPressed() {
        // The fragment is found by the undo_homework id and may be null, so it is checked before
        // the back press is forwarded.
        if(exercisingFragment != null){
            exercisingFragment.onBackPressed();
        }
        super.onBackPressed();
    }
}
