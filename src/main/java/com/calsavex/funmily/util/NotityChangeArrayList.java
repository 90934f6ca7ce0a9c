/*
 * Wraps ArrayList so each overridden add, insert, bulk add and remove reports the list's new size
 * to one optional listener. The listener is called synchronously on the mutating thread, right
 * after the change.
 */
package com.calsavex.funmily.util;

import java.util.ArrayList;
import java.util.Collection;

public class NotityChangeArrayList<T> extends ArrayList<T> {
	
	/**
	 * Null means no notification, and setting a listener replaces the previous one.
	 */
	public OnChangeListener mListener ;
	
	public void setListener(OnChangeListener mListener) {
		this.mListener = mListener;
	}

	public static interface OnChangeListener {
		
		/**
		 * Receives the size after the change, for instance 3 after adding to a two-element list.
		 */
		public void onChange(int size) ;
		
	}
	
	@Override
	public boolean add(T object) {
		boolean boo = super.add(object);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
		return boo;
	}
	
	@Override
	public void add(int location, T object) {
		super.add(location, object);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
	}
	
	@Override
	public boolean addAll(Collection<? extends T> collection) {
		// Fires even when nothing was added, such as for an empty collection, passing the
		// unchanged size.
		boolean boo = super.addAll(collection);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
		return boo ;
	}
	
	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		boolean boo = super.addAll(location, collection);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
		return boo ;
	}
	
	@Override
	public T remove(int location) {
		T t = super.remove(location);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
		return t ;
	}
	
	@Override
	public boolean remove(Object object) {
		// Fires even when the object was absent and false is returned.
		boolean boo = super.remove(object);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
		return boo ;
	}
	
	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		if (null != mListener) {
			mListener.onChange(this.size());
		}
	}
	
}
