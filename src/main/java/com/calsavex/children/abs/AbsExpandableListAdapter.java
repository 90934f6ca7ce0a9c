package com.calsavex.children.abs;

/**
 * 应用的可展开列表适配器基类，分组列表、子项、滚动时暂停加载图片由库中的基类提供
 */
public abstract class AbsExpandableListAdapter<G, C> extends com.obtazo.library.abs.AbsExpandableListAdapter<G, C> {
}
