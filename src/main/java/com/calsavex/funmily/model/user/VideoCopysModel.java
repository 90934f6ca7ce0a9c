/*
 * Holds the metadata for one copied short video as a database model: local and server paths for
 * video, audio and cover, duration, size, dimensions, source type and upload flags. Getters for
 * boxed numbers and the Boolean turn null into 0 or false, so callers always get primitives even
 * when a field was never set. The nested Status implementations pair a localized label and a
 * parsed color with one of the int state codes, and the UI state lives in the status field.
 * setBoxAlbumPhotoModel fills a few fields from a BoxAlbumPhotoModel.
 */
package com.calsavex.funmily.model.user;

import android.graphics.Color;
import android.text.TextUtils;

import com.aske.idku.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.BaseDbModel;
import com.calsavex.children.model.BoxAlbumPhotoModel;
import com.obtazo.library.interfaces.NotDBValue;

//拷贝的视频Model
public class VideoCopysModel extends BaseDbModel {

    /**
     * Hex color strings are turned into ARGB ints by Color.parseColor inside the nested Status
     * classes.
     */
    @NotDBValue
    public static final String COLOR_RED = "#e97979";

    /**
     * COLOR_GRAY is used only by the Time status.
     */
    @NotDBValue
    public static final String COLOR_GRAY = "#9b9b9b";

    /**
     * COLOR_BLUE is shared by every Status implementation except Time, so those states differ only
     * by label and code.
     */
    @NotDBValue
    public static final String COLOR_BLUE = "#fc8163";

    /**
     * These are the state codes returned by Status.curStatus. TIME is 0, which is also what
     * getUploadStatus returns when uploadStatus is null.
     */
    @NotDBValue
    public static final int TIME = 0;

    /**
     * Code 1 is returned by both PrepareDownload and Downloading, so curStatus alone cannot tell
     * those two states apart.
     */
    @NotDBValue
    public static final int Downloading = 1;

    @NotDBValue
    public static final int DownloadSuccess = 2;

    @NotDBValue
    public static final int UploadSuccess = 3;

    @NotDBValue
    public static final int PrepareUpload = 4;

    @NotDBValue
    public static final int Uploading = 5;

    /**
     * These are the source type codes kept in sourceType. getSourceType returns 0 for a null
     * field, the same value as SOURCE_TYPE_KTV, so an unset source reads as this type.
     */
    @NotDBValue
    public static final int SOURCE_TYPE_KTV = 0;//ktv合唱

    @NotDBValue
    public static final int SOURCE_TYPE_PIP = 1;//动画PIP

    @NotDBValue
    public static final int SOURCE_TYPE_SIGHT = 2;//特效

    @NotDBValue
    public static final int SOURCE_TYPE_VIDEO_CALL = 3;//视频录制

    @NotDBValue
    public static final int SOURCE_TYPE_COURSE = 4;//同步课程

    /**
     * The codes from here on are not one contiguous range (1000, 1001, 1002, 1003, 1005, 1006 and
     * 10001), so each must be matched by equality with its constant.
     */
    @NotDBValue
    public static final int SOURCE_TYPE_HOMEWORK = 1001;//作业

    @NotDBValue
    public static final int SOURCE_TYPE_EXERCISE = 1000;//运动

    @NotDBValue
    public static final int SOURCE_TYPE_EXERCISE_INTRODUCING = 10001;//运动

    @NotDBValue
    public static final int SOURCE_TYPE_EXERCISE_STUDY = 1002;//运动学习课

    @NotDBValue
    public static final int SOURCE_TYPE_EXERCISE_PARENTING = 1003;//运动亲子课

    @NotDBValue
    public static final int SOURCE_TYPE_ACTIVITY = 1006;//亲子学习课程活动图片

    @NotDBValue
    public static final int SOURCE_TYPE_CURRICULUM = 1005;//首页推荐课程

    private static final long serialVersionUID = 6872058595065685290L;

    public String cover;//封面图

    /**
     * The numeric fields are boxed and may be null. Their setters take primitives, so once a value
     * is set it cannot be put back to null through a setter.
     */
    public Long lastModify;//上次修改时间

    public Long videoTime;//视频时长

    public Long videoSize;//视频大小

    public String nickName;//用户名

    public String classRoomId;//教室id

    public String courseWareId;//课件id

    /**
     * status is left out of equals and hashCode. It holds only the display state object set
     * through setStatus.
     */
    @NotDBValue
    public Status status;

    public String playerId;

    public String lyricPath;

    public String title;

    public String videoName;//视频(课件)名称

    public String songName;//歌名

    public String path;//本地存储路径

    public String videoPath;//短视频所在路径 本地路径

    public String audioPath;

    public String serverVideoPath;

    public String serverAudioPath;

    /**
     * uploadStatus is read through getUploadStatus, which maps null to 0.
     */
    public Integer uploadStatus;

    public Integer sourceType;//短视频来源类型

    public String songId;//歌曲id

    public String compositionId;

    /**
     * This is a boxed Boolean; isUpload() reports false while it is null.
     */
    public Boolean isUpload;

    public String serverCover;//云端封面图

