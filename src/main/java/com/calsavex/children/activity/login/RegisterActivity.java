/*
 * Drives one phone-number form through several flows chosen by the RegisterType extra:
 * registering, updating or resetting a password, and binding or rebinding a phone. init reads the
 * extras, binds the views, lets getTitle set the title and the widgets for that type, and then
 * attaches the listeners. Each text edit or focus change copies the four inputs into shared String
 * fields. onClick checks those fields with checkMobile and checkOther and then starts the task for
 * the current type. Requesting a code starts a 60-second countdown, driven by posting this
 * Runnable again on the decor view. Register and password tasks report to onTaskComplete(User),
 * and the bind tasks report to their own anonymous listeners.
 */
package com.calsavex.children.activity.login;

import android.app.Activity;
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
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.model.User;
import com.calsavex.children.task.socialHandler.BindPhoneNumberTask;
import com.calsavex.children.task.socialHandler.BindPhoneNumberTask.BindPhoneNumberRequest;
import com.calsavex.children.task.socialHandler.ResetPhoneNumberTask;
import com.calsavex.children.task.socialHandler.ResetPhoneNumberTask.ResetPhoneNumberRequest;
import com.calsavex.children.task.userHandler.AddUserTask;
import com.calsavex.children.task.userHandler.AddUserTask.AddUserRequest;
import com.calsavex.children.task.userHandler.GetMobileRegisterCodeTask;
import com.calsavex.children.task.userHandler.GetMobileSignCodeTask;
import com.calsavex.children.task.userHandler.GetMobileSignCodeTask.GetMobileSignCodeRequest;
import com.calsavex.children.task.userHandler.GetMobileSignCodeTask.RegisterType;
import com.calsavex.children.task.userHandler.MobilePasswordResetTask;
import com.calsavex.children.task.userHandler.MobilePasswordResetTask.MobilePasswordResetRequest;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;

/**
 * 注册
 *
 */
public class RegisterActivity extends ChildrenBaseActivity implements TextWatcher, Runnable,OnTaskCompleteListener<User>,OnFocusChangeListener {

    // 电话
    private EditText	tv_username;
    //注册协议
    private TextView tv_agreement;
    // 验证码
    private EditText	tv_code;
    // 发送验证码
    private TextView	tv_sendcode;
    // 密码
    private EditText	tv_password;
    // 重复密码
    private EditText	tv_repassword;
    // 提交
    private TextView	tv_submit;
    // 页面类型
    private RegisterType type;
    //是否打开主界面
    private boolean openMainActivity;
    // 提示
    private View		tv_notify;
    // 跳过
    private View		tv_skip;
    /**
     * The agreement row is shown only in register mode. The selected state of
     * iv_register_agreement serves as the agreement checkbox, and submit reads it before
     * registering.
     */
    private View layout_register_agreement;
    private View iv_register_agreement;

    /**
     * These four fields cache the input text and are refreshed only in onTextChanged(). They stay
     * null until the first edit, which is why checkMobile and checkOther test them for null or
     * empty rather than reading the views.
     */
    private String		username;
    private String		code;
    private String		password;
    private String		repassword;
    /**
     * These are the clear buttons for the phone, password and repeat-password fields. Each one is
     * visible only while its field is both non-empty and focused.
     */
    private View iv_close;
    private View iv_open_close;
    private View iv_open_close2;

    /**
     * Returns the screen title and, as a side effect, sets hints and visibility for the given
     * type. It therefore needs the views already bound. A null type returns an empty title and
     * leaves every view in its layout state.
     */
    public String getTitle(RegisterType type){
        if(type==null){
            return "";
        }
        // The row is hidden first so that only the register case shows it again.
        layout_register_agreement.setVisibility(View.GONE);
        switch (type) {
            case register:
                tv_password.setHint(Util.getString(R.string.pwd_6_16_str));
                layout_register_agreement.setVisibility(View.VISIBLE);
                // The clickable span covers characters 7 to 10 of this localized string, because
                // the end index 11 is exclusive. If the string resource changes, these indices
                // must be changed too, and setSpan throws IndexOutOfBoundsException if the text is
                // shorter than 11 characters.
                SpannableString spannableString = new SpannableString(Util.getString(R.string.agree_app_register_agreement));
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the web screen, passing the agreement address under the "url"
                        // extra.
                        Intent intent = new Intent(RegisterActivity.this,AbsWebActivity.class);
                        intent.putExtra("url", Constants.REGISTER_AGREEMENT);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The super call applies the default link styling first. The two lines
                        // below then override the color and force an underline.
                        super.updateDrawState(ds);
                        //设置文字颜色
                        ds.setColor(Color.parseColor("#fc8163"));
                        //设置下划线
                        ds.setUnderlineText(true);
                    }
                }, 7, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                tv_agreement.setText(spannableString);
                // Without LinkMovementMethod the TextView does not deliver taps to the
                // ClickableSpan.
                tv_agreement.setMovementMethod(LinkMovementMethod.getInstance()) ;

