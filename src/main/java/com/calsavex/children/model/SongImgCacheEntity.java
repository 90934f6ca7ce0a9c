/*
 * Local record that caches a song's cover image and names. setVideoCopyModel fills the fields that
 * come from a VideoCopysModel; revised_name, server_cover_path and fileId are not set by either
 * constructor and have to be assigned separately.
 */
package com.calsavex.children.model;

import com.calsavex.children.abs.BaseDbModel;
import com.calsavex.funmily.model.user.VideoCopysModel;

public class SongImgCacheEntity extends BaseDbModel {

    public String revised_name;// 修改后的歌曲名称

    public String origin_name;// 原始名字

    public String local_cover_path;// 本地封面地址

    public String server_cover_path;// 服务端封面地址

    public int sourceType;// 来源

    public String fileId;// 多媒体服务器 ID

    public String playerId;// 学员ID

    public SongImgCacheEntity() {
    }

    public SongImgCacheEntity(VideoCopysModel vcy) {
        setVideoCopyModel(vcy);
    }

    /**
     * Copies five fields from vcy, including its uid, so an entity built this way shares the
     * source's uid; vcy must not be null.
     */
    public void setVideoCopyModel(VideoCopysModel vcy) {
        this.local_cover_path = vcy.cover;
        this.sourceType = vcy.getSourceType();
        this.playerId = vcy.playerId;
        this.origin_name = vcy.songName;
        this.uid = vcy.getUid();
    }
}
