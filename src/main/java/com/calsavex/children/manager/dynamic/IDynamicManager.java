/*
 * Abstract callback base that receives a loaded list of BaseDynamicModel items and an item count;
 * subclasses implement both.
 */
package com.calsavex.children.manager.dynamic;

import com.calsavex.children.model.dynamic.BaseDynamicModel;

import java.util.ArrayList;

public abstract class IDynamicManager {

    /**
     * 返回列表数据
     */
    public abstract void onLoadListData( ArrayList<BaseDynamicModel> list );

    /**
     * 返回数据个数
     */
    public abstract void onLoadCount( int count );

}
