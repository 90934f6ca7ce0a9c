package com.calsavex.children.abs;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.obtazo.library.interfaces.AdapterInterface;
import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;

/**
 * 列表任务：解析 items.list 为 ArrayList&lt;T&gt;；绑定了列表控件时，结果直接设置到控件的适配器
 */
public abstract class ListTask<T> extends BaseTask<ArrayList<T>> {

	/** 绑定的列表控件，可为null */
	protected AdapterViewInterface adapterView;

	public ListTask(Context context, BaseRequest request) {
		super(context, request);
	}

	public ListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<T>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public ListTask(AdapterViewInterface adapterView, BaseRequest request) {
		this(adapterView, request, null);
	}

	public ListTask(AdapterViewInterface adapterView, BaseRequest request, OnTaskCompleteListener<ArrayList<T>> onTaskCompleteListener) {
		super(getContext(adapterView), request, onTaskCompleteListener);
		if (adapterView != null) {
			initListViewListeners(adapterView);
		}
	}

	private static Context getContext(AdapterViewInterface adapterView) {
		return adapterView instanceof View ? ((View) adapterView).getContext() : null;
	}

	/** 绑定列表控件，子类在此注册控件的监听 */
	protected void initListViewListeners(AdapterViewInterface adapterView) {
		this.adapterView = adapterView;
	}

	/** 列表数据所在的数组，默认 items.list */
	protected JSONArray getJsonArray(JSONObject json) {
		JSONObject items = json.optJSONObject("items");
		return items == null ? null : items.optJSONArray("list");
	}

	/** 默认用 T(JSONObject) 构造方法（没有时用Gson）解析 getJsonArray() 的每一项 */
	@Override
	protected ArrayList<T> praseJson(JSONObject json) throws Throwable {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = getJsonArray(json);
		if (array == null) {
			return list;
		}
		Class<T> itemClass = getItemClass();
		Constructor<T> constructor = null;
		try {
			constructor = itemClass.getDeclaredConstructor(JSONObject.class);
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			// 用Gson解析
		}
		Gson gson = constructor == null ? new Gson() : null;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			list.add(constructor != null ? constructor.newInstance(item) : gson.fromJson(item.toString(), itemClass));
		}
		return list;
	}

	/** 子类声明的列表项类型 */
	@SuppressWarnings("unchecked")
	private Class<T> getItemClass() {
		Type resolved = resolve(getClass(), ListTask.class, 0);
		if (resolved instanceof Class) {
			return (Class<T>) resolved;
		}
		if (resolved instanceof ParameterizedType) {
			return (Class<T>) ((ParameterizedType) resolved).getRawType();
		}
		throw new IllegalStateException(getClass().getName() + ": unknown item type");
	}

	/** 求 cls 的父类 target 的第 index 个类型参数 */
	private static Type resolve(Class<?> cls, Class<?> target, int index) {
		Class<?> superClass = cls.getSuperclass();
		if (superClass == null) {
			return null;
		}
		Type type = cls.getGenericSuperclass();
		if (superClass == target) {
			return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : null;
		}
		Type found = resolve(superClass, target, index);
		if (found instanceof TypeVariable && type instanceof ParameterizedType) {
			TypeVariable<?>[] params = superClass.getTypeParameters();
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equals(((TypeVariable<?>) found).getName())) {
					return ((ParameterizedType) type).getActualTypeArguments()[i];
				}
			}
		}
		return found;
	}

	@Override
	protected void start(boolean loadMore, boolean showLoading) {
		if (!loadMore && adapterView != null) {
			AdapterInterface adapter = adapterView.getAbsAdapter();
			if (adapter == null || adapter.getSize() == 0) {
				adapterView.showProgress();
			}
		}
		super.start(loadMore, showLoading);
	}

	@Override
	protected void onTaskFinish() {
		if (adapterView != null) {
			adapterView.hideProgress();
		}
		super.onTaskFinish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(ArrayList<T> list) {
		if (adapterView != null && adapterView.getAbsAdapter() != null) {
			adapterView.getAbsAdapter().setList(list);
		}
		super.onTaskComplete(list);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskLoadMoreComplete(ArrayList<T> list) {
		if (adapterView != null && adapterView.getAbsAdapter() != null) {
			adapterView.getAbsAdapter().addAll(list);
		}
		super.onTaskLoadMoreComplete(list);
	}
}
