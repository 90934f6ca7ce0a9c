package com.calsavex.children.adapter.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.view.ExerciseDownloadView;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;

import java.io.File;
import java.util.HashMap;

/**
 * Lists courseware the user is currently training on, with progress, a continue button and a
 * finish button. Continue checks for a local reference video. If one exists it launches
 * ExerciseActivity; otherwise it starts a download in the row's ExerciseDownloadView and records
 * the row's holder in down_holder under the courseware uid. getView consults that map to show
 * either the progress view or the button. The download callbacks look up the string they receive
 * in the same map to swap the views back. stopDownload asks every row still in the map to stop.
 */
public class ExercisingAdapter extends AbsAdapter<CourseWareModel> implements View.OnClickListener, ExerciseDownloadView.onDownloadFinishListener{

    /**
     * Maps a courseware uid to the holder of the row whose download is running. Entries are added
     * when a download starts and removed in onDownloadFinish.
     */
    private final HashMap<String, Holder> down_holder = new HashMap<>();

    /**
     * The activity is used as the context for starting ExerciseActivity, so gotoExercise needs it
     * to be non-null.
     */
    public Activity activity;

    public ExercisingAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_zzxl, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);

            // Listeners are attached only when a row is inflated, because recycled rows keep
            // theirs.
            holder.btnJxxl.setOnClickListener(this);
            holder.btnWysc.setOnClickListener(this);
            holder.exercise_download_view.setListener(this);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tags are refreshed on every bind. The finish button holds its position. The continue
        // button holds both its holder, as the default tag, and its position, keyed by
        // R.id.btn_jxxl, because onClick needs both.
        holder.btnWysc.setTag(position);
        holder.btnJxxl.setTag(holder);
        holder.btnJxxl.setTag(R.id.btn_jxxl, position);

        CourseWareModel model = getItem(position);
        loadImage(holder.ivCover, position, model.cwCover, R.drawable.children_default);

        holder.tvTitle.setText(model.name);
        // For example, 3 of 5 exercises done shows the trained text, then " 3/5 ", then the times
        // unit.
        holder.tvLxCount.setText(Util.getString(R.string.trained)+" "+model.timesExercised+"/"+model.timesNeed+" "+Util.getString(R.string.ci));
        // The finish button appears once the exercised count reaches the target, so both 5 of 5
        // and 6 of 5 show it.
        if(model.timesExercised>=model.timesNeed){
            holder.btnWysc.setVisibility(View.VISIBLE);
        }else{
            holder.btnWysc.setVisibility(View.GONE);
        }
        // While this courseware downloads, the progress view replaces the continue button.
        // INVISIBLE keeps the button's space in the layout.
        if(down_holder.containsKey(model.uid)){
            holder.exercise_download_view.setVisibility(View.VISIBLE);
            holder.btnJxxl.setVisibility(View.INVISIBLE);
        }else{
            holder.exercise_download_view.setVisibility(View.GONE);
            holder.btnJxxl.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jxxl:
                Holder holder = (Holder) v.getTag();
                CourseWareModel model = getItem((int) v.getTag(R.id.btn_jxxl));
                downloadFileIfNotExist(model,holder);
                break;
            case R.id.btn_wysc:
                int position = (int) v.getTag();
                Intent intent = new Intent(v.getContext(), ExerciseFinishActivity.class);
                // The finish screen receives a VideoCopysModel built from the courseware's uid,
                // name and learning type, plus progress counts and video paths.
                VideoCopysModel item = new VideoCopysModel();
                CourseWareModel mCourseWareModel = getItem(position);

                item.courseWareId = mCourseWareModel.uid;
                item.videoName = mCourseWareModel.name;
                item.sourceType = mCourseWareModel.learningType;

                intent.putExtra("PARAM_MODEL", item);
                intent.putExtra("PARAM_PRACTICED_TIME",mCourseWareModel.timesExercised);
                intent.putExtra("PARAM_TARGET_PRACTICE_TIME",mCourseWareModel.timesNeed);
                // The local path is derived from the remote reference video name, and the remote
                // name is passed alongside it.
                intent.putExtra("PARAM_LOCAL_VIDEO_PATH", FileUtils.getDownloadPath(mCourseWareModel.refVideo));
                intent.putExtra("PARAM_REF_VIDEO_PATH", mCourseWareModel.refVideo);
                intent.putExtra("PARMA_SHOW_MORE_VIDEO",true);//显示更多视频
                v.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public void onDownloadFinish(String url) {
        // Callbacks for keys with no recorded row change nothing.
        Holder holder = down_holder.get(url);//该文件下载完成
        if(holder!=null){
            holder.btnJxxl.setVisibility(View.VISIBLE);
            holder.exercise_download_view.setVisibility(View.GONE);
            // Removing the entry makes later binds show the continue button instead of the
            // progress view.
            down_holder.remove(url);
        }
    }

    @Override
    public void onDownloadStart(String url) {
        Holder holder = down_holder.get(url);//该文件正在下载
        if(holder!=null){
            holder.btnJxxl.setVisibility(View.INVISIBLE);
            holder.exercise_download_view.setVisibility(View.VISIBLE);
        }
    }

    private final class Holder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvLxCount;
        TextView btnJxxl;
        TextView btnWysc;
        ExerciseDownloadView exercise_download_view;

        public Holder(View v) {
            this.ivCover = (ImageView) v.findViewById(R.id.iv_cover);
            this.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            this.tvLxCount = (TextView) v.findViewById(R.id.tv_lx_count);
            this.btnJxxl = (TextView) v.findViewById(R.id.btn_jxxl);
            this.btnWysc = (TextView) v.findViewById(R.id.btn_wysc);
            this.exercise_download_view = (ExerciseDownloadView) v.findViewById(R.id.exercise_download_view);
        }
    }

    /**
     * Returns the live map itself, so callers see and change the same download state.
     */
    public HashMap<String, Holder> getDownLoadHolder(){
        return down_holder;
    }
    /**
     *  检查课件的参考视频是否已下载：有本地文件则进入练习，否则开始下载
     * @param model
     * @param holder
     */
    private void downloadFileIfNotExist(CourseWareModel model,final Holder holder){
        // With a list of reference videos, the first one already on disk is used. Only when none
        // exists is the download started for the whole model.
        if(model.refVideoList!=null && model.refVideoList.size()>0){
            for(int i=0;i<model.refVideoList.size();i++){
                String fileName = model.refVideoList.get(i);
                String path = FileUtils.getDownloadPath(fileName);
                File file = new File(path);
                if (file.exists()) {
                    gotoExercise(model,path);
                    return;
                }
            }
            holder.exercise_download_view.startDownload(model);
            // The holder is recorded after the download starts, so getView and the callbacks can
            // find this row by the courseware uid.
            down_holder.put(model.uid, holder);
        }else{
            // Without a list, the single refVideo decides between exercising now and downloading.
            String path = FileUtils.getDownloadPath(model.refVideo);
            File file = new File(path);
            if (file.exists()) {
                gotoExercise(model, path);
            } else {
                holder.exercise_download_view.startDownload(model);
                down_holder.put(model.uid, holder);
            }
        }
    }

    /**
     * 视频已在本地，进入练习
     * @param model
     * @param path
     */
    private void gotoExercise(CourseWareModel model,String path){
        Intent intent = new Intent(activity, ExerciseActivity.class);
        // Target count, courseware id and minimum record time are sent as strings, while the
        // practised count is sent as an int, so the receiver must read each with the matching
        // type.
        intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", ""+model.timesNeed);
        intent.putExtra("PARAM_VIDEO_PATH", path);
        intent.putExtra("PARAM_VIDEO_NAME", model.name);
        intent.putExtra("PARAM_CATEGORY", model.learningType);
        intent.putExtra("PARAM_COURSEWAREID", ""+model.uid);
        intent.putExtra("PARAM_MIN_RECORD_TIME", ""+model.minDurationNeed);
        intent.putExtra("PARAM_PRACTISED_TIME", model.timesExercised);

        activity.startActivity(intent);
    }

    private boolean isFinishing(){
        if(activity==null || activity.isFinishing()){
            return true;
        }else{
            return false;
        }
    }

    public void stopDownload(){
        // Only courseware still present in the adapter's list is stopped; the map entries
        // themselves are left in place.
        if(down_holder!=null && down_holder.size()>0){
            for(CourseWareModel model:list){
                Holder holder = down_holder.get(model.uid);
                if(holder!=null){
                    holder.exercise_download_view.stopDownload(model);
                }
            }
        }
    }

}
