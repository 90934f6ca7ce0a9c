package com.obtazo.library.abs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.obtazo.library.interfaces.NotRequestValue;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络任务：在线程池中请求，在主线程回调。
 * 地址 = getApiMethodName()（以http开头时）或 getRequesturl() + getApiMethodName()；
 * request的字段作为表单参数发送；返回 {"returnCode":0, "returnMsg":"", "items":...}，
 * returnCode为0时整个json交给praseJson，否则回调onTaskFailed(returnMsg, returnCode)。
 */
public abstract class AbsTask<T> implements OnTaskCompleteListener<T> {

    private static final String TAG = "AbsTask";
    private static final String LAST_PREFERENCES = "abs_task_last";
    private static final String KEY_RETURN_CODE = "returnCode";
    private static final String KEY_RETURN_MSG = "returnMsg";

    /** 网络错误 */
    public static final int CODE_NET_ERROR = -1;
    /** 返回数据无法解析 */
    public static final int CODE_PARSE_ERROR = -2;

    private static final String MSG_NET_ERROR = "网络连接失败，请稍后重试";
    private static final String MSG_PARSE_ERROR = "数据解析错误";
    private static final String MSG_FAILED = "请求失败";
    private static final String MSG_LOADING = "加载中...";

    /** needRestart时最多重试次数及每次间隔 */
    private static final int MAX_RESTART_COUNT = 3;
    private static final long RESTART_DELAY = 3000;

    protected Context context;
    /** 请求参数，可在再次start()前替换 */
    public AbsRequest request;
    protected OnTaskCompleteListener<T> onTaskCompleteListener;

    /** 失败时是否弹出提示（还需needFailedToast为true） */
    public boolean needToast = false;
    /** 为false时失败不弹提示，由调用者在onTaskFailed中处理 */
    public boolean needFailedToast = true;
    /** 先回调上次成功的结果（按getApiMethodName()+getLastTag()保存），再请求网络 */
    public boolean needLast = false;
    /** 有上次的结果时只回调上次的结果，不再请求网络 */
    public boolean needOnlyLast = false;
    /** 网络错误时自动重新请求 */
    public boolean needRestart = false;
    /** 是否添加请求头（getHeaders()） */
    public boolean needHeader = true;
    /** 是否正在请求 */
    public volatile boolean isSending = false;
    /** 0：不显示加载框，其它：请求时显示加载框（context为Activity时） */
    public int progressDialogType = 0;
    public HttpManger.MethodType method_type = HttpManger.MethodType.post;

    /** 每次start/cancel加1，旧的请求结果不再回调 */
    private int runId;
    private int restartCount;
    /** 本次start已回调过上次的结果 */
    private volatile boolean lastDelivered;
    private ProgressDialog progressDialog;

    public AbsTask(Context context, AbsRequest request) {
        this(context, request, null);
    }

    public AbsTask(Context context, AbsRequest request, OnTaskCompleteListener<T> onTaskCompleteListener) {
        this.context = context;
        this.request = request;
        this.onTaskCompleteListener = onTaskCompleteListener;
        init();
    }

    /** 在构造方法中调用，子类在此设置needLast等参数 */
    protected void init() {
    }

    protected abstract String getApiMethodName();

    /** 服务器地址，发送时取值 */
    protected String getRequesturl() {
        return "";
    }

    /** 请求的完整地址 */
    protected String getUrl() {
        String api = getApiMethodName();
        if (api != null && api.startsWith("http")) {
            return api;
        }
        String base = getRequesturl();
        return (base == null ? "" : base) + (api == null ? "" : api);
    }

    protected abstract T praseJson(JSONObject json) throws Throwable;

    /** needLast时区分缓存的标识 */
    protected String getLastTag() {
        return "";
    }

    /** needHeader为true时添加的请求头，由应用重写 */
    protected Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public void start() {
        start(false, true);
    }

    public void start(boolean loadMore) {
        start(loadMore, true);
    }

    protected void start(boolean loadMore, boolean showLoading) {
        restartCount = 0;
        lastDelivered = false;
        send(loadMore, showLoading);
    }

    private void send(final boolean loadMore, boolean showLoading) {
        final int id;
        synchronized (this) {
            id = ++runId;
        }
        isSending = true;
        if (showLoading) {
            showProgressDialog();
        }
        final boolean useLast = (needLast || needOnlyLast) && !loadMore;
        final String lastKey = useLast ? getLastKey() : null;
        // 自动重试时不再重复回调上次的结果
        final String lastJson = useLast && restartCount == 0 ? readLast(lastKey) : null;
        final String url = getUrl();
        final Map<String, String> params = getRequestParams(request);
        final Map<String, String> headers = needHeader ? getHeaders() : null;
        final HttpManger.MethodType type = method_type;
        ThreadPoolManager.httpExecute(new Runnable() {

            @Override
            public void run() {
                if (lastJson != null) {
                    try {
                        T last = praseJson(new JSONObject(lastJson));
                        if (needOnlyLast) {
                            postComplete(id, last, false);
                            return;
                        }
                        postLast(id, last);
                        lastDelivered = true;
                    } catch (Throwable e) {
                        Log.e(TAG, "last json of " + lastKey, e);
                    }
                }
                String body;
                try {
                    body = HttpManger.request(url, type, params, headers);
                } catch (Exception e) {
                    Log.e(TAG, url, e);
                    int code = e instanceof HttpManger.HttpStatusException
                            ? -((HttpManger.HttpStatusException) e).statusCode : CODE_NET_ERROR;
                    if (needRestart && restartCount < MAX_RESTART_COUNT) {
                        postRestart(id, loadMore);
                    } else if (!lastDelivered) {
                        postFailed(id, MSG_NET_ERROR, code);
                    } else {
                        postFinish(id);
                    }
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Throwable e) {
                    Log.e(TAG, url + " : " + body, e);
                    if (lastDelivered) {
                        postFinish(id);
                    } else {
                        postFailed(id, MSG_PARSE_ERROR, CODE_PARSE_ERROR);
                    }
                    return;
                }
                int returnCode = json.optInt(KEY_RETURN_CODE, 0);
                if (returnCode != 0) {
                    String msg = json.optString(KEY_RETURN_MSG, "");
                    postFailed(id, msg.length() > 0 ? msg : MSG_FAILED, returnCode);
                    return;
                }
                T result;
                try {
                    result = praseJson(json);
                } catch (Throwable e) {
                    Log.e(TAG, url + " : " + body, e);
                    postFailed(id, MSG_PARSE_ERROR, CODE_PARSE_ERROR);
                    return;
                }
                if (useLast) {
                    writeLast(lastKey, body);
                }
                postComplete(id, result, loadMore);
            }
        });
    }

