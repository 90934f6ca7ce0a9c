/*
 * Shows chosen content items as covers in a RecyclerView. Tapping a cover builds a CourseWareModel
 * from the item's cover, URL and time. Depending on the re-select flag, that model is either
 * returned to the hosting list activity as RESULT_OK, or the upload activity is started with
 * request code 66. The list activity is finished in both cases.
 */
package com.calsavex.children.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.activity.SelectedVideoListActivity;
import com.calsavex.children.activity.teacher.TeacherUploadCoursewareActivity;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.abs.AbsRecyclerAdapter;

public class SelectedVideoAdapter extends AbsRecyclerAdapter implements View.OnClickListener {

    /**
     * True means a tap returns the chosen video as this activity's result; false means a tap
     * starts a new upload.
     */
    private boolean isReSelectSelectedVideo;
    /**
     * Receives the result or starts the next activity; the no-arg constructor leaves it null and
     * the flag false.
     */
    private SelectedVideoListActivity contextActivity;

    public SelectedVideoAdapter(){}

    public SelectedVideoAdapter(boolean isReSelectSelectedVideo,SelectedVideoListActivity context){
        this.isReSelectSelectedVideo = isReSelectSelectedVideo;
        this.contextActivity = context;
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chosen_content,null);
        return new SelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SelectedViewHolder selectedHolder = (SelectedViewHolder)holder;
        // Assumes every item in the base adapter is a ChosenContentModel.
        final ChosenContentModel selectedModel = (ChosenContentModel)getItem(position);
        final SelectedViewHolder holder2 = (SelectedViewHolder) holder;
        loadImage(holder2.cover, position, selectedModel.collectCover, R.drawable.children_default);

        holder2.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseWareModel cw = new CourseWareModel();
                cw.videoCover = selectedModel.collectCover;
                cw.videoPath = selectedModel.collectUrl;
                cw.cwCover = selectedModel.collectCover;
                cw.cwVideo = selectedModel.collectUrl;
                // collectTime must be a decimal number string; anything else, including null,
                // makes Long.parseLong throw NumberFormatException on tap.
                cw.duration = Long.parseLong(selectedModel.collectTime);
                Intent intent = new Intent(contextActivity, TeacherUploadCoursewareActivity.class);
                intent.putExtra("courseware", cw);
                // Tells the upload screen that the courseware comes from a selected video.
                intent.putExtra("type", TeacherUploadCoursewareActivity.CWType.selectedVideoUpload);
                if(isReSelectSelectedVideo)
                {
                    // In re-select mode the intent is not started; it goes back to the caller as
                    // the result.
                    contextActivity.setResult(Activity.RESULT_OK,intent);
                    contextActivity.finish();
                }
                else {
                    // Request code 66 identifies this launch in onActivityResult.
                    contextActivity.startActivityForResult(intent, 66);
                    contextActivity.finish();
                }
            }
        });
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder{

        public ImageView cover;
        public ImageView logoCover;
        private View selectecIcon;

        public SelectedViewHolder( View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            logoCover = (ImageView) itemView.findViewById(R.id.iv_type_logo);

            // The selection checkbox is hidden because this list picks an item by tapping its
            // cover.
            selectecIcon = itemView.findViewById(R.id.cb_select);
            selectecIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
