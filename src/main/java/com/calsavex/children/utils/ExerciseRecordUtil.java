package com.calsavex.children.utils;

import com.calsavex.children.common.Constants;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.CameraPreview2;
import com.calsavex.funmily.util.RecordUtil;

/**
 * 练习时录制孩子的视频：RecordUtil 加上本次练习的班级、课件、类别和名称
 */
public class ExerciseRecordUtil extends RecordUtil {

    private String classRoomId;
    private String courseId;
    private int playCategory;
    private String videoName;

    /**
     * @param preview      摄像头预览
     * @param classRoomId  班级id(作业时)
     * @param courseId     课件id
     * @param playCategory 练习类别，作为视频的来源类型
     * @param videoName    视频(课件)名称
     */
    public ExerciseRecordUtil(CameraPreview2 preview, String classRoomId, String courseId, int playCategory, String videoName) {
        super(preview);
        this.classRoomId = classRoomId;
        this.courseId = courseId;
        this.playCategory = playCategory;
        this.videoName = videoName;
    }

    @Override
    public int getSourceType() {
        return playCategory;
    }

    @Override
    public void setUpVideoCopyModel(VideoCopysModel model) {
        model.setClassRoomId(classRoomId);
        model.setCourseWareId(courseId);
        model.setTitle(videoName);
        model.videoName = videoName;
        if (Constants.getUser() != null) {
            model.setPlayerId(Constants.getUser().playerId);
        }
    }
}
