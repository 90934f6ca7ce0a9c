/*
 * Start-up screen that checks permissions each time it starts, then waits one second and decides
 * where the user goes. The permission check is handed to LoadingActivityPermissionsDispatcher: a
 * grant leads to go(), which posts this activity as a Runnable, and a refusal leads to a dialog
 * that offers the settings screen or exits the app. run() shows a user agreement dialog until
 * acceptance is stored in preferences, then opens SplashActivity with a built-in four-page splash
 * model. The agreement dialog is kept in a field so that finish() can dismiss it.
 */
package com.calsavex.children.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.UserProtocolDialog;
import com.calsavex.children.model.User;
import com.calsavex.children.utils.PermissionUtils;
import com.calsavex.funmily.model.SplashInfoModel;
import com.calsavex.funmily.model.SplashPageModel;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.PreferencesUtil;

import java.util.ArrayList;

public final class LoadingActivity extends ChildrenBaseActivity implements Runnable{
    private long time;
    private int count;
    private UserProtocolDialog userProtocolDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the system settings screen repeats the permission
        // check and can reach go() again.
        LoadingActivityPermissionsDispatcher.goWithPermissionCheck(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNeedGestureDetector(false);
        super.onCreate(savedInstanceState);
        time = System.currentTimeMillis();
        //启动页不存限制
        setNeedRestrictStarting(false);
    }

    /**
     * Builds one splash page from a local drawable by storing the resource id as decimal text in
     * imageUrl, so an id of 2131230900 becomes "2131230900".
     */
    private SplashPageModel makeSplashPageModel(int resId){
        SplashPageModel pageModel = new SplashPageModel();
        pageModel.forwardType = 1000;
        pageModel.imageUrl = resId + "";
        return pageModel;
    }

    @Override
    public void onClick(View v) {

    }

    public void go(){
        // Runs run() on the main thread after 1000 ms, with this activity as the Runnable.
        MainHandlerUtil.postDelayed(this,1000);
    }

    public void onPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Util.getString(R.string.permission_set)); // 设置标题
        builder.setMessage(Util.getString(R.string.need_permissions)); // 设置消息正文
        builder.setPositiveButton(Util.getString(R.string.go_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the app's permission settings; coming back later restarts the check in
                // onStart().
                PermissionUtils.gotoPermission(LoadingActivity.this);
            }
        }); // 设置按钮
        builder.setNegativeButton(Util.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //拒绝后直接退出程序
                MApplication.exitApp();
            }
        }); // 设置按钮
        builder.show(); // 显示对话框
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes on only the request code and grant results; the dispatcher chooses between go()
        // and onPermissionDenied().
        LoadingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void run() {
        setHasFinishAnimation(true);
        // Routing happens only when ActivityMgr tracks at most this one activity; otherwise this
        // screen just closes.
        if(ActivityMgr.getInstance().getActivityCount() <= 1) {
            // Until the agreement flag is stored as true, the else branch shows the agreement
            // dialog instead of routing.
            if(PreferencesUtil.readBoolean(UserProtocolDialog.hasAgree, false)){
                SplashInfoModel model = new SplashInfoModel();
                model.expirationTime = 0;
                model.showTime = 3;
                model.skip = 1;

                ArrayList<SplashPageModel> pageModels = new ArrayList<>();
                pageModels.add(makeSplashPageModel(R.drawable.guide_splash_one));
                pageModels.add(makeSplashPageModel(R.drawable.guide_splash_two));
                pageModels.add(makeSplashPageModel(R.drawable.guide_three_splash));
                // The fourth and last page hides its skip icon.
                SplashPageModel splash4PageModel = makeSplashPageModel(R.drawable.guide_splash_four);
                splash4PageModel.pageNeedSkipIcon = false;
                pageModels.add(splash4PageModel);
                model.pageInfo = pageModels;

                if (model != null && model.pageInfo != null && model.pageInfo.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, SplashActivity.class);
                    // SplashActivity receives the model under the "splashInfo" extra, and this
                    // screen finishes right after starting it.
                    intent.putExtra("splashInfo", model);
                    startActivity(intent);
                    finish();
                } else {
                    User user = Constants.getUser();
                    if (user != null) {
                        if (TextUtils.isEmpty(user.peNickName)) {
                            LoginActivity.getPlayerForChildren(this, true);
                        } else {
                            LoginActivity.getPlayerForChildren();
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    }
                }
            } else {
                userProtocolDialog = new UserProtocolDialog(this);
                userProtocolDialog.btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userProtocolDialog != null){
                            userProtocolDialog.cancel();
                        }
                        // Stores acceptance before calling run() again, so the second pass takes
                        // the agreed branch and opens the splash screen, unless more activities
                        // are tracked by then.
                        PreferencesUtil.writeBoolean(UserProtocolDialog.hasAgree, true);
                        run();
                    }
                });
                userProtocolDialog.show();
            }
        }else{
            finish();
        }
    }

    @Override
    public void finish() {
        // Dismisses a still-open agreement dialog so it does not outlive the activity's window;
        // clearing the field makes later finish() calls skip this step.
        if(userProtocolDialog != null){
            userProtocolDialog.cancel();
            userProtocolDialog = null;
        }
        super.finish();
        // Called right after finish() so that this pair of animations replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_show,  R.anim.activity_hide);
    }

    @Override
    protected boolean needCheckUpdate() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode == RESULT_OK){
            // A successful result for request code 1 also closes this screen, with the finish
            // animation enabled.
            if(requestCode == 1) {
                setHasFinishAnimation(true);
                finish();
            }
        }
    }
}
