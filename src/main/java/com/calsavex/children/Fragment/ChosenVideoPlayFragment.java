/*
 * Plays one chosen video in a fragment: init reads a serialized ChosenContentModel from the
 * arguments and passes its cover and URL to the DynamicVideoController in the layout. Lifecycle
 * callbacks forward resume, pause and destroy to that controller. Configuration changes switch its
 * orientation and report the portrait state to an optional listener. The controller is set only in
 * initVideo, so onResume, onPause and onConfigurationChanged assume init has already run.
 */
package com.calsavex.children.Fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.calsavex.children.R;
import com.calsavex.children.activity.controller.DynamicVideoController;
import com.calsavex.children.model.ChosenContentModel;
import com.obtazo.library.abs.AbsFragment;

public class ChosenVideoPlayFragment extends AbsFragment {
    public static final String PARAM_VIDEO_MODEL = "chosenContentVideo";
    ChosenContentModel model;

    private static final String TAG = "AbsDynamicActivity";
    DynamicVideoController videoController;

    @Override
    protected int getViewId() {
        return R.layout.item_viewpager_video;
    }

    private void initVideo() {
        videoController = (DynamicVideoController) findViewById(R.id.lay_dynamic_video);
        videoController.initController(getActivity());
        videoController.setCover(model.collectCover);
        videoController.init(model.collectUrl);
        videoController.showController();
        videoController.setNeedLandShare(false);//不需要显示分享功能
    }

    @Override
    protected void init() {
        // The arguments must hold a ChosenContentModel under PARAM_VIDEO_MODEL, because neither
        // the bundle nor the model is null-checked before initVideo uses it.
        model = (ChosenContentModel) getArguments().getSerializable(PARAM_VIDEO_MODEL);
        initVideo();
    }

    /**
     * Replaces the model only in an existing argument bundle and does nothing when none was set;
     * the controller is untouched, so the new model is read only when init runs again.
     */
    public void updateArguments(ChosenContentModel videoModel){
        Bundle bundle = getArguments();
        if (bundle!=null) {
            bundle.putSerializable(PARAM_VIDEO_MODEL, videoModel);
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        videoController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoController.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(videoController!= null){
            Log.d(TAG, "onDestroy: ");
            videoController.destory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoController.changeOrientation();

        if(onScreenChangeListener != null){
            onScreenChangeListener.onScreenChange(videoController.isScreenPortrait());
        }
    }


    /**
     * Stops playback before releasing the controller; the null check covers calls made before
     * init.
     */
    public void stop(){
        if(videoController!= null){
            Log.d(TAG, "onDestroy: ");
            videoController.stop();
            videoController.destory();
        }
    }
    /**
     * isPor is the controller's isScreenPortrait result after the orientation change.
     */
    public interface OnScreenChangeListener{
        void onScreenChange(boolean isPor);
    }

    OnScreenChangeListener onScreenChangeListener;

    public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
        this.onScreenChangeListener = onScreenChangeListener;
    }
}
