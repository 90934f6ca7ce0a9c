/*
 * Lists courseware rows in a ListView in one of three modes: picking courseware, showing training
 * progress, or managing uploads. getView reuses each row's holder from the convertView tag and
 * fills the shared fields, then applies the mode-specific fields. In upload mode each row's menu
 * icon carries its CourseWareModel as a tag, and clicking it goes through the inherited
 * showMenuDialog. The menu entries come from onCreateMenuDialog with ids 0 to 3.
 * onMemuDialogItemSelected reads the model back from the view tag and plays, edits, publishes or
 * shares the courseware.
 */
package com.calsavex.children.adapter.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.teacher.CoursewarePlayActivity;
import com.calsavex.children.activity.teacher.CreateStudentWorkActivity;
import com.calsavex.children.activity.teacher.TeacherUploadCoursewareActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.ShareCoursewareTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;

public class CurrentTrainAdapter extends AbsAdapter<CourseWareModel> implements View.OnClickListener{

    /**
     * Display modes; the adapter's mode is fixed when it is constructed.
     */
    public enum Type
    {
        selectCourseware, trainCourseware,uploadCourseware
    }
    
    /**
     * The constructor overwrites this default. A null mode matches neither == test in getView, so
     * it renders like trainCourseware.
     */
    private Type mType = Type.trainCourseware;
    
    public CurrentTrainAdapter(Type type)
    {
        mType = type;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurrentTrainHolder holder = null;
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // in the tag is reused.
        if(convertView == null)
        {
            convertView = View.inflate(parent.getContext(), R.layout.child_list_item_current_train, null);
            holder = new CurrentTrainHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CurrentTrainHolder) convertView.getTag();
        }
        CourseWareModel training = getItem(position);
        
        // Audio courseware is marked in the title and gets the MP3 placeholder cover. For example,
        // name "Song" is shown as "[MP3] Song".
        if(Util.isMp3File(training.cwVideo))
        {
            holder.tv_courseware_name.setText("[MP3] " + training.name);
            loadImage(holder.iv_cover, position, training.cwCover, R.drawable.mp3_bg);
        }
        else
        {
            holder.tv_courseware_name.setText(training.name);
            loadImage(holder.iv_cover, position, training.cwCover, R.drawable.children_default);
        }
        // The menu icon is hidden on every bind, and only upload mode shows it again.
        holder.iv_menu.setVisibility(View.GONE);
        holder.tv_courseware_age.setText(training.categoryName);
        holder.tv_category_name.setText(training.parentCategoryName);
        
