/*
 * Settings screen for the signed-in user: it shows the bound phone number in masked form and the
 * work-visibility checkbox from a MyInfoModel passed in the intent, and routes each row click to
 * its screen or action. Phone binding and password changes go through BindMobieActivity or
 * RegisterActivity with request code 12, and a RESULT_OK return refreshes the phone display. Two
 * labels act as hidden switches that flip and store LogUtil debug flags after four quick taps.
 * Toggling the checkbox sends the new visibility value through ModifyPlayerPropertyTask.
 */
package com.calsavex.children.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.login.RegisterActivity;
import com.calsavex.children.activity.my.AboutActivity;
import com.calsavex.children.activity.my.PersonDetailEditActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.my.MyInfoModel;
import com.calsavex.children.task.ModifyPlayerPropertyTask;
import com.calsavex.children.task.userHandler.GetMobileSignCodeTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.util.PreferencesUtil;
import com.obtazo.library.util.ToastUtil;

public class SettingActivity extends ChildrenBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key for the MyInfoModel; when it is absent the checkbox keeps its layout
     * default.
     */
    public static final String INTENT_EXTRA_MY_INFO = "intent_extra_my_info";
    private TextView tv_bind, tv_need_bind;
    private CheckBox cbIsPublic;
    private TextView tvWorkPublish;

    private MyInfoModel myInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_children_setting);
        init();
    }

    private void init() {
        myInfo = (MyInfoModel) getIntent().getSerializableExtra(INTENT_EXTRA_MY_INFO);
        setTitle(Util.getString(R.string.set));
        findViewById(R.id.tv_edit).setOnClickListener(this);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_need_bind = (TextView) findViewById(R.id.tv_need_bind);
        cbIsPublic = (CheckBox)findViewById(R.id.cb_work_public);
        tvWorkPublish = (TextView)findViewById(R.id.tv_work_publish);

        findViewById(R.id.view_bind).setOnClickListener(this);
        findViewById(R.id.view_update_password).setOnClickListener(this);
        findViewById(R.id.view_about).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_out_login).setOnClickListener(this);
        findViewById(R.id.view_share).setOnClickListener(this);
        findViewById(R.id.tv_need_log).setOnClickListener(this);
        findViewById(R.id.tv_down_video).setOnClickListener(this);

        setTextView();
        initFileSize();

        // Attached after setTextView so setting the initial checked state does not send a request.
        cbIsPublic.setOnCheckedChangeListener(this);

        Util.setTypeFace((TextView) findViewById(R.id.view_out_login));
    }

    private void setTextView() {

        // The phone number is shown only for a bound account; otherwise an unbound label and a
        // bind prompt appear.
        if (Constants.getUser() != null && Constants.getUser().getIsPhoneNumberBinded()) {
            String str = Constants.getUser().accountName;
            // An 11-character account name is masked in the middle, e.g. 12345678901 becomes
            // 123****8901; other lengths are shown unchanged.
            if (str.length() == 11) {
                String a = str.substring(0, 3);
                String b = str.substring(7, str.length());
                str = a + "****" + b;
            }
            tv_bind.setText(str);
            tv_need_bind.setVisibility(View.GONE);
        } else {
            tv_bind.setText(Util.getString(R.string.unbind_phone));
            tv_need_bind.setVisibility(View.VISIBLE);
        }

        if(myInfo != null) {
            tvWorkPublish.setText(Util.getString(R.string.only_class_see));
            // Checked only when isViewed is exactly "1"; null or any other value leaves it
            // unchecked.
            cbIsPublic.setChecked(TextUtils.equals(myInfo.isViewed, "1"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_need_log) {
            // The counter is shared with tv_down_video: the first tap schedules a reset to 0 after
            // 2000 ms, and the fourth tap inside that window flips the flag; further taps do
            // nothing until the reset.
            count++;
            if (count == 4) {

                LogUtil.needLog = !LogUtil.needLog;
                // Stored under the needLog preference key as well as in the static flag.
                PreferencesUtil.writeBoolean("needLog", LogUtil.needLog);
                if (LogUtil.needLog)
                    ToastUtil.showOkToast("ok");
                else
                    ToastUtil.showOkToast("no");
            } else if (count == 1) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count = 0;
                    }
                }, 2000);
            }
            return;
        }
        if (view.getId() == R.id.tv_down_video) {
            count++;
            // Same four-tap rule as above, flipping LogUtil.downOriginalVideo and storing it under
            // its own preference key.
            if (count == 4) {

                LogUtil.downOriginalVideo = !LogUtil.downOriginalVideo;
                PreferencesUtil.writeBoolean("downOriginalVideo", LogUtil.downOriginalVideo);
                if (LogUtil.downOriginalVideo)
                    ToastUtil.showOkToast("Down Original Video");
                else
                    ToastUtil.showOkToast("no");
            } else if (count == 1) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count = 0;
                    }
                }, 2000);
            }
            return;
        }
        // Only views other than the two hidden switches reach the base handler and the switch
        // below.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.tv_edit:
                startActivity(new Intent(getActivity(), PersonDetailEditActivity.class));
                break;

            case R.id.view_share:
                Intent intent = new Intent(this, ShareWebActivity.class);
                intent.putExtra("url", Constants.SHARE_URL_APP_AD);
                startActivity(intent);
                break;
            case R.id.view_bind:
                // Bound accounts go to BindMobieActivity, unbound ones to RegisterActivity to bind
                // a phone; both use request code 12 so onActivityResult refreshes the display.
                if (Constants.getUser().getIsPhoneNumberBinded())
                    startActivityForResult(new Intent(this, BindMobieActivity.class), 12);
                else {
                    Intent intent2 = new Intent(this, RegisterActivity.class);
                    intent2.putExtra("type", GetMobileSignCodeTask.RegisterType.bindMobileInSetting);
                    startActivityForResult(intent2, 12);
                }
                break;

            case R.id.view_update_password:
                // Changing the password needs a bound phone, so unbound users are sent to the
                // binding flow instead, with request code 12.
                if (Constants.getUser().getIsPhoneNumberBinded()) {
                    Intent intent1 = new Intent(this, RegisterActivity.class);
                    intent1.putExtra("type", GetMobileSignCodeTask.RegisterType.updatePassword);
                    startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(this, RegisterActivity.class);
                    intent2.putExtra("type", GetMobileSignCodeTask.RegisterType.bindMobileInSetting);
                    startActivityForResult(intent2, 12);
                }

                break;
            case R.id.view_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.view_clean:
                startActivity(new Intent(this, CleanSpaceActivity.class));
                break;

            case R.id.view_out_login:
                // Logout asks for confirmation; only the confirm button has a listener, which
                // calls relogin.
                BaseDialog.getDialog(this, null,
                        Util.getString(R.string.are_you_sure_lgout), Util.getString(R.string.cancel), null,
                        Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MApplication.getInstance().relogin(SettingActivity.this);
                            }
                        }).show();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 12 covers the binding flows started from view_bind and view_update_password.
            if (requestCode == 12) {
                setTextView();
            }

        }

    }

    private void initFileSize() {
    }


    private int count = 0;


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Sends "1" when checked and "0" when unchecked for the current user's uid; the task is
        // given no completion listener.
        ModifyPlayerPropertyTask.ModifyPlayerPropertyRequest request = new ModifyPlayerPropertyTask.ModifyPlayerPropertyRequest(ModifyPlayerPropertyTask.SendKeyType.PUBLIC,b ? "1" : "0",Constants.getUser().uid);
        ModifyPlayerPropertyTask modifyPlayerPropertyTask = new ModifyPlayerPropertyTask(this,request,null);
        modifyPlayerPropertyTask.start();

    }
}
