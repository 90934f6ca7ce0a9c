/*
 * Paging request carrying the start offset and the page size used by LoadMoreRefreshTask.
 */
package com.calsavex.children.abs;

public class LoadMoreRequest extends BaseRequest{

	/**当前加载的起始索引位置，从0开始*/
	public int start;
	/**每次请求的条数，默认20条*/
	public int count = 20;
	
}