        // Picking mode hides the counters and play icon, and shifts the labels: the age slot shows
        // the parent category and the category slot shows the type name.
        if(mType == Type.selectCourseware)
        {
            holder.tv_total_exercise.setVisibility(View.GONE);
            holder.tv_has_exercise.setVisibility(View.GONE);
            holder.iv_play_icon.setVisibility(View.GONE);
            holder.tv_courseware_age.setText(training.parentCategoryName);
            holder.tv_category_name.setText(training.typeName);
        }
        else if(mType == Type.uploadCourseware)
        {
            holder.tv_total_exercise.setVisibility(View.GONE);
            holder.tv_has_exercise.setVisibility(View.GONE);
            holder.iv_menu.setVisibility(View.VISIBLE);
            // The tag carries the model to the menu handler, which has only the clicked view to go
            // on.
            holder.iv_menu.setTag(training);
            holder.iv_menu.setOnClickListener(this);
        }
        else 
        {
            // Training mode shows progress. For example, timesNeed 5 and timesExercised 2 give the
            // need_train text followed by "5" and the trained text followed by "2", each ending
            // with the times unit.
            holder.tv_has_exercise.setVisibility(View.VISIBLE);
            holder.tv_total_exercise.setVisibility(View.VISIBLE);
            holder.tv_total_exercise.setText(Util.getString(R.string.need_train)+training.timesNeed+Util.getString(R.string.ci));
            holder.tv_has_exercise.setText(Util.getString(R.string.trained)+training.timesExercised+Util.getString(R.string.ci));
            holder.tv_courseware_age.setTextColor(parent.getContext().getResources().getColor(R.color.color_999999));
        }
        // The upload time appears only when createdDate is non-empty; TextUtils.isEmpty also
        // treats null as empty.
        if(!TextUtils.isEmpty(training.createdDate))
        {
            holder.tv_upload_time.setVisibility(View.VISIBLE);
            holder.tv_upload_time.setText(training.createdDate);
        }
        else
        {
            holder.tv_upload_time.setVisibility(View.GONE);
        }
        return convertView;
    }
    

    private static class CurrentTrainHolder
    {
        public RoundImageView iv_cover;
        public TextView tv_courseware_name;
        public TextView tv_courseware_age;
        public TextView tv_total_exercise;
        public TextView tv_has_exercise;
        public TextView tv_category_name;
        public TextView tv_upload_time;
        public ImageView iv_play_icon;
        public ImageView iv_menu;
        
        public CurrentTrainHolder(View myTrainCw)
        {
            iv_cover = (RoundImageView)myTrainCw.findViewById(R.id.iv_cover);
            tv_courseware_name = (TextView)myTrainCw.findViewById(R.id.tv_courseware_name);
            tv_courseware_age = (TextView)myTrainCw.findViewById(R.id.tv_courseware_age);
            tv_total_exercise = (TextView)myTrainCw.findViewById(R.id.tv_total_exercise);
            tv_has_exercise = (TextView)myTrainCw.findViewById(R.id.tv_has_exercise);
            tv_category_name = (TextView)myTrainCw.findViewById(R.id.tv_category_name);
            tv_upload_time = (TextView)myTrainCw.findViewById(R.id.tv_upload_time);
            iv_play_icon = (ImageView)myTrainCw.findViewById(R.id.iv_play_icon);
            iv_menu = (ImageView)myTrainCw.findViewById(R.id.iv_menu);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the menu icon in upload mode registers this listener, so every click here opens the
        // courseware menu.
        showMenuDialog(v);
    }

    @Override
    public void onCreateMenuDialog(ContextMenuDialog menu, View v) {
        super.onCreateMenuDialog(menu, v);
        // These ids 0 to 3 are the values tested in onMemuDialogItemSelected: view, edit, publish
        // and share.
        menu.add(0, 0, Util.getString(R.string.check_courseware));
        menu.add(0, 1, Util.getString(R.string.edit_courseware));
        menu.add(0, 2, Util.getString(R.string.public_courseware));
        menu.add(0, 3, Util.getString(R.string.share_courseware));
    }

    @Override
    public void onMemuDialogItemSelected(View v, CharSequence text, int group,
            int id, int index) {
        super.onMemuDialogItemSelected(v, text, group, id, index);
        
        // The clicked view is expected to be the menu icon whose tag holds the row's model; with
        // no model nothing happens.
        final CourseWareModel courseWareModel = (CourseWareModel) v.getTag();

        if(courseWareModel == null)
        {
            return;
        }
        
        if(id == 0)
        {
            // Opens playback with request code 100. The cast requires the row's context to be an
            // AbsActivity, which then receives the result.
            Intent intent = new Intent(v.getContext(), CoursewarePlayActivity.class);
            intent.putExtra("courseware", courseWareModel);
            ((AbsActivity)v.getContext()).startActivityForResult(intent, 100);
        }
        else if(id == 1)
        {
            // Opens the upload screen in modify mode with request code 111, so the host activity
            // can react when editing ends.
            Intent intent = new Intent(v.getContext(), TeacherUploadCoursewareActivity.class);
            intent.putExtra("courseware", courseWareModel);
            intent.putExtra("type", TeacherUploadCoursewareActivity.CWType.modify);
            ((AbsActivity)v.getContext()).startActivityForResult(intent, 111);
        }
        else if(id == 2)
        {
            // Courseware whose video name ends in ".mp3" or ".MP3" cannot be published as student
            // work; an error toast is shown and the branch stops.
            if(courseWareModel.cwVideo!=null && (courseWareModel.cwVideo.endsWith(".mp3") || courseWareModel.cwVideo.endsWith(".MP3")))
            {
                ToastUtil.showErrorToast(Util.getString(R.string.not_public_work_by_mp3));
                return;
            }
            // Publishing starts CreateStudentWorkActivity with the model and does not wait for a
            // result.
            Intent intent = new Intent(v.getContext(), CreateStudentWorkActivity.class);
            intent.putExtra("course_ware", courseWareModel);
            v.getContext().startActivity(intent);
        }
        else if(id == 3)
        {
            try {
                // The input view and its edit text are held in final locals so the confirm
                // callback can read the typed phone number.
                final View shareView = View.inflate(v.getContext(), R.layout.include_input_share_courseware, null);
                final AppCompatEditText appCompatEditText = (AppCompatEditText) shareView.findViewById(R.id.et_input);
                BaseDialog dialog = BaseDialog.getDialog(v.getContext(), null, Util.getString(R.string.work_share_to), null, null, Util.getString(R.string.share_to_he),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The trimmed input is used as the recipient's phone number; blank
                                // input starts no request.
                                String phone = appCompatEditText.getText().toString().trim();
                                if (!TextUtils.isEmpty(phone)) {
                                    // The request pairs the phone number with the courseware uid.
                                    ShareCoursewareTask.ShareCoursewareRequest request = new ShareCoursewareTask.ShareCoursewareRequest(phone, courseWareModel.uid);
                                    new ShareCoursewareTask(v.getContext(), request, new OnTaskCompleteListener<Boolean>() {

                                        @Override
                                        public void onTaskComplete(Boolean data) {
                                            // The dialog is dismissed only when the share
                                            // succeeds; the cancel and failure callbacks do
                                            // nothing.
                                            dialog.dismiss();
                                            ToastUtil.showErrorToast(Util.getString(R.string.share_to_success));
                                        }

                                        @Override
                                        public void onTaskLoadMoreComplete(Boolean data) {

                                        }

                                        @Override
                                        public void onTaskCancel() {

                                        }

                                        @Override
                                        public void onTaskFailed(String codeName, int code) {

                                        }
                                    }).start();
                                }
                            }
                        });
                // The input view is placed in the dialog before it is shown, and the dialog can be
                // closed by back or by an outside touch.
                dialog.showContentView(shareView);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            } catch (Exception e) {
                // Any exception while building or showing the share dialog is printed and
                // swallowed, so no dialog appears.
                e.printStackTrace();
            }

        }
    }
}
