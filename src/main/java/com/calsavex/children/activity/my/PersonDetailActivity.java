/*
 * Shows a player's profile page: a header with avatar, name, age, gender and signature, above two
 * tabs of finished training and finished homework served by CwHwViewPagerAdapter. onCreate settles
 * which player is shown and whether that player is the signed-in user, then builds the tabs and
 * starts GetMyInfoTask. When that task completes, it stores the result in myInfoModel and fills
 * the header. The shared myInfoModel stays null until that first result, and until then the avatar
 * and share actions do nothing. For the signed-in user the corner button opens the edit screen;
 * for anyone else it opens a share popup whose results are forwarded to the share library.
 */
package com.calsavex.children.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.ImageBrowserActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.adapter.my.CwHwViewPagerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.my.MyInfoModel;
import com.calsavex.children.task.GetMyInfoTask;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.OverScrollViewPager;
import com.obtazo.library.widget.RoundImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

public class PersonDetailActivity extends ChildrenBaseActivity {
    /**
     * Intent extra keys: PARAM_TYPE picks the starting tab, and PARAM_PLAYER_ID picks whose
     * profile is shown.
     */
    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final String PARAM_PLAYER_ID = "PARAM_PLAYER_ID";
    /**
     * 1, which is also the default, opens the finished-training tab; any other value opens the
     * finished-homework tab.
     */
    private int type = 1;
    /**
     * True when the shown player is the signed-in user. It decides both the corner button's label
     * and what a click on it does.
     */
    private boolean isOwn = true;
    private TextView tv_signature;

    protected ImageView ivBg;
    protected RoundImageView ivAvatar;
    protected TextView tvName;
    protected TextView tvSexAge;
    protected TextView tv_edit;
    protected ImageView iv_back;
    protected ImageView iv_mohu;

    private TabLayout tabLayout;


    private OverScrollViewPager video_view_pager;
    private CwHwViewPagerAdapter adapter;
    private String playerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The gesture flag is set before super.onCreate, so it is already in place while the base
        // class sets itself up.
        setNeedGestureDetector(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_activity_person_my);

        if (getIntent() != null) {
            playerId = getIntent().getStringExtra(PARAM_PLAYER_ID);
            type = getIntent().getIntExtra(PARAM_TYPE, 1);
        }

        // With no player id passed in, or an empty one, the page shows the signed-in user's own
        // profile.
        if (TextUtils.isEmpty(playerId)) {
            playerId = Constants.getUser().playerId;
        }

        // This equals call needs a non-null playerId, which the fallback above provides whenever
        // the extra is missing or empty.
        if (playerId.equals(Constants.getUser().playerId)) {
            isOwn = true;
        } else {
            isOwn = false;
        }