    /** 取消请求，之后不再回调结果 */
    public void cancel() {
        synchronized (this) {
            runId++;
        }
        if (isSending) {
            isSending = false;
            dismissProgressDialog();
            onTaskFinish();
            onTaskCancel();
        }
    }

    private boolean isCurrent(int id) {
        synchronized (this) {
            return id == runId;
        }
    }

    /** 请求结束（成功、失败、取消）时调用，在回调结果之前 */
    protected void onTaskFinish() {
    }

    private void postLast(final int id, final T result) {
        MainHandlerUtil.post(new Runnable() {

            @Override
            public void run() {
                if (isCurrent(id)) {
                    dispatch(new Runnable() {

                        @Override
                        public void run() {
                            onTaskComplete(result);
                        }
                    });
                }
            }
        });
    }

    private void postComplete(final int id, final T result, final boolean loadMore) {
        MainHandlerUtil.post(new Runnable() {

            @Override
            public void run() {
                if (!isCurrent(id)) {
                    return;
                }
                end();
                dispatch(new Runnable() {

                    @Override
                    public void run() {
                        if (loadMore) {
                            onTaskLoadMoreComplete(result);
                        } else {
                            onTaskComplete(result);
                        }
                    }
                });
            }
        });
    }

    private void postFailed(final int id, final String error, final int code) {
        MainHandlerUtil.post(new Runnable() {

            @Override
            public void run() {
                if (!isCurrent(id)) {
                    return;
                }
                end();
                if (needToast && needFailedToast && error != null) {
                    ToastUtil.showErrorToast(error);
                }
                dispatch(new Runnable() {

                    @Override
                    public void run() {
                        onTaskFailed(error, code);
                    }
                });
            }
        });
    }

    private void postFinish(final int id) {
        MainHandlerUtil.post(new Runnable() {

            @Override
            public void run() {
                if (isCurrent(id)) {
                    end();
                }
            }
        });
    }

    private void postRestart(final int id, final boolean loadMore) {
        MainHandlerUtil.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isCurrent(id)) {
                    restartCount++;
                    send(loadMore, false);
                }
            }
        }, RESTART_DELAY * (restartCount + 1));
    }

    private void end() {
        isSending = false;
        dismissProgressDialog();
        onTaskFinish();
    }

    /** 回调中的异常不影响任务本身（如未绑定列表控件的任务） */
    private void dispatch(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            Log.e(TAG, getClass().getName() + " callback", e);
        }
    }

    private void showProgressDialog() {
        if (progressDialogType == 0 || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(MSG_LOADING);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                Log.e(TAG, "dismiss", e);
            }
        }
    }

    private String getLastKey() {
        String tag = getLastTag();
        return getApiMethodName() + "#" + (tag == null ? "" : tag);
    }

    private static SharedPreferences getLastPreferences() {
        AbsApplication application = AbsApplication.getInstance();
        return application == null ? null : application.getSharedPreferences(LAST_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String readLast(String key) {
        SharedPreferences preferences = getLastPreferences();
        return preferences == null ? null : preferences.getString(key, null);
    }

    private static void writeLast(String key, String json) {
        SharedPreferences preferences = getLastPreferences();
        if (preferences != null) {
            preferences.edit().putString(key, json).apply();
        }
    }

    /** request的字段（含父类和私有字段，子类同名字段优先），跳过static和@NotRequestValue */
    private static Map<String, String> getRequestParams(AbsRequest request) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (request == null) {
            return params;
        }
        for (Class<?> cls = request.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(NotRequestValue.class)
                        || params.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(request);
                    params.put(field.getName(), value == null ? null : valueToString(value));
                } catch (Exception e) {
                    Log.e(TAG, field.getName(), e);
                }
            }
        }
        return params;
    }

    private static String valueToString(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            StringBuilder builder = new StringBuilder();
            for (Object item : (Collection<?>) value) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(item);
            }
            return builder.toString();
        }
        if (value.getClass().isArray()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(Array.get(value, i));
            }
            return builder.toString();
        }
        return String.valueOf(value);
    }

    @Override
    public void onTaskComplete(T result) {
        if (onTaskCompleteListener != null) {
            onTaskCompleteListener.onTaskComplete(result);
        }
    }

    @Override
    public void onTaskLoadMoreComplete(T result) {
        if (onTaskCompleteListener != null) {
            onTaskCompleteListener.onTaskLoadMoreComplete(result);
        }
    }

    @Override
    public void onTaskFailed(String error, int state) {
        if (onTaskCompleteListener != null) {
            onTaskCompleteListener.onTaskFailed(error, state);
        }
    }

    @Override
    public void onTaskCancel() {
        if (onTaskCompleteListener != null) {
            onTaskCompleteListener.onTaskCancel();
        }
    }
}
