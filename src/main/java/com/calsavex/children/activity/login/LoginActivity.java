/*
 * Runs a combined login and registration screen whose two panels, vg1 and vg2, are switched by the
 * view_login and view_register tabs. The activity registers itself as the text watcher and focus
 * listener for every input, so one onTextChanged pass caches the field values and refreshes button
 * states for both panels. Clicks validate those cached values and then start a task: GetUserTask
 * to log in, AddUserTask to register, GetMobileRegisterCodeTask for the SMS code, and
 * FindRegisteredTask for third-party logins. Each successful path ends in getPlayerForChildren,
 * which sends the user to UserInfoActivity or MainActivity by role. The activity is also the
 * Runnable that ticks the send-code countdown through its decor view.
 */
package com.calsavex.children.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.UMengManager;
import com.calsavex.children.model.User;
import com.calsavex.children.task.login.GetByPlayerIdTask;
import com.calsavex.children.task.userHandler.AddUserTask;
import com.calsavex.children.task.userHandler.FindRegisteredTask;
import com.calsavex.children.task.userHandler.GetMobileRegisterCodeTask;
import com.calsavex.children.task.userHandler.GetMobileSignCodeTask;
import com.calsavex.children.task.userHandler.GetUserTask;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends ChildrenBaseActivity implements TextWatcher,OnTaskCompleteListener<User>,UMengManager.onGetLoginInfo,View.OnFocusChangeListener,Runnable{
    public static final String TAG = LoginActivity.class.getSimpleName();
    private EditText tv_username;
    private EditText tv_password;
    private TextView tv_login;
    private ViewGroup view_login,view_register;
    private View tv_resetpassword,iv_close,iv_open_close;
    /**
     * Cached copies of the field text, written only by onTextChanged; they stay null until the
     * first text or focus change, which is why the checks below use TextUtils.isEmpty and a null
     * test rather than reading length directly.
     */
    private String username,password,username1,code1,password1,repassword1;
    /**
     * registerCode is the request code for the reset-password screen, matched again in
     * onActivityResult.
     */
    private final int registerCode = 1234, loginCode = 232;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        setNeedGestureDetector(false);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
        setNeedRestrictStarting(false);
        setContentView(R.layout.layout_user_login);
        init();
    }

    @Override
    protected boolean needCheckUpdate() {
        return false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ActivityMgr call is posted 200 ms later through the decor view instead of being run
        // directly inside onResume.
        getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityMgr.getInstance().finishBackActivities();
            }
            },200);

    }

    private ViewGroup vg1,vg2;
    private void init() {
        vg1 = (ViewGroup) findViewById(R.id.vg1);
        vg2 = (ViewGroup) findViewById(R.id.vg2);
        view_login = (ViewGroup) findViewById(R.id.view_login);
        view_register = (ViewGroup) findViewById(R.id.view_register);

        tv_username = (EditText) findViewById(R.id.tv_username);
        tv_password = (EditText) findViewById(R.id.tv_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_resetpassword = findViewById(R.id.tv_resetpassword);

        iv_close = findViewById(R.id.iv_close);
        iv_open_close = findViewById(R.id.iv_open_close);
        // Listeners must be attached before the callOnClick below, because callOnClick only fires
        // a listener that is already set.
        initListener();

        init1();
        // Simulates a tap on the login tab, so the screen opens with the login panel shown, the
        // register panel gone, and the login tab selected.
        view_login.callOnClick();
    }


    private void initListener() {
        view_login.setOnClickListener(this);
        view_register.setOnClickListener(this);

        tv_login.setOnClickListener(this);
        tv_username.addTextChangedListener(this);
        tv_password.addTextChangedListener(this);

        tv_username.setOnFocusChangeListener(this);
        tv_password.setOnFocusChangeListener(this);
        tv_resetpassword.setOnClickListener(this);

        iv_close.setOnClickListener(this);
        iv_open_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids not handled here fall through to onClick1, which handles the registration panel's
        // buttons.
        switch (v.getId()){
            case R.id.view_login:
                view_login.dispatchSetSelected(true);
                view_register.dispatchSetSelected(false);
                vg1.setVisibility(View.VISIBLE);
                vg2.setVisibility(View.GONE);
                break;
            case R.id.view_register:
                view_login.dispatchSetSelected(false);
                view_register.dispatchSetSelected(true);
                vg1.setVisibility(View.GONE);
                vg2.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_close:
                tv_username.setText("");
                break;
            case R.id.iv_open_close:
                tv_password.setText("");
                break;
            case R.id.tv_login:
                // Validates the cached username and password in order: empty phone, phone format,
                // then empty password; the first failure shows a toast and stops before any task
                // starts.
                if(TextUtils.isEmpty(username)){
                    ToastUtil.showErrorToast(Util.getString(R.string.please_input_phone));
                    return;
                }
                if(!StringUtil.isMobile(username)){
                    ToastUtil.showErrorToast(Util.getString(R.string.please_input_cornet_phone));
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    ToastUtil.showErrorToast(Util.getString(R.string.input_password));
                    return;
                }

                loginTask(username, password);
                break;
            case R.id.tv_resetpassword:
                // Opens RegisterActivity in reset-password mode for a result, so onActivityResult
                // can close this screen when that flow reports success.
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", GetMobileSignCodeTask.RegisterType.resetPassword);
                startActivityForResult(intent, registerCode);
                break;
            default:
                onClick1(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request code 1 comes from the UserInfoActivity
        // launch in getPlayerForChildren, and it finishes this screen whatever extras come back.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case registerCode:
                    // The other screen must return the boolean extra "isSccuess" set to true; a
                    // null intent or a missing extra leaves this screen open.
                    if(data != null && data.getBooleanExtra("isSccuess", false)){
                        setHasFinishAnimation(true);
                        finish();
                    }
                    break;
                case R.id.tv_login:
                    if(data != null && data.getBooleanExtra("isSccuess", false)){
                        setHasFinishAnimation(true);
                        finish();
                    }
                    break;
                case 1://已经去过了UserInfoActivity
                    setHasFinishAnimation(true);
                    finish();
            }
        }
    }


    private void loginTask(String userName,String pwd){
        // The activity itself is the listener, so a successful login arrives in onTaskComplete
        // below; the failure and cancel callbacks are empty.
        GetUserTask.GetUserRequest r = new GetUserTask.GetUserRequest(userName, pwd);
        GetUserTask f = new GetUserTask(this, r,this);
        f.needToast = true;
        f.start();
    }


    @Override
    public void onTaskCancel() {

    }

    @Override
    public void onTaskFailed(String msg, int code) {
    }

    @Override
    public void onTaskLoadMoreComplete(User object) {

    }

    @Override
    public void onTaskComplete(User arg0) {
        // Ignores results that arrive after the screen started finishing, and treats a null user
        // as nothing to do.
        if(isFinishing() || arg0 == null)
            return;
        ToastUtil.showOkToast(Util.getString(R.string.login_success));
        MApplication.getInstance().imLogin();
        // needRestart is true here, so the player lookup may run a second time for a role-0 user;
        // see getPlayerForChildren.
        getPlayerForChildren(this, true);
        MApplication.isInGuideState = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Checks whether a third-party account (its open id, display name and platform type code) is
     * already registered, and handles the result in an anonymous listener.
     */
    private void startTask(String openId,String name,int type){
        FindRegisteredTask.FindRegisteredRequest r = new FindRegisteredTask.FindRegisteredRequest(name, openId, type);
        FindRegisteredTask f = new FindRegisteredTask(this, r, new OnTaskCompleteListener<User>() {

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String msg, int code) {

            }

            @Override
            public void onTaskLoadMoreComplete(User object) {

            }

            @Override
            public void onTaskComplete(User arg0) {
                if(isFinishing() || arg0 == null)
                    return;
                MApplication.getInstance().imLogin();
                ToastUtil.showOkToast(Util.getString(R.string.login_success));
                setHasFinishAnimation(true);
                // When isPhoneNumberBinded is 1, the player lookup decides the next screen. Any
                // other value opens RegisterActivity in bind-mobile mode and closes this screen
                // with RESULT_OK.
                if(arg0.isPhoneNumberBinded == 1){
                    getPlayerForChildren(LoginActivity.this, true);
                }else{
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("type", GetMobileSignCodeTask.RegisterType.bindMobile);
                            startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }
            }

        });
        f.needToast = true;
        f.start();
    }

    @Override
    public void getLoginInfoComplete(SHARE_MEDIA platform, String name,
                                     String uid) {
        // Maps the platform to a type code: QZONE or QQ gives 3, SINA gives 2, WEIXIN gives 6, and
        // any other platform keeps 0. Example: a WEIXIN login calls startTask(uid, name, 6).
        int type = 0;
        if(platform == SHARE_MEDIA.QZONE || platform == SHARE_MEDIA.QQ){
            type = 3;
        }else if(platform == SHARE_MEDIA.SINA){
            type = 2;
        }else if(platform == SHARE_MEDIA.WEIXIN){
            type = 6;
        }
        startTask(uid, name, type);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses the same transition pair that onCreate used on entry.
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * A variant with no UI: it runs the lookup on the application instance with a null listener
     * and no toast, so only the task's own side effects follow.
     */
    public static void getPlayerForChildren(){
        GetByPlayerIdTask r = new GetByPlayerIdTask(MApplication.getInstance(),
                new GetByPlayerIdTask.GetPlayerByIdRequest(), null);
        r.needToast = false;
        r.start();
    }

    /**
     * 获取用户信息,按角色进入资料页或主页
     */
    public static void getPlayerForChildren(final AbsActivity a, final boolean needRestart){

        GetByPlayerIdTask r = new GetByPlayerIdTask(a,
                new GetByPlayerIdTask.GetPlayerByIdRequest(), new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskCancel() {
            }

            @Override
            public void onTaskFailed(String msg, int code) {
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean object) {
            }

            @Override
            public void onTaskComplete(Boolean arg0) {
                // The lookup's outcome is read from Constants.getUser() after the task completes.
                // A peRole of 0 means the profile step comes next; any other role goes straight to
                // MainActivity.
                if(a == null || a.isFinishing())
                    return;
                if(Constants.getUser().peRole  == 0){
                    // A true result with needRestart repeats the lookup once with needRestart
                    // false, so the recursion stops after at most two runs. Otherwise
                    // UserInfoActivity starts with request code 1, which onActivityResult turns
                    // into finishing this screen.
                    if(arg0 && needRestart){
                        getPlayerForChildren(a, false);
                    }else{
                        a.startActivityForResult(new Intent(a, UserInfoActivity.class), 1);
                    }
                }else{
                    a.startActivity(new Intent(a, MainActivity.class));
                    a.setHasFinishAnimation(true);
                    a.finish();
                }
            }

        });
        // needRestart on the task is always true here, whatever value the needRestart parameter
        // has.
        r.needToast = true;
        r.needRestart = true;
        r.needFailedToast = false;
        r.start();
    }

    /************注册*********/
    private EditText tv_username1,tv_code1,tv_password1,tv_repassword1;
    private TextView tv_sendcode1,tv_submit1,tv_agreement1;
    private View iv_close1,iv_open_close1,iv_open_close2,iv_register_agreement1,layout_register_agreement;
    /**
     * Binds the registration panel's views; called from init before the login tab is selected.
     */
    private void init1() {
        tv_username1 = (EditText) findViewById(R.id.tv_username1);
        tv_code1 = (EditText) findViewById(R.id.tv_code);
        tv_sendcode1 = (TextView) findViewById(R.id.tv_sendcode);
        tv_password1 = (EditText) findViewById(R.id.tv_password1);
        tv_repassword1 = (EditText) findViewById(R.id.tv_repassword);
        tv_submit1 = (TextView) findViewById(R.id.tv_submit);
        tv_agreement1 = (TextView) findViewById(R.id.tv_register_agreement);
        iv_register_agreement1 = findViewById(R.id.iv_register_agreement);
        layout_register_agreement = findViewById(R.id.layout_register_agreement);

        iv_close1 = findViewById(R.id.iv_close1);
        iv_open_close1 = findViewById(R.id.iv_open_close1);
        iv_open_close2 = findViewById(R.id.iv_open_close2);

        initListener1();
    }

    private void initListener1() {
        tv_username1.addTextChangedListener(this);
        tv_code1.addTextChangedListener(this);
        tv_password1.addTextChangedListener(this);
        tv_repassword1.addTextChangedListener(this);

        tv_username1.setOnFocusChangeListener(this);
        tv_password1.setOnFocusChangeListener(this);
        tv_repassword1.setOnFocusChangeListener(this);

        iv_register_agreement1.setOnClickListener(this);
        tv_submit1.setOnClickListener(this);
        tv_sendcode1.setOnClickListener(this);

        iv_close1.setOnClickListener(this);
        iv_open_close1.setOnClickListener(this);
        iv_open_close2.setOnClickListener(this);

        // The clickable span covers the characters from index 7 up to index 11, exclusive, of the
        // agreement string, and opens the agreement URL in AbsWebActivity. The string must be at
        // least 11 characters long or setSpan will throw.
        SpannableString sp1 = new SpannableString(Util.getString(R.string.agree_agreement));
        sp1.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#F8FF04"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, AbsWebActivity.class);
                intent.putExtra("url", Constants.REGISTER_AGREEMENT);
                startActivity(intent);
            }
        }, 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_agreement1.setText(sp1);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The agreement
        // checkbox starts selected, so registration does not need an extra tap by default.
        tv_agreement1.setMovementMethod(LinkMovementMethod.getInstance());
        iv_register_agreement1.setSelected(true);
    }
    /**
     * Reached only through onClick's default branch, for the registration panel's ids.
     */
    public void onClick1(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_close1:
                tv_username1.setText("");
                break;
            case R.id.iv_open_close1:
                tv_password1.setText("");
                break;
            case R.id.iv_open_close2:
                tv_repassword1.setText("");
                break;
            case R.id.iv_register_agreement:
                iv_register_agreement1.setSelected(!iv_register_agreement1.isSelected());
                break;
            case R.id.tv_sendcode:
                if(!checkMobile()){
                   return;
                }
                // A new code is requested only while the button shows the get-code text. During
                // the countdown the button reads like "42s", so repeated taps are ignored.
                if(tv_sendcode1.getText().toString().equals(
                        Util.getString(R.string.get_verification_code))){
                    sendCode(username1);
                }
                break;
            case R.id.tv_submit:
                // tv_submit1 is selected only when all four registration fields are non-empty (see
                // onTextChanged). After that come the phone check, then the code and password
                // checks, and finally the agreement box.
                if(!tv_submit1.isSelected()){
                   return;
                }
                if(checkMobile() && checkOther()){
                    if(iv_register_agreement1.isSelected()){
                        registerTask(username1, password1, code1);
                    }else{
                        ToastUtil.showErrorToast(Util.getString(R.string.agree_app_agreement));
                       return;
                    }
                }else{
                    return;
                }
                break;
        }
    }

    private boolean checkMobile() {
        if(TextUtils.isEmpty(username1)){
            ToastUtil.showErrorToast(Util.getString(R.string.input_phone));
            return false;
        }
        if(!StringUtil.isMobile(username1)){
            ToastUtil.showErrorToast(Util.getString(R.string.please_input_cornet_phone));
            return false;
        }
        return true;
    }

    private boolean checkOther() {
        if(TextUtils.isEmpty(code1)){
            ToastUtil.showErrorToast(Util.getString(R.string.input_ver_code));
            return false;
        }
        // The length must be 6 to 16 inclusive: 5 characters fails and 16 passes. Clearing both
        // password fields on failure fires afterTextChanged, which recomputes the cached values
        // and deselects submit.
        if(password1 == null || password1.length() < 6 || password1.length() > 16){
            ToastUtil.showErrorToast(Util.getString(R.string.password_error));
            tv_password1.setText("");
            tv_repassword1.setText("");
            return false;
        }
        // equals is called on password1, which the length check above has already proved non-null;
        // a mismatch clears both fields so the user must type them again.
        if(!password1.equals(repassword1)){
            ToastUtil.showErrorToast(Util.getString(R.string.password_not_same));
            tv_password1.setText("");
            tv_repassword1.setText("");
            return false;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(!isFinishing())
            onTextChanged();
    }

    /**
     * Every state is recomputed from the current widget text and focus, so any change in any
     * watched field refreshes both panels. Only the login half is wrapped in the try/catch.
     */
    private void onTextChanged(){
        if(isFinishing()){
            return;
        }
        try {
            username = tv_username.getText().toString();
            password = tv_password.getText().toString();

            // The login button counts as active only when both fields hold text; this only changes
            // the selected state and does not gate the click handler.
            if(username.length() > 0 && password.length() > 0){
                tv_login.setSelected(true);
            }else{
                tv_login.setSelected(false);
            }

            // A clear button appears only while its field has text and holds focus, which is why
            // focus changes also trigger this method.
            if(username.length() > 0 && tv_username.hasFocus()){
                iv_close.setVisibility(View.VISIBLE);
            }else{
                iv_close.setVisibility(View.GONE);
            }

            if(password.length() > 0 && tv_password.hasFocus()){
                iv_open_close.setVisibility(View.VISIBLE);
            }else{
                iv_open_close.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        username1 = tv_username1.getText().toString();
        code1 = tv_code1.getText().toString();
        password1 = tv_password1.getText().toString();
        repassword1 = tv_repassword1.getText().toString();

        if(username1.length() > 0 && code1.length() > 0 && password1.length() > 0
                && repassword1.length() > 0){
            tv_submit1.setSelected(true);
        }else{
            tv_submit1.setSelected(false);
        }

        if(username1.length() > 0 && tv_username1.hasFocus()){
            iv_close1.setVisibility(View.VISIBLE);
        }else{
            iv_close1.setVisibility(View.GONE);
        }

        if(password1.length() > 0 && tv_password1.hasFocus()){
            iv_open_close1.setVisibility(View.VISIBLE);
        }else{
            iv_open_close1.setVisibility(View.GONE);
        }

        if(repassword1.length() > 0 && tv_repassword1.hasFocus()){
            iv_open_close2.setVisibility(View.VISIBLE);
        }else{
            iv_open_close2.setVisibility(View.GONE);
        }
    }
    /**
     * Seconds left in the send-code countdown; it is shared by sendCode, which resets it, and run,
     * which decrements it.
     */
    int count = 60;
    private void sendCode(String phone){
        GetMobileRegisterCodeTask.GetMobileCodeRequest r = new GetMobileRegisterCodeTask.GetMobileCodeRequest(phone);
        GetMobileRegisterCodeTask f = new GetMobileRegisterCodeTask(this, r, new OnTaskCompleteListener<Boolean>() {

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String msg, int code) {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean object) {

            }

            @Override
            public void onTaskComplete(Boolean arg0) {
                if(isFinishing())
                    return;
                // On a true result the button is disabled and run is called right away. That first
                // tick takes count from 60 to 59, so the button shows "59s" at once and then
                // counts down once per second.
                if(arg0){
                    tv_sendcode1.setEnabled(false);
                    count = 60;
                    run();
                    ToastUtil.showOkToast(Util.getString(R.string.sms_sended));
                }
            }
        });
        f.needToast = true;
        f.start();
    }
    @Override
    public void run() {
        if(isFinishing() || tv_sendcode1 == null)
            return;
        // Removing any pending tick first keeps only one countdown posted, even if run is started
        // again while an earlier tick is waiting.
        getDecorView().removeCallbacks(LoginActivity.this);
        count --;
        // When count reaches 0, the button gets back the get-code text, which is also the
        // condition onClick1 checks before sending, and is enabled again. Example: the tick that
        // takes count from 1 to 0 restores it.
        if(count <= 0){
            tv_sendcode1.setText(Util.getString(R.string.get_verification_code));
            tv_sendcode1.setEnabled(true);
        }else{
            tv_sendcode1.setText(count + "s");
            getDecorView().postDelayed(LoginActivity.this, 1000);
        }
    }

    private void registerTask(String phone,String pwd,String code){
        // Registration sends the phone, password and code together; the result goes to the shared
        // onTaskCompleteListener field below.
        AddUserTask.AddUserRequest r = new AddUserTask.AddUserRequest(phone, pwd, code);
        AddUserTask f = new AddUserTask(this, r, onTaskCompleteListener);
        f.needToast = true;
        f.start();
    }

    /**
     * Handles a successful registration. It calls getPlayerForChildren with needRestart false, so
     * a role-0 user goes straight to UserInfoActivity without a repeat lookup.
     */
    private OnTaskCompleteListener<User> onTaskCompleteListener = new OnTaskCompleteListener<User>() {

        @Override
        public void onTaskCancel() {

        }

        @Override
        public void onTaskFailed(String msg, int code) {

        }

        @Override
        public void onTaskLoadMoreComplete(User object) {

        }

        @Override
        public void onTaskComplete(User arg0) {
            if(isFinishing() || arg0 == null)
                return;
            MApplication.getInstance().imLogin();
            ToastUtil.showOkToast(Util.getString(R.string.register_success));
            getPlayerForChildren(LoginActivity.this, false);
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!isFinishing())
            onTextChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }
}
