package com.obtazo.library.abs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calsavex.checkupdate.UpdateManager;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.interfaces.ActivityInterface;

/**
 * Activity基类：注册到AbsActivityManager，右滑返回，全屏，防止重复打开同一页面，上下文菜单
 */
public class AbsActivity extends Activity implements ActivityInterface, View.OnClickListener,
        GestureDetector.OnGestureListener {

    /** 同一页面在此时间内不重复打开 */
    private static final long RESTRICT_STARTING_TIME = 500;
    /** 右滑返回的最小距离（dp） */
    private static final int FLING_BACK_DISTANCE = 100;

    private boolean hasFinishAnimation = false;
    private boolean needGestureDetector = true;
    private boolean needRestrictStarting = true;
    private GestureDetector gestureDetector;

    private String lastStartedComponent;
    private long lastStartedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbsActivityCompat.getInstance().onCreate(this, savedInstanceState);
        AbsActivityManager.getManager().addActivity(this);
        gestureDetector = new GestureDetector(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needCheckUpdate()) {
            UpdateManager.checkUpdate(this);
        }
    }

    @Override
    protected void onDestroy() {
        AbsActivityManager.getManager().removeActivity(this);
        super.onDestroy();
    }

    /** 是否在显示时检查更新 */
    protected boolean needCheckUpdate() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        AbsActivityCompat.getInstance().onSetContentView(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        AbsActivityCompat.getInstance().onSetContentView(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        AbsActivityCompat.getInstance().onSetContentView(this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ViewGroup getDecorView() {
        return (ViewGroup) getWindow().getDecorView();
    }

    /** true：关闭时不再播放切换动画 */
    @Override
    public void setHasFinishAnimation(boolean hasFinishAnimation) {
        this.hasFinishAnimation = hasFinishAnimation;
    }

    @Override
    public boolean hasFinishAnimation() {
        return hasFinishAnimation;
    }

    @Override
    public void finish() {
        super.finish();
        if (hasFinishAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    /** 是否右滑返回，在super.onCreate之前设置 */
    public void setNeedGestureDetector(boolean needGestureDetector) {
        this.needGestureDetector = needGestureDetector;
    }

    /** 是否限制短时间内重复打开同一页面 */
    public void setNeedRestrictStarting(boolean needRestrictStarting) {
        this.needRestrictStarting = needRestrictStarting;
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * @param anim false：不播放切换动画
     */
    public void startActivity(Intent intent, boolean anim) {
        startActivity(intent);
        if (!anim) {
            overridePendingTransition(0, 0);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean anim) {
        startActivityForResult(intent, requestCode);
        if (!anim) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (needRestrictStarting && intent != null && intent.getComponent() != null) {
            String component = intent.getComponent().getClassName();
            long now = SystemClock.uptimeMillis();
            if (component.equals(lastStartedComponent) && now - lastStartedTime < RESTRICT_STARTING_TIME) {
                return;
            }
            lastStartedComponent = component;
            lastStartedTime = now;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (needGestureDetector && gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 弹出上下文菜单：onCreateMenuDialog中添加菜单项，选中后回调onMemuDialogItemSelected */
    public void showMenuDialog(final View v) {
        ContextMenuDialog dialog = new ContextMenuDialog(this, v, new ContextMenuDialog.OnMenuItemSelectedListener() {

            @Override
            public void onMenuItemSelected(View showView, CharSequence title, int groupId, int itemId, int order) {
                onMemuDialogItemSelected(showView, title, groupId, itemId, order);
            }
        });
        onCreateMenuDialog(dialog, v);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                onMemuDialogCancel(v);
            }
        });
        dialog.show();
    }

    public void onCreateMenuDialog(ContextMenuDialog dialog, View v) {
    }

    public void onMemuDialogItemSelected(View v, CharSequence title, int groupId, int itemId, int order) {
    }

    public void onMemuDialogCancel(View v) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /** 向右滑动返回 */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!needGestureDetector || e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = Math.abs(e2.getY() - e1.getY());
        if (dx > FLING_BACK_DISTANCE * getResources().getDisplayMetrics().density && dy < dx / 2) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
