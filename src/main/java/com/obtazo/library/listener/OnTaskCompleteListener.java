package com.obtazo.library.listener;

/**
 * 网络任务回调（均在主线程回调）
 */
public interface OnTaskCompleteListener<T> {

    public void onTaskComplete(T result);

    /** start(true)加载更多时的回调 */
    public void onTaskLoadMoreComplete(T result);

    /**
     * @param error 错误信息
     * @param state 服务器返回的returnCode，网络错误时为负数或http状态码
     */
    public void onTaskFailed(String error, int state);

    public void onTaskCancel();
}