    public String deviceId;//设备ID

    public String wsFileName;//自制控读书记录名称

    public Integer videoWidth;

    public Integer videoHeight;

    public String videoScreenShot;//KTV视频封面

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * A null duration reads as 0, so callers cannot tell an unknown length from a zero-length
     * video.
     */
    public long getVideoTime() {
        return videoTime == null ? 0 : videoTime;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public long getVideoSize() {
        return videoSize == null ? 0 : videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /**
     * The title wins whenever it is non-empty, and songName is only a fallback. TextUtils.isEmpty
     * treats both null and "" as empty. Example: title "" and songName "A" give "A"; title "B"
     * gives "B". The result can therefore differ from the songName field that equals and hashCode
     * compare.
     */
    public String getSongName() {
        return TextUtils.isEmpty(title) ? songName : title;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getServerVideoPath() {
        return serverVideoPath;
    }

    public void setServerVideoPath(String serverVideoPath) {
        this.serverVideoPath = serverVideoPath;
    }

    public String getServerAudioPath() {
        return serverAudioPath;
    }

    public void setServerAudioPath(String serverAudioPath) {
        this.serverAudioPath = serverAudioPath;
    }

    /**
     * uid is not declared in this class; it comes from BaseDbModel and takes part in equals and
     * hashCode.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A null lastModify reads as 0, so an unmodified row sorts before any real timestamp if
     * callers sort on this value.
     */
    public long getLastModify() {
        return lastModify == null ? 0 : lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUploadStatus() {
        return uploadStatus == null ? 0 : uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getSourceType() {
        return sourceType == null ? 0 : sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getCompositionId() {
        return compositionId;
    }

    public void setCompositionId(String compositionId) {
        this.compositionId = compositionId;
    }

    /**
     * A null flag is reported as false.
     */
    public boolean isUpload() {
        return isUpload == null ? false:isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public String getServerCover() {
        return serverCover;
    }

    public void setServerCover(String serverCover) {
        this.serverCover = serverCover;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getWsFileName() {
        return wsFileName;
    }

    public void setWsFileName(String wsFileName) {
        this.wsFileName = wsFileName;
    }

    /**
     * A null width or height reads as 0. Any aspect ratio computed from these values must guard
     * against dividing by a zero height.
     */
    public int getVideoWidth() {
        return videoWidth == null ? 0 : videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight == null ? 0 : videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoScreenShot() {
        return videoScreenShot;
    }

    public void setVideoScreenShot(String videoScreenShot) {
        this.videoScreenShot = videoScreenShot;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public void setClassRoomId(String classRoomId) {
        this.classRoomId = classRoomId;
    }

    public String getCourseWareId() {
        return courseWareId;
    }

    public void setCourseWareId(String courseWareId) {
        this.courseWareId = courseWareId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers 17 fields: duration, size, lastModify, uploadStatus, sourceType,
        // nickName, playerId, lyricPath, songName, the four local and server paths, uid, cover and
        // title. status, the ids, isUpload, serverCover, deviceId, wsFileName, the dimensions and
        // videoScreenShot do not count.
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal to this class when the compared fields
        // match.
        if (!(o instanceof VideoCopysModel)) return false;

        VideoCopysModel videoCopysModel = (VideoCopysModel) o;

        // Each check is null-safe: two fields match when both are null or when equals holds
        // between them.
        if (videoTime != null ? !videoTime.equals(videoCopysModel.videoTime) : videoCopysModel.videoTime != null)
            return false;
        if (videoSize != null ? !videoSize.equals(videoCopysModel.videoSize) : videoCopysModel.videoSize != null)
            return false;
        if (lastModify != null ? !lastModify.equals(videoCopysModel.lastModify) : videoCopysModel.lastModify != null)
            return false;
        if (uploadStatus != null ? !uploadStatus.equals(videoCopysModel.uploadStatus) : videoCopysModel.uploadStatus != null)
            return false;
        if (sourceType != null ? !sourceType.equals(videoCopysModel.sourceType) : videoCopysModel.sourceType != null)
            return false;
        if (nickName != null ? !nickName.equals(videoCopysModel.nickName) : videoCopysModel.nickName != null)
            return false;
        if (playerId != null ? !playerId.equals(videoCopysModel.playerId) : videoCopysModel.playerId != null)
            return false;
        if (lyricPath != null ? !lyricPath.equals(videoCopysModel.lyricPath) : videoCopysModel.lyricPath != null)
            return false;
        if (songName != null ? !songName.equals(videoCopysModel.songName) : videoCopysModel.songName != null)
            return false;
        if (path != null ? !path.equals(videoCopysModel.path) : videoCopysModel.path != null)
            return false;
        if (videoPath != null ? !videoPath.equals(videoCopysModel.videoPath) : videoCopysModel.videoPath != null)
            return false;
        if (audioPath != null ? !audioPath.equals(videoCopysModel.audioPath) : videoCopysModel.audioPath != null)
            return false;
        if (serverVideoPath != null ? !serverVideoPath.equals(videoCopysModel.serverVideoPath) : videoCopysModel.serverVideoPath != null)
            return false;
        if (serverAudioPath != null ? !serverAudioPath.equals(videoCopysModel.serverAudioPath) : videoCopysModel.serverAudioPath != null)
            return false;
        if (uid != null ? !uid.equals(videoCopysModel.uid) : videoCopysModel.uid != null)
            return false;
        if (cover != null ? !cover.equals(videoCopysModel.cover) : videoCopysModel.cover != null)
            return false;
        // The last field's result is returned directly, so reaching this line means all earlier
        // fields matched.
        return title != null ? title.equals(videoCopysModel.title) : videoCopysModel.title == null;
    }

    @Override
    public int hashCode() {
        // This combines the same 17 fields as equals with the usual 31 multiplier, so equal
        // objects hash alike; the field order differs from equals but the result stays consistent.
        // Changing any of these fields while the object sits in a hash-based collection moves it
        // to a different bucket.
        int result = nickName != null ? nickName.hashCode() : 0;
        result = 31 * result + (videoTime != null ? videoTime.hashCode() : 0);
        result = 31 * result + (videoSize != null ? videoSize.hashCode() : 0);
        result = 31 * result + (playerId != null ? playerId.hashCode() : 0);
        result = 31 * result + (lyricPath != null ? lyricPath.hashCode() : 0);
        result = 31 * result + (songName != null ? songName.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (videoPath != null ? videoPath.hashCode() : 0);
        result = 31 * result + (audioPath != null ? audioPath.hashCode() : 0);
        result = 31 * result + (serverVideoPath != null ? serverVideoPath.hashCode() : 0);
        result = 31 * result + (serverAudioPath != null ? serverAudioPath.hashCode() : 0);
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (lastModify != null ? lastModify.hashCode() : 0);
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (uploadStatus != null ? uploadStatus.hashCode() : 0);
        result = 31 * result + (sourceType != null ? sourceType.hashCode() : 0);
        return result;
    }

    /**
     * This copies five fields from the album model; the other fields stay as they were. cover
     * receives the album model's video screenshot, not this class's videoScreenShot field.
     */
    public void setBoxAlbumPhotoModel(BoxAlbumPhotoModel model){
        setSourceType(model.getType());
        setCover(model.getVideoScreenShot());
        // The duration string must be a decimal integer, for example "15000" becomes 15000. A null
        // or non-numeric value makes Long.parseLong throw NumberFormatException after sourceType
        // and cover are already set, leaving videoPath and title unchanged.
        setVideoTime(Long.parseLong(model.getDuration()));
        setVideoPath(model.getShortFilePath());
        setTitle(model.getTitle());
    }

    //////////////////Status////////////////////

    public interface Status{
        /**
         * Implementations return a label, loaded from a string resource through Util.getString in
         * every class except Time.
         */
        String getName();

        /**
         * This returns a color int produced by Color.parseColor, not a resource id.
         */
        int getColor();

        /**
         * This returns one of the int state constants declared above.
         */
        int curStatus();
    }

    /**
     * Time shows an empty label in gray and reports code TIME (0). getName does not read the
     * public name field.
     */
    public static class Time implements Status{
        public String name;

        @Override
        public String getName() {
            return "";
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_GRAY);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.TIME;
        }
    }

    /**
     * PrepareDownload reports the Downloading code (1), not a separate code of its own.
     */
    public static class PrepareDownload implements Status{
        @Override
        public String getName() {
            return Util.getString(R.string.prepare_download);
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_BLUE);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.Downloading;
        }
    }

    /**
     * The nested class shares its name with the int constant. In an expression,
     * VideoCopysModel.Downloading resolves to the field, which is why curStatus returns the int 1
     * rather than the type.
     */
    public static class Downloading implements Status{
        @Override
        public String getName() {
            return Util.getString(R.string.downlaod);
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_BLUE);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.Downloading;
        }
    }

    /**
     * DownloadSuccess carries the save_success label and code 2, both separate from the upload
     * states.
     */
    public static class DownloadSuccess implements Status{
        @Override
        public String getName() {
            return Util.getString(R.string.save_success);
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_BLUE);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.DownloadSuccess;
        }
    }

    /**
     * UploadSuccess reports code 3 with the upload_success label.
     */
    public static class UploadSuccess implements Status{
        @Override
        public String getName() {
            return Util.getString(R.string.upload_success);
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_BLUE);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.UploadSuccess;
        }
    }

    /**
     * PrepareUpload reports code 4. Like the class above it, it relies on the field taking
     * precedence over the same-named type in expression context.
     */
    public static class PrepareUpload implements Status{
        @Override
        public String getName() {
            return Util.getString(R.string.prepare_upload);
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_BLUE);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.PrepareUpload;
        }
    }

    /**
     * Uploading reports code 5, the highest state code, with the uploading label.
     */
    public static class Uploading implements Status{
        @Override
        public String getName() {
            return Util.getString(R.string.uploading);
        }

        @Override
        public int getColor() {
            return Color.parseColor(VideoCopysModel.COLOR_BLUE);
        }

        @Override
        public int curStatus() {
            return VideoCopysModel.Uploading;
        }
    }
}
