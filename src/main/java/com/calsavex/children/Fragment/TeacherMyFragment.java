package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chong.lib.storage.ChongMessageStorageAndroid;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.ChosenContentActivity;
import com.calsavex.children.activity.ImageBrowserActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.SettingActivity;
import com.calsavex.children.activity.ShareWebActivity;
import com.calsavex.children.activity.chat.ImChatListActivity;
import com.calsavex.children.activity.my.PersonDetailEditActivity;
import com.calsavex.children.activity.teacher.TeacherMyCoursewareActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.message.ImBroadcastAction;
import com.calsavex.children.model.my.MyInfoModel;
import com.calsavex.children.task.GetMyInfoTask;
import com.calsavex.children.utils.MessageUtils;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.RoundImageView;

public class TeacherMyFragment extends AbsFragment implements View.OnClickListener {

    // 背景图
    protected ImageView               ivBg;
    // 头像
    protected RoundImageView          ivAvatar;
    // 姓名
    protected TextView                tvName;
    // 性别
    protected TextView                tvSexAge;
    // 消息数量
    protected TextView                tvMsgNum;
    // 设备连接状态
    protected TextView                tvDeviceValue;
    // 消息
    protected ViewGroup               message;
    // 设置
    protected ViewGroup               laySetting;
    // 分享
    protected ViewGroup               layShare;
    // 编辑
    protected View                    tv_edit;
    // 点播
    private ViewGroup                 layChosen;

    protected View                    rootView;

    private ImageView                 msg_point;
    protected ImageView               iv_mohu;

    private ChongMessageStorageAndroid mChatStorage;
    private           ViewGroup               lay_my_courseware;
    private           ViewGroup               lay_my_center;
    private           MyInfoModel             myInfoModel;
    private           Activity                activity;
    private	TeacherMyReceiver teacherMyReceiver;
    private TextView tv_signature;
    private TextView tvCCId;


    public TeacherMyFragment() {
        mChatStorage = MessageUtils.getChatMessageStorage(Constants.getUser());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    @Override
    protected int getViewId() {
       return  R.layout.child_fragment_teacher_my;
    }

    @Override
    protected void init() {
        initView();
    }

    @Override
    protected void initListeners() {
        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        message.setOnClickListener(this);
        laySetting.setOnClickListener(this);
        layShare.setOnClickListener(this);
        lay_my_courseware.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        layChosen.setOnClickListener(this);
        lay_my_center.setOnClickListener(this);
    }

    private void initView() {

        ivBg = (ImageView) findViewById(R.id.iv_bg);

        ivAvatar = (RoundImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSexAge = (TextView) findViewById(R.id.tv_sex_age);
        tvMsgNum = (TextView) findViewById(R.id.tv_msg_num);
        message = (ViewGroup) findViewById(R.id.message);
        tvDeviceValue = (TextView) findViewById(R.id.tv_device_value);
        laySetting = (ViewGroup) findViewById(R.id.lay_setting);
        layShare = (ViewGroup) findViewById(R.id.lay_share);
        lay_my_courseware = (ViewGroup) findViewById(R.id.lay_my_courseware);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_edit = findViewById(R.id.tv_edit);
        lay_my_center = (ViewGroup) findViewById(R.id.lay_my_center);

        iv_mohu = (ImageView) findViewById(R.id.iv_mohu);
        msg_point = (ImageView) findViewById(R.id.msg_point);

        layChosen = (ViewGroup) findViewById(R.id.lay_chosen);

        tvCCId = (TextView) findViewById(R.id.tv_cc_id);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        teacherMyReceiver = new TeacherMyReceiver();
        getActivity().registerReceiver(teacherMyReceiver, ImBroadcastAction.getImChatListFilter());

    }

    @Override
    public void onResume() {
        super.onResume();
        requestPlayerInfo();
       getMsgCount();
    }

    private void getMsgCount() {
        int count = 0;
        if (mChatStorage != null && tvMsgNum != null) {
            count = mChatStorage.getTotalUnreadMessageCount();
            if (count > 0) {
                if (count>99){
                    count =99;
                }
                msg_point.setVisibility(View.VISIBLE);
                tvMsgNum.setVisibility(View.VISIBLE);
                tvMsgNum.setText(String.valueOf(count));
            } else {
                msg_point.setVisibility(View.GONE);
                tvMsgNum.setVisibility(View.GONE);
            }
        }
    }
    public class TeacherMyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_receiver_new_message"))
            getMsgCount();
        }
    }

