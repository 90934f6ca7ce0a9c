/*
 * Shows one player's profile header above a two-column grid of that player's uploaded works, and
 * lets the viewer share the profile. onCreate builds the header from its own inflated layout and
 * picks the player from the launching Intent, falling back to the logged-in user. It then sets up
 * the grid adapter with that header as its first row and requests the profile. onStart reloads the
 * works list from offset zero each time the screen becomes visible. The profile result is kept in
 * myInfoModel, which the share and avatar clicks read and ignore until it has arrived.
 */
package com.calsavex.children.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.adapter.my.MyUploadWorksAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.PersonWorkModel;
import com.calsavex.children.model.my.MyInfoModel;
import com.calsavex.children.task.GetExerciseListByPlayerTask;
import com.calsavex.children.task.GetMyInfoTask;
import com.calsavex.children.task.chongedu.h5WisdomTree.WisdomTreeShareInfoTask;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

/**
 * 个人作品
 */
public class PersonWorksActivity extends ChildrenBaseActivity
        implements SharePopupWindow.ShareCompleteListener {

    /**
     * Built with a flag telling whether the works belong to the logged-in user; its current size
     * also serves as the paging offset for further loads.
     */
    MyUploadWorksAdapter uploadWorksAdapter;
    ImageView ivBack;
    ImageView tvShare;
    RoundImageView ivAvatar;
    TextView tvName;
    TextView tvSexAge;
    TextView tvSchoolClassName;
    RefreshRecyclerView recyclerView;

    /**
     * Placeholder shown when the works request completes with a null or empty list, and hidden
     * otherwise.
     */
    View emptyView;

    TextView tvEmptyMsg;
    /**
     * Created once with the first request and then reused; only its start field is rewritten
     * before each run.
     */
    GetExerciseListByPlayerTask.GetExerciseListByPlayerRequest getExerciseListByPlayerRequest;
    GetExerciseListByPlayerTask getExerciseListByPlayerTask;

    /**
     * 携带用户playerId
     */
    public static final String PARAM_PLAYER_ID = "PARAM_PALYER_ID";

    /**
     * Intent extra key for the display name; when no player id is passed, the value read with it
     * is replaced by the user's nickname.
     */
    public static final String PARAM_PLAYER_NAME = "PARAM_PLAYER_NAME";

    /**
     * Id whose profile and works are loaded; initView sets it, so it must run before initRecycler
     * and both requests, which all read it.
     */
    public String playerId;

    public String playerName;
    private View headView;
    private TextView tvCCId;
    private ImageView icon_teacher_person;
    TextView tv_group_title;
    private RelativeLayout lay_header;

    /**
     * Gesture detection is switched off before super.onCreate. initView must come before
     * initRecycler, because the adapter needs headView and playerId.
     */
    @Override
    protected void onCreate(Bundle savedInsatnceState) {
        setNeedGestureDetector(false);
        super.onCreate(savedInsatnceState);
        setContentView(R.layout.activity_person_works);
        initView();
        initListener();
        initRecycler();
        requestPlayerInfo();

    }


    private void initView() {
        // Inflated without a parent, so these views are not part of the activity layout; they are
        // later added as the adapter's header and scroll with the grid.
        headView = View.inflate(this, R.layout.include_person_works_head_layout, null);

        tv_group_title = headView.findViewById(R.id.tv_group_title);
        lay_header = headView.findViewById(R.id.lay_header);

        icon_teacher_person = (ImageView) headView.findViewById(R.id.icon_teacher_person);
        ivBack = (ImageView) headView.findViewById(R.id.iv_back);
        tvShare = (ImageView) headView.findViewById(R.id.tv_share);

        ivAvatar = (RoundImageView) headView.findViewById(R.id.iv_avatar);
        tvName = (TextView) headView.findViewById(R.id.tv_name);
        tvCCId = (TextView) headView.findViewById(R.id.tv_cc_id);
        tvSexAge = (TextView) headView.findViewById(R.id.tv_sex_age);
        tvSchoolClassName = (TextView) headView.findViewById(R.id.tv_school_class_name);

        // Unlike the header views, the list and the empty placeholder come from the activity's own
        // layout.
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.iv_empty);
        tvEmptyMsg = emptyView.findViewById(R.id.tv_empty_message);
        if (getIntent() != null) {
            playerId = getIntent().getStringExtra(PARAM_PLAYER_ID);
            playerName = getIntent().getStringExtra(PARAM_PLAYER_NAME);
            // No id passed means the user is viewing their own works, so the logged-in user's id
            // and nickname are used.
            if (TextUtils.isEmpty(playerId)) {
                playerId = Constants.getUser().playerId;
                playerName = Constants.getUser().nickName;
                tvEmptyMsg.setText(Util.getString(R.string.empty_hint));
                tv_group_title.setText(Util.getString(R.string.my_upload_works));
            } else {
                tvEmptyMsg.setText(Util.getString(R.string.empty_hint));
                tv_group_title.setText(Util.getString(R.string.he_upload_works));
                // A passed id can still be the user's own, in which case the title switches back
                // to the "my works" wording.
                if (Constants.getUser()!=null&&Constants.getUser().playerId.equals(playerId))
                {
                    tv_group_title.setText(Util.getString(R.string.my_upload_works));
                    tvEmptyMsg.setText(Util.getString(R.string.empty_hint));
                }
            }
        }

        LinearLayout.LayoutParams managerParam = (LinearLayout.LayoutParams) lay_header.getLayoutParams();

        // Keeps the header at a 16:9 ratio of the screen width; for example, a 1080-pixel-wide
        // screen gives 9 * 1080 / 16 = 9720 / 16 = 607 after integer division.
        managerParam.height = 9 * DipUtil.getScreenWidth() / 16;

        lay_header.requestLayout();

        // Initial badge state comes from the logged-in user's role; initData later overwrites it
        // with the viewed player's role.
        if (Constants.getUser() != null && Constants.getUser().peRole == 2) {
            icon_teacher_person.setVisibility(View.VISIBLE);
        } else {
            icon_teacher_person.setVisibility(View.GONE);

        }

    }

    /**
     * The activity is the single click listener; onClick tells the views apart by id.
     */
    private void initListener() {
        ivBack.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
    }

    // 用户信息model

    public MyInfoModel myInfoModel;

    /**
     * Reloads from offset zero on every start, so returning from another screen refreshes the
     * list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestPersonWorks(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                break;
            // Sharing needs the loaded profile for the head photo, so the click does nothing until
            // the profile request has completed.
            case R.id.tv_share:// 分享
                if (myInfoModel != null)
                    share(this, myInfoModel.peHeadImgPath, myInfoModel.peNickName,
                            playerId);
                break;
            case R.id.iv_avatar: // 头像
                // Opens the full-size avatar in the image browser with editing turned off, but
                // only once the profile has loaded.
                if (myInfoModel == null) {
                    return;
                }
                Intent intent = new Intent(this, ImageBrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra("image_big",
                        FileUtils.getMediaUrl(myInfoModel.peHeadImgPath));
                intent.putExtra("KEY_NEED_EDIT", false);
                startActivity(intent);
                break;
            case R.id.iv_rank_list:
                Intent rank_intent = new Intent(this, AbsWebActivity.class);
                rank_intent.putExtra("url", Constants.ACTIVITY_CREATE_URL);
                rank_intent.putExtra("needTitle", false);
                startActivity(rank_intent);
                break;
            default:
                break;
        }
    }

    /**
     * Created lazily on the first share and reused afterwards, keeping the same completion
     * listener.
     */
    SharePopupWindow mSharePopWindow;

    /**
     * Uses the head photo as the thumbnail, or a default drawable when the path is empty. The
     * title is "@" plus the logged-in user's nickname and a follow string, and the link is
     * SHARE_URL_USER followed by playerId.
     */
    public void share(Activity activity, String headPhotoPath, String peNickName,
                      String playerId) {
        if (activity == null) {
            return;
        }
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(activity,
                    SharePopupWindow.ShareType.child_share);
            mSharePopWindow.setCompleteListener(this);
        }
        UMImage thumb = null;
        if (!TextUtils.isEmpty(headPhotoPath)) {
            thumb = new UMImage(activity, headPhotoPath);
        } else {
            thumb = new UMImage(activity, R.drawable.icon_share_default);
        }

        String peNickName1 = "@" + Constants.getUser().peNickName + Util.getString(R.string.follow);

        String strInviteCode = Util.getString(R.string.look_my_job);

        // Passes the link, a combined "name - hint" title, the thumbnail, and then the two title
        // parts separately.
        mSharePopWindow.showShareView(Constants.SHARE_URL_USER + playerId,
                peNickName1 + " - " + strInviteCode, thumb, peNickName1, strInviteCode);
    }

    private void initRecycler() {
        // True when the shown player is the logged-in user.
        uploadWorksAdapter = new MyUploadWorksAdapter(playerId.equals(Constants.getUser().playerId));
        uploadWorksAdapter.addHeaderView(headView);

        int spacing = DipUtil.getIntDip(10);

        // Adds spacing for two columns, matching the span count of the layout manager below, with
        // a 10dp gap.
        recyclerView.getRecyclerView().addItemDecoration(
                new GridSpacingItemDecoration(2, spacing, true, 1));


        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // Position 0 is the header and spans both columns; each work takes one column, so works
        // pair up beneath the header.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return position == 0 ? 2 : 1;

            }
        });


        recyclerView.getRecyclerView().setLayoutManager(manager);


        // The list's own size does not depend on its contents, so item changes need not remeasure
        // the whole RecyclerView.
        recyclerView.getRecyclerView().setHasFixedSize(true);

        recyclerView.getRecyclerView().setAdapter(uploadWorksAdapter);
    }

    /**
     * Starts the reward task with request value 8, but only when playerId equals the logged-in
     * user's uid; other shares trigger nothing.
     */
    @Override
    public void shareComplete() {
        if (Constants.getUser() != null) {
            if (playerId != null  && playerId.equals(Constants.getUser().uid)) {
                //分享发奖逻辑
                WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest shareInfoRequest = new WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest(8);
                WisdomTreeShareInfoTask shareInfoTask =
                        new WisdomTreeShareInfoTask(this, shareInfoRequest, null);
                shareInfoTask.start();
            }
        }
    }

    /**
     * Creates the task once and reuses it. Passing true continues from the adapter's current size
     * (20 loaded items give start 20), and false restarts at 0.
     */
    private void requestPersonWorks(boolean loadMoreOrRefresh) {

        if (getExerciseListByPlayerTask == null) {
            getExerciseListByPlayerRequest = new GetExerciseListByPlayerTask.GetExerciseListByPlayerRequest(playerId);
            getExerciseListByPlayerTask = new GetExerciseListByPlayerTask(recyclerView, getExerciseListByPlayerRequest, new OnTaskCompleteListener<ArrayList<PersonWorkModel>>() {
                @Override
                public void onTaskComplete(ArrayList<PersonWorkModel> result) {

                    // Only a completed request updates the placeholder; failure, cancel and
                    // load-more leave it as it was.
                    if (result == null || result.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskFailed(String message, int code) {

                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<PersonWorkModel> result) {

                }
            });
        }
        if (loadMoreOrRefresh) {
            getExerciseListByPlayerRequest.start = uploadWorksAdapter.getSize();


        } else {
            getExerciseListByPlayerRequest.start = 0;
        }
        getExerciseListByPlayerTask.start();

    }

    /**
     * Runs once from onCreate, unlike the works list, so the header is not refreshed on later
     * starts.
     */
    private void requestPlayerInfo() {
        GetMyInfoTask.GetMyInfoRequest getMyInfoRequest = new GetMyInfoTask.GetMyInfoRequest(playerId);
        GetMyInfoTask getMyInfoTask = new GetMyInfoTask(this, getMyInfoRequest, new OnTaskCompleteListener<MyInfoModel>() {
            @Override
            public void onTaskComplete(MyInfoModel result) {
                // Skips the result if the activity is already finishing, so the views of a closing
                // screen are not updated.
                if (isFinishing()) {
                    return;
                }
                myInfoModel = result;

                initData(myInfoModel);

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String msg, int result) {

            }

            @Override
            public void onTaskLoadMoreComplete(MyInfoModel result) {

            }
        });
        // Set before start so the task is configured before it runs.
        getMyInfoTask.needToast = true;
        getMyInfoTask.start();
    }


    /**
     * Loads the small avatar with btn_head as the placeholder and shows the age on a gender
     * background: 1 selects the male drawable, and any other value the female one.
     */
    private void initData(MyInfoModel myInfoModel) {
        AsyncImageManager.downloadAsync(ivAvatar,
                FileUtils.getLittleMediaUrl(myInfoModel.peHeadImgPath), R.drawable.btn_head);
        tvName.setText(myInfoModel.peNickName);
        tvSexAge.setText(String.valueOf(myInfoModel.age));
        if (myInfoModel.peGender == 1) {
            tvSexAge.setBackgroundResource(R.drawable.child_my_ic_male);
        } else {
            tvSexAge.setBackgroundResource(R.drawable.child_my_ic_famale);
        }
        // The numeric id is shown after the start_id label string.
        tvCCId.setText(Util.getString(R.string.start_id) + myInfoModel.magicId);

        // Unlike initView, the badge here follows the viewed player's role rather than the
        // logged-in user's.
        if (myInfoModel.peRole == 2) {
            icon_teacher_person.setVisibility(View.VISIBLE);
        } else {
            icon_teacher_person.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so the share SDK can finish its own callback flow
        // before this screen handles its case.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK refreshes the works list; all other results are
        // ignored here.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            recyclerView.refresh();
        }
    }
}