                // The agreement starts out accepted. Only the register case attaches the toggle
                // listener, which onClick handles under iv_register_agreement.
                iv_register_agreement.setSelected(true);
                iv_register_agreement.setOnClickListener(this);
                return Util.getString(R.string.register);
            case updatePassword:
                return Util.getString(R.string.edit_password);
            case resetPassword:
                return Util.getString(R.string.reset_password);
            // Both bind cases show the notice, but only bindMobile also offers a skip button.
            case bindMobile:
                tv_notify.setVisibility(View.VISIBLE);
                tv_skip.setVisibility(View.VISIBLE);
                tv_password.setHint(Util.getString(R.string.pwd_6_16_str));
                return Util.getString(R.string.bind_phone);
            case bindMobileInSetting:
                tv_notify.setVisibility(View.VISIBLE);
                tv_password.setHint(Util.getString(R.string.pwd_6_16_str));
                return Util.getString(R.string.bind_phone);
            case reBindMobile:
                tv_password.setHint(Util.getString(R.string.pwd_6_16_str));
                return Util.getString(R.string.edit_phone);
        }
        // Reached for any enum value not listed above, which gives an empty title.
        return "";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_user_register);
        init();
    }

    private void init() {
        // type is null if the caller passed no "type" extra. openMainActivity defaults to true
        // when the extra is missing.
        this.type = (RegisterType) getIntent().getSerializableExtra("type");
        this.openMainActivity = getIntent().getBooleanExtra("openMainActivity",true);
        this.tv_username = (EditText) findViewById(R.id.tv_username);
        this.tv_code = (EditText) findViewById(R.id.tv_code);
        this.tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        this.tv_password = (EditText) findViewById(R.id.tv_password);
        this.tv_repassword = (EditText) findViewById(R.id.tv_repassword);
        this.tv_submit = (TextView) findViewById(R.id.tv_submit);
        this.tv_notify = findViewById(R.id.tv_notify);
        this.tv_skip = findViewById(R.id.tv_skip);

        this.tv_agreement = (TextView) findViewById(R.id.tv_register_agreement);
        this.iv_register_agreement = findViewById(R.id.iv_register_agreement);
        this.layout_register_agreement = findViewById(R.id.layout_register_agreement);

        this.iv_close = findViewById(R.id.iv_close);
        this.iv_open_close = findViewById(R.id.iv_open_close);
        this.iv_open_close2 = findViewById(R.id.iv_open_close2);

        // getTitle must run after the findViewById calls above, because it touches several of
        // those views.
        this.setTitle(getTitle(type));
        this.initListener();
    }

    /**
     * One TextWatcher covers all four inputs. The focus listener is attached only to the three
     * fields that have clear buttons, since focus decides whether those buttons show.
     */
    private void initListener() {
        this.tv_username.addTextChangedListener(this);
        this.tv_code.addTextChangedListener(this);
        this.tv_password.addTextChangedListener(this);
        this.tv_repassword.addTextChangedListener(this);
        this.tv_username.setOnFocusChangeListener(this);
        this.tv_password.setOnFocusChangeListener(this);
        this.tv_repassword.setOnFocusChangeListener(this);
        this.tv_submit.setOnClickListener(this);
        this.tv_sendcode.setOnClickListener(this);
        this.tv_skip.setOnClickListener(this);
        this.iv_close.setOnClickListener(this);
        this.iv_open_close.setOnClickListener(this);
        this.iv_open_close2.setOnClickListener(this);
    }

    /**
     * The right title button acts as back, so it gets the special bindMobile handling in
     * onBackPressed.
     */
    @Override
    public void onBtnTitleRightClick(View v) {
        this.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // tv_submit is marked selected only when all four inputs are non-empty, so the
            // selected state works as its enabled flag. With a null type, validation can pass but
            // no branch below matches.
            case R.id.tv_submit:
                if(!tv_submit.isSelected()){
                    return;
                }
                if (this.checkMobile()) {
                    if (this.checkOther()) {
                        // Each type goes to its own request. Register also requires the agreement
                        // to be ticked, and both password types share one reset request.
                        if (type == RegisterType.register) {
                            if(iv_register_agreement.isSelected()) {
                                this.registerTask(username, password, code);
                            }else{
                                ToastUtil.showErrorToast(Util.getString(R.string.agree_agreement));
                            }
                        } else if (type == RegisterType.bindMobile||type == RegisterType.bindMobileInSetting) {
                            bindPhoneTask(username, password, code);
                        } else if (type == RegisterType.reBindMobile) {
                            resetPhoneNumberTask(username, password, code);
                        } else if (type == RegisterType.resetPassword||type == RegisterType.updatePassword) {
                            passwordResetTask(username, password, code);
                        }
                    }
                }
                break;
            case R.id.tv_sendcode:
                if (this.checkMobile()) {
                    // A code is sent only while the button shows its idle label. During the
                    // countdown the label reads "Ns", so extra taps do nothing.
                    if (tv_sendcode.getText().toString().equals(Util.getString(R.string.get_verification_code))) {
                        this.sendCode(username);
                    }
                }
                break;
            case R.id.tv_skip:
                // Skipping a mandatory bind clears Constants.checkHasBindPhone. It then either
                // continues to the main flow or just closes, depending on openMainActivity.
                if (type == RegisterType.bindMobile) {
                    Constants.checkHasBindPhone = false;
                    if (openMainActivity) {
                        LoginActivity.getPlayerForChildren(this, true);
                    } else {
                        finish();
                    }
                }else{
                    finish();
                }
                break;
            case R.id.iv_close:
                tv_username.setText("");
                break;
            case R.id.iv_open_close:
                tv_password.setText("");
                break;
            case R.id.iv_open_close2:
                tv_repassword.setText("");
                break;
            case R.id.iv_register_agreement:
                // Flips the agreement checkbox state that submit checks.
                iv_register_agreement.setSelected(!iv_register_agreement.isSelected());
                break;
        }
    }

    /**
     * 校验手机号
     */
    private boolean checkMobile() {
        // An empty or null number fails first. A non-empty number must then pass
        // StringUtil.isMobile.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showErrorToast(Util.getString(R.string.input_phone));
            return false;
        } else if (!StringUtil.isMobile(username)) {
            ToastUtil.showErrorToast(Util.getString(R.string.please_input_cornet_phone));
            return false;
        }
        return true;
    }

    /**
     * 校验验证码和密码
     */
    private boolean checkOther() {
        // The checks run in order: code present, password length 6 to 16 inclusive, then the two
        // passwords equal. For example, "abc12" has length 5, so it fails the second check.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showErrorToast(Util.getString(R.string.input_ver_code));
            return false;
        } else if (password == null || password.length() < 6 || password.length() > 16) {
            ToastUtil.showErrorToast(Util.getString(R.string.password_error));
            // Clearing both fields fires afterTextChanged, which empties the cached values and
            // unselects tv_submit, so the user must retype both.
            this.tv_password.setText("");
            this.tv_repassword.setText("");
            return false;
        } else if (!password.equals(repassword)) {
            ToastUtil.showErrorToast(Util.getString(R.string.password_not_same));
            this.tv_password.setText("");
            this.tv_repassword.setText("");
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after every edit to any of the four watched fields. The real work happens in the
        // private onTextChanged overload.
        this.onTextChanged();
    }


    private void onTextChanged(){
        // Skips the update while finishing, because text changes can still arrive as the screen is
        // torn down.
        if(this.isFinishing()){
            return;
        }
        username = tv_username.getText().toString();
        code = tv_code.getText().toString();
        password = tv_password.getText().toString();
        repassword = tv_repassword.getText().toString();
        // Example: if the phone, code and password are filled but the repeat field is empty,
        // submit stays unselected, and onClick then ignores taps on it.
        if(username.length()>0&&code.length()>0&&password.length()>0&&repassword.length()>0){
            tv_submit.setSelected(true);
        }else{
            tv_submit.setSelected(false);
        }
        // The same focus test is applied to all three clear buttons. onFocusChange calls back into
        // this method so the buttons hide as soon as their field loses focus.
        if(username.length()>0&&tv_username.hasFocus()){
            iv_close.setVisibility(View.VISIBLE);
        }else{
            iv_close.setVisibility(View.GONE);
        }

        if(password.length()>0&&tv_password.hasFocus()){
            iv_open_close.setVisibility(View.VISIBLE);
        }else{
            iv_open_close.setVisibility(View.GONE);
        }

        if(repassword.length()>0&& tv_repassword.hasFocus()){
            iv_open_close2.setVisibility(View.VISIBLE);
        }else{
            iv_open_close2.setVisibility(View.GONE);
        }
    }


    /**
     * 发送验证码
     *
     * @param mobile 电话
     */
    private void sendCode(String mobile) {
        // Register requests its code through the registration-code task. Every other type uses the
        // sign-code task, which also carries the type.
        if (type == RegisterType.register) {
            GetMobileRegisterCodeTask.GetMobileCodeRequest request = new GetMobileRegisterCodeTask.GetMobileCodeRequest(mobile);
            GetMobileRegisterCodeTask	task	= new GetMobileRegisterCodeTask(this, request, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean result) {
                    // On success the button is disabled and count is reset to 60. Calling run()
                    // directly shows "59s" at once, and run then posts itself again each second.
                    if (!RegisterActivity.this.isFinishing()&&result) {
                        tv_sendcode.setEnabled(false);
                        count = 60;
                        RegisterActivity.this.run();
                        ToastUtil.showOkToast(Util.getString(R.string.sms_sended));
                    }
                }

                @Override
                public void onTaskFailed(String error, int code) {
                }

                @Override
                public void onTaskCancel() {
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean result) {
                }
            });
            task.needToast = true ;
            task.start();
        } else {
            // Both branches handle success the same way; only the request class differs.
            GetMobileSignCodeRequest request = new GetMobileSignCodeRequest(mobile,type);
            GetMobileSignCodeTask task = new GetMobileSignCodeTask(this, request, new OnTaskCompleteListener<Boolean>() {

                @Override
                public void onTaskComplete(Boolean result) {
                    if (!RegisterActivity.this.isFinishing()&&result) {
                        tv_sendcode.setEnabled(false);
                        count = 60;
                        RegisterActivity.this.run();
                        ToastUtil.showOkToast(Util.getString(R.string.sms_sended));
                    }
                }

                @Override
                public void onTaskFailed(String error, int code) {
                }

                @Override
                public void onTaskCancel() {
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean result) {
                }
            });
            task.needToast = true ;
            task.start();
        }
    }

    /**
     * This countdown counter is shared between sendCode's listeners, which reset it, and run(),
     * which decrements it.
     */
    int count = 60;

    @Override
    public void run() {
        // Stops the countdown once the activity is finishing.
        if (!this.isFinishing()&&tv_sendcode!=null) {
            // Removing pending callbacks first keeps only one tick chain running, even if run() is
            // called while a countdown is already posted.
            this.getDecorView().removeCallbacks(this);
            count--;
            // Example: at count 1 the decrement gives 0, so the idle label is restored and the
            // button is enabled again instead of posting another tick.
            if (count <= 0) {
                tv_sendcode.setText(Util.getString(R.string.get_verification_code));
                tv_sendcode.setEnabled(true);
            } else {
                tv_sendcode.setText(count + "s");
                this.getDecorView().postDelayed(this, 1000);
            }
        }
    }



    /**
     * 注册
     */
    private void registerTask(String mobile, String password, String code) {
        // This activity is the listener, so the created user comes back through
        // onTaskComplete(User).
        AddUserRequest request = new AddUserRequest(mobile, password, code);
        AddUserTask task = new AddUserTask(this, request, this);
        task.needToast = true ;
        task.start();
    }

    /**
     * 通过手机重置密码
     */
    private void passwordResetTask(String mobile, String password, String code) {
        // This activity is also the listener here, so the type check in onTaskComplete decides
        // what happens after a reset.
        MobilePasswordResetRequest request = new MobilePasswordResetRequest(mobile, password, code);
        MobilePasswordResetTask task = new MobilePasswordResetTask(this, request, this);
        task.needToast = true ;
        task.start();
    }

    /**
     * 绑定手机
     */
    private void bindPhoneTask(final String mobile, String password, String code) {
        // Without a current user no request is sent and nothing is shown.
        if (Constants.getUser() != null) {
            // Binding identifies the account by playerId, while rebinding below uses getUid().
            final BindPhoneNumberRequest request = new BindPhoneNumberRequest(Constants.getUser().playerId, mobile, password, code);
            BindPhoneNumberTask task = new BindPhoneNumberTask(this, request, new OnTaskCompleteListener<Boolean>() {

                @Override
                public void onTaskComplete(Boolean result) {
                    // On success the cached user gets the new account name and the bound flag, and
                    // it is saved locally before navigating.
                    if (result&&!RegisterActivity.this.isFinishing()) {
                        User user = Constants.getUser();
                        user.accountName = request.accountName ;
                        user.isPhoneNumberBinded = 1 ;
                        UserDbHelper dbHelper = new UserDbHelper();
                        dbHelper.save(user,false);
                        dbHelper.close();
                        ToastUtil.showOkToast(Util.getString(R.string.bind_success));
                        // Only a mandatory bind with openMainActivity goes on to the main flow.
                        // The settings bind returns RESULT_OK to its caller.
                        if (type == RegisterType.bindMobile&&openMainActivity) {
                            LoginActivity.getPlayerForChildren(RegisterActivity.this, true);
                        } else {
                            RegisterActivity.this.setResult(Activity.RESULT_OK);
                            RegisterActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onTaskFailed(String error, int code) {

                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskLoadMoreComplete(Boolean result) {

                }

            });
            task.needToast = true ;
            task.start();
        }
    }

    /**
     * 更换手机
     */
    private void resetPhoneNumberTask(final String mobile, String password, String code) {
        // Expects Constants.getUser() to return a current user when this method runs.
        final ResetPhoneNumberRequest request = new ResetPhoneNumberRequest(Constants.getUser().getUid(), mobile, password, code);
        ResetPhoneNumberTask task = new ResetPhoneNumberTask(this, request, new OnTaskCompleteListener<Boolean>() {

            @Override
            public void onTaskComplete(Boolean result) {
                if (result&&!RegisterActivity.this.isFinishing()) {
                    // Updates and saves the local user the same way as bindPhoneTask, then always
                    // returns RESULT_OK and closes.
                    User user = Constants.getUser();
                    user.accountName = request.accountName ;
                    user.isPhoneNumberBinded = 1 ;
                    UserDbHelper dbHelper = new UserDbHelper();
                    dbHelper.save(user,false);
                    dbHelper.close();
                    ToastUtil.showOkToast(Util.getString(R.string.bind_success));
                    RegisterActivity.this.setResult(Activity.RESULT_OK);
                    RegisterActivity.this.finish();
                }
            }

            @Override
            public void onTaskFailed(String error, int code) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

        });
        task.needToast = true ;
        task.start();
    }


    @Override
    public void onTaskComplete(User result) {
        // Does nothing if the task returned no user or the screen is closing.
        if (!this.isFinishing()&&result != null) {
            if (type == RegisterType.register) {
                // After a successful registration the app starts its IM login and then moves on to
                // the main flow.
                MApplication.getInstance().imLogin();
                ToastUtil.showOkToast(Util.getString(R.string.register_success));
                LoginActivity.getPlayerForChildren(this, true);
            } else if (type == RegisterType.resetPassword) {
                ToastUtil.showOkToast(Util.getString(R.string.pwd_reset_success));
                // A reset user who already has a nickname is saved and continues to the main flow.
                // One without a nickname is only set in memory and sent to the profile screen to
                // finish setting up.
                if (!TextUtils.isEmpty(result.nickName)) {
                    UserDbHelper.saveUser(result);
                     LoginActivity.getPlayerForChildren(this, true);
                } else {
                    Constants.setUser(result);
                    startActivity(new Intent(this, UserInfoActivity.class));
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
            } else if(type == RegisterType.updatePassword){
                // After a password update all local user data is cleared and the login screen is
                // opened. This branch does not call finish() itself.
                UserDbHelper.clearAllDB();
                Constants.setUser(null);
                startActivity(new Intent(this, LoginActivity.class));
                ToastUtil.showOkToast(Util.getString(R.string.relogin));
            }else{
                // Any other type simply returns RESULT_OK to the caller.
                this.setResult(Activity.RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    public void onTaskFailed(String error, int code) {

    }

    @Override
    public void onTaskCancel() {

    }

    @Override
    public void onBackPressed() {
        // Back during a mandatory bind behaves like the skip button. Every other type uses the
        // default back behavior.
        if(type == RegisterType.bindMobile) {
            Constants.checkHasBindPhone = false ;
            if (openMainActivity) {
                LoginActivity.getPlayerForChildren(this, true);
            }else{
                this.finish();
            }
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onTaskLoadMoreComplete(User result) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus decides whether the clear buttons show, so a focus change refreshes them just as
        // an edit does.
        if(!this.isFinishing()) {
            this.onTextChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child screen started with request code 1 returns RESULT_OK, this screen closes as
        // well, with the finish animation enabled.
        if(resultCode==Activity.RESULT_OK&&requestCode==1){
            this.setHasFinishAnimation(true);
            this.finish();
        }
    }
}