    @Override
    public void onDestroy() {
        if (teacherMyReceiver != null ){
            try {
                getActivity().unregisterReceiver(teacherMyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:// 查看大图
                if (myInfoModel == null) {
                    return;
                }
                // 查看大图
                Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                String imagePath = FileUtils.getMediaUrl(myInfoModel.peHeadImgPath);
                intent.putExtra("image_big", imagePath);
                intent.putExtra("KEY_NEED_EDIT", false);
                startActivity(intent);
                break;
            case R.id.tv_edit:
                Intent editIntent = new Intent(getActivity(),PersonDetailEditActivity.class);
                startActivity(editIntent);
                break;
            case R.id.message:
                Intent imIntent = new Intent(getActivity(), ImChatListActivity.class);
                startActivity(imIntent);
                break;
            case R.id.lay_setting:
                Intent setIntent = new Intent(getActivity(),SettingActivity.class);
                setIntent.putExtra("intent_extra_my_info", myInfoModel);
                startActivity(setIntent);
                break;
            case R.id.lay_share:
                share(getActivity());
                break;
            // 我的课件
            case R.id.lay_my_courseware:
                startActivity(new Intent(getActivity(), TeacherMyCoursewareActivity.class));
                break;
            case R.id.lay_chosen:
                // 点播
                startActivity(new Intent(getActivity(), ChosenContentActivity.class));
                break;
            case R.id.lay_my_center:
                Intent viewPersonalActivity = new Intent(getActivity(), PersonWorksActivity.class); // 个人作品
                viewPersonalActivity.putExtra("PARAM_PLAYER_NAME", Constants.getUser().nickName);
                viewPersonalActivity.putExtra("PARAM_PALYER_ID", Constants.getUser().playerId);
                startActivity(viewPersonalActivity);

                break;

        }
    }
    private void requestPlayerInfo() {
        if (Constants.getUser() != null) {
            GetMyInfoTask.GetMyInfoRequest request = new GetMyInfoTask.GetMyInfoRequest(Constants.getUser().playerId);
            GetMyInfoTask task = new GetMyInfoTask(getActivity(), request, new OnTaskCompleteListener<MyInfoModel>() {

                @Override
                public void onTaskLoadMoreComplete(MyInfoModel result) {

                }

                @Override
                public void onTaskFailed(String error, int errorCode) {

                }

                @Override
                public void onTaskComplete(MyInfoModel result) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        myInfoModel = result;
                        initData(result);
                    }
                }

                @Override
                public void onTaskCancel() {

                }
            });
            task.needToast = true;
            task.start();
        }
    }

    private void initData(MyInfoModel m) {
        AsyncImageManager.downloadAsync(ivAvatar, FileUtils.getLittleMediaUrl(m.peHeadImgPath),
                R.drawable.btn_head);
        tvName.setText(m.peNickName);

        tvSexAge.setText(String.valueOf(m.age));
        if (m.peGender == 1) {
            tvSexAge.setBackgroundResource(R.drawable.child_my_ic_male);
        } else {
            tvSexAge.setBackgroundResource(R.drawable.child_my_ic_famale);
        }

        if (TextUtils.isEmpty(m.signature)) {
            tv_signature.setText(Util.getString(R.string.Individuality_signature));
        } else {
            tv_signature.setText(Util.getString(R.string.signature) + "：" + m.signature);
        }
        tvCCId.setText(Util.getString(R.string.start_id)+Constants.getUser().magicId);
    }
    @Override
    public void onSelect() {
        super.onSelect();
        if (myInfoModel == null) {
            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isFinishing()) {
                        requestPlayerInfo();
                    }
                }
            }, 500);
        }
    }
    public void share(Activity context) {
        Intent intent = new Intent(context, ShareWebActivity.class);
        String url = Constants.SHARE_URL_APP_AD;
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
