/*
 * Task-completion listener that is also told the total item count of the list.
 */
package com.calsavex.children.abs;

import com.obtazo.library.listener.OnTaskCompleteListener;

public interface OnTaskTotalCompleteListener<T> extends OnTaskCompleteListener {

	/***
	 * 加载到列表总数时会回调该方法
	 * 
	 * @param sum
	 *            列表总数
	 */
	public void onLoadTotalCount(int sum);
}