        tv_signature = (TextView) findViewById(R.id.tv_signature);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        ivAvatar = (RoundImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSexAge = (TextView) findViewById(R.id.tv_sex_age);
        iv_back = (ImageView) findViewById(R.id.iv_back);


        tabLayout = (TabLayout) findViewById(android.R.id.tabs);
        iv_mohu = (ImageView) findViewById(R.id.iv_mohu);

        TextView tv_studyed = new TextView(this);
        tv_studyed.setGravity(Gravity.CENTER);
        tv_studyed.setTextSize(18);
        tv_studyed.getPaint().setFakeBoldText(true);
        tv_studyed.setText(Util.getString(R.string.finish_train));
        TextView tv_shoucang = new TextView(this);
        tv_shoucang.setGravity(Gravity.CENTER);
        tv_shoucang.getPaint().setFakeBoldText(true);
        tv_shoucang.setText(Util.getString(R.string.finish_homework));
        tv_shoucang.setTextSize(18);
        Util.setTypeFace(tv_shoucang, tv_studyed);

        video_view_pager = (OverScrollViewPager) findViewById(R.id.video_view_pager);
        // The adapter receives the player id, so both tab pages are built for the same player as
        // the header.
        adapter = new CwHwViewPagerAdapter(getFragmentManager(), playerId);
        video_view_pager.setAdapter(adapter);
        // The tab added with true starts selected and is given the highlight color 0xfffc8163,
        // while the other tab is given 0xff000000. These are the same colors the tab listener uses
        // later.
        if (type == 1) {
            tv_studyed.setTextColor(0xfffc8163);
            tv_shoucang.setTextColor(0xff000000);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studyed), true);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv_shoucang));
            video_view_pager.setCurrentItem(0);
        } else {
            tv_studyed.setTextColor(0xff000000);
            tv_shoucang.setTextColor(0xfffc8163);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studyed));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv_shoucang), true);
            video_view_pager.setCurrentItem(1);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Page swipes select the matching tab, and the tab listener moves the pager when a tab is
        // tapped; the cast in the listener holds because both tabs carry TextViews.
        video_view_pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) (tab.getCustomView())).setTextColor(0xfffc8163);
                video_view_pager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) (tab.getCustomView())).setTextColor(0xff000000);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setIndicator(tabLayout, 40, 40);

        // The header is filled later, when the task calls back; the views it writes to are looked
        // up above, before the request starts.
        requestPlayerInfo();

        tv_edit = (TextView) findViewById(R.id.tv_edit);
        if (isOwn) {
            tv_edit.setText(Util.getString(R.string.edit));
        } else {
            tv_edit.setText(Util.getString(R.string.share));
        }

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isOwn value read here is the one fixed in onCreate, so the button keeps the
                // same action for the life of the screen.
                if (isOwn) {
                    startActivity(new Intent(PersonDetailActivity.this, PersonDetailEditActivity.class));
                } else {
                    // 分享
                    if (myInfoModel != null) {
                        share(PersonDetailActivity.this, myInfoModel.peHeadImgPath, myInfoModel.peNickName, playerId);
                    }
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the profile has loaded there is no image path, so the tap is ignored.
                if (myInfoModel == null) {
                    return;
                }
                Intent intent = new Intent(PersonDetailActivity.this, ImageBrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The browser gets the URL built by getMediaUrl, while the header avatar uses the
                // URL from getLittleMediaUrl.
                intent.putExtra("image_big", FileUtils.getMediaUrl(myInfoModel.peHeadImgPath));
                intent.putExtra("KEY_NEED_EDIT", false);
                startActivity(intent);
            }
        });

    }

    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
    }

    /**
     * Written only by a successful GetMyInfoTask callback and read by the avatar and share click
     * handlers.
     */
    private MyInfoModel myInfoModel;

    private void requestPlayerInfo() {
        GetMyInfoTask task = new GetMyInfoTask(this, new GetMyInfoTask.GetMyInfoRequest(playerId), new OnTaskCompleteListener<MyInfoModel>() {
            @Override
            public void onTaskComplete(MyInfoModel result) {
                // The request can finish after the user has left the screen; in that case the
                // result is dropped and no view is touched.
                if (isFinishing()) {
                    return;
                }
                myInfoModel = result;
                // A player with peRole 2 is not shown: a toast is shown and the screen closes with
                // its finish animation. initData still runs after the finish call.
                if (result.peRole == 2) {
                    ToastUtil.showOkToast(Util.getString(R.string.not_look_teacher));
                    setHasFinishAnimation(true);
                    finish();
                }
                initData(result);
            }

            @Override
            public void onTaskLoadMoreComplete(MyInfoModel result) {

            }

            @Override
            public void onTaskFailed(String errMsg, int errorId) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }

    private void initData(MyInfoModel info) {
        // The avatar loads asynchronously from the URL built by getLittleMediaUrl and shows
        // btn_head until the image is ready.
        String imageUrl = FileUtils.getLittleMediaUrl(info.peHeadImgPath);
        AsyncImageManager.downloadAsync(ivAvatar, imageUrl, R.drawable.btn_head);
        tvName.setText(info.peNickName);
        tvSexAge.setText(String.valueOf(info.age));
        // A peGender value of 1 gets the male badge, and every other value, including 0, gets the
        // other badge.
        if (info.peGender == 1) {
            tvSexAge.setBackgroundResource(R.drawable.child_my_ic_male);
        } else {
            tvSexAge.setBackgroundResource(R.drawable.child_my_ic_famale);
        }
        // An empty or null signature shows the placeholder string; otherwise the signature is
        // shown after the signature label.
        if (TextUtils.isEmpty(info.signature)) {
            tv_signature.setText(Util.getString(R.string.Individuality_signature));
        } else {
            tv_signature.setText(Util.getString(R.string.signature) + info.signature);
        }
    }

    /**
     * Created on the first share and reused afterwards, so the activity passed to later calls is
     * used only for the image, not for the popup.
     */
    SharePopupWindow mSharePopWindow;

    public void share(Activity activity, String headUrl, String name, String peid) {
        if (activity == null)
            return;
        if (mSharePopWindow == null)
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);

        // Without an avatar path, the share uses the bundled default icon as its image.
        UMImage umImage = null;
        if (!TextUtils.isEmpty(headUrl))
            umImage = new UMImage(activity, headUrl);
        else
            umImage = new UMImage(activity, R.drawable.icon_share_default);

        // The title is "@" plus the nickname plus the follow string, so a nickname of Amy gives
        // "@Amy" followed by that text.
        String n = "@" + name + getString(R.string.follow);

        String detail = Util.getString(R.string.look_my_job);

        // The link is SHARE_URL_USER with the player id appended, so each shared profile gets its
        // own URL.
        String url = Constants.SHARE_URL_USER + peid;

        // The combined text puts the title and the detail string on either side of " - ". The
        // popup also receives the two parts separately as title and text.
        String contentText = n + " - " + detail;
        String shareTitle = n;
        String shareText = detail;

        mSharePopWindow.showShareView(url, contentText, umImage, shareTitle, shareText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to UMShareAPI so the share library can finish its
        // callbacks after a share screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
