package com.obtazo.library.abs;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 使用ViewHolder的列表适配器：onCreateView创建item布局，holder保存在布局的tag中
 * （onCreateView中未创建holder时通过H的(int, View)构造方法创建），onGetView绑定数据
 */
public abstract class AbsHolderAdapter<T, H extends AbsHolderAdapter.AbsHolder> extends AbsAdapter<T> {

    public AbsHolderAdapter() {
    }

    public AbsHolderAdapter(List<T> list) {
        super(list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        boolean reused = view != null && view.getTag() instanceof AbsHolder;
        H holder;
        if (reused) {
            holder = (H) view.getTag();
        } else {
            view = onCreateView(parent, viewType);
            if (view.getTag() instanceof AbsHolder) {
                holder = (H) view.getTag();
            } else {
                holder = createHolder(viewType, view);
            }
            onHolderCreated(holder, view, viewType);
        }
        holder.position = position;
        onGetView(getItem(position), holder, parent, view, position, viewType, reused);
        return view;
    }

    @SuppressWarnings("unchecked")
    private H createHolder(int viewType, View view) {
        Class<?> holderClass = null;
        for (Class<?> cls = getClass(); cls != null && holderClass == null; cls = cls.getSuperclass()) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == AbsHolderAdapter.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (arg instanceof Class) {
                    holderClass = (Class<?>) arg;
                }
            }
        }
        if (holderClass == null) {
            holderClass = AbsHolder.class;
        }
        try {
            Constructor<?> constructor = holderClass.getDeclaredConstructor(int.class, View.class);
            constructor.setAccessible(true);
            return (H) constructor.newInstance(viewType, view);
        } catch (Exception e) {
            throw new IllegalStateException("can not create " + holderClass.getName(), e);
        }
    }

    /** 创建item布局 */
    protected abstract View onCreateView(ViewGroup parent, int viewType);

    /** holder创建后调用（设置监听等） */
    protected void onHolderCreated(H holder, View view, int viewType) {
    }

    /**
     * 绑定数据
     *
     * @param reused 是否复用了之前的布局
     */
    protected abstract void onGetView(T item, H holder, ViewGroup parent, View view, int position, int viewType,
                                      boolean reused);

    public static class AbsHolder {

        public final View rootView;
        /** 当前绑定的位置 */
        protected int position;

        public AbsHolder(int viewType, View view) {
            this.rootView = view;
            view.setTag(this);
        }
    }
}
