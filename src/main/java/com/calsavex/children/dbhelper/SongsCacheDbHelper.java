package com.calsavex.children.dbhelper;

import com.calsavex.children.model.SongImgCacheEntity;
import com.obtazo.library.abs.AbsDbHelper;

/**
 * 歌曲封面缓存
 */
public class SongsCacheDbHelper extends AbsDbHelper<SongImgCacheEntity> {
}
