/*
 * Shows one curriculum's detail screen: a video or cover image, summary lines, a trimmed
 * description with a "more" link, recent players and a tabbed pager, all filled in when the detail
 * request returns. onCreate wires the views, starts that request and applies the requested start
 * tab. mCurriculumDetail holds the loaded detail, and the share and start actions do nothing until
 * it is set. Scrolling the ScrollableLayout fully up or back to zero shows or hides the
 * collapsible title bar. A result code of 101 from either request toasts, broadcasts a list
 * update, sets RESULT_OK and closes the page.
 */
package com.calsavex.children.activity.curriculum;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.Fragment.curriculum.BaseScrollFragment;
import com.calsavex.children.Fragment.curriculum.MyCurriculumListFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.adapter.curriculum.CurriculumDetailPagerAdapter;
import com.calsavex.children.adapter.curriculum.CurriculumPlayerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.curriculum.CurriculumDetail;
import com.calsavex.children.task.curriculum.GetCurriculumDetailTask;
import com.calsavex.children.task.curriculum.StartCurriculumTask;
import com.calsavex.children.view.CurriculumSuccessCountView;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.calsavex.children.view.MatchParentWith16to9RationImageView;
import com.calsavex.children.view.ScrollableLayout;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.OverScrollViewPager;
import com.umeng.socialize.media.UMImage;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 课程说明页面
 */

public class CurriculumDetailActivity extends ChildrenBaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * Intent extra key for the curriculum id; an empty or missing id makes onCreate call finish().
     */
    public final static String CURRICULUM_ID = "curriculumId";
    /**
     * Intent extra key for the pager tab to open first, read in setCurrentIndex with a default of
     * 0.
     */
    public final static String CURRENT_INDEX="current_index";
    private String curriculumId;
    private ScrollableLayout sl_root;
    private OverScrollViewPager overScrollViewPager;
    private TabLayout mTabLayout;
    private ImageView iv_share_icon;
private TextView tv_start_curriculum;
    private TextView tv_curriculum_name;
    private TextView tv_curriculum_target;
    private TextView tv_curriculum_age;
    private TextView tv_total_player;
    private TextView tv_curriculum_duration;
    private TextView tv_curriculum_count;
    private TextView tv_curriculum_desc;
    private RecyclerView recycler_exercise_player;
    private ImageView iv_more_player;
    private JCHuhooVideoPlayer mVideoPlayer;
    private MatchParentWith16to9RationImageView with16to9RationImageView;

    private CurriculumPlayerAdapter playerAdapter;
    private CurriculumDetailPagerAdapter curriculumDetailPagerAdapter;
    private CurriculumDetail mCurriculumDetail;
    private CurriculumSuccessCountView mCountView;
    private SharePopupWindow mSharePopWindow;
    private View titleLay;
    private RelativeLayout rl_root;
    /**
     * Label appended to a long description to open introductionUrl; cleared to "" for good once a
     * detail without that URL is shown.
     */
    private String expandText=Util.getString(R.string.look_more);
/**
 * Number of description lines shown before the text is cut and ended with "..." and the expand
 * label.
 */
private int maxLine=4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_detail_layout);
        curriculumId = getIntent().getStringExtra(CURRICULUM_ID);
        if (TextUtils.isEmpty(curriculumId)) {
            setHasFinishAnimation(true);
            finish();
        }
        initView();
        playerAdapter = new CurriculumPlayerAdapter();
        // Six player entries per row, spaced 10dp apart by the decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(6, DipUtil.getIntDip(10), false, 0);
        recycler_exercise_player.setLayoutManager(layoutManager);
        recycler_exercise_player.addItemDecoration(decoration);
        recycler_exercise_player.setAdapter(playerAdapter);
        // The pager adapter gets the curriculum id, and the tab layout then takes its tab titles
        // from this adapter.
        curriculumDetailPagerAdapter = new CurriculumDetailPagerAdapter(getFragmentManager(), curriculumId);
        overScrollViewPager.setAdapter(curriculumDetailPagerAdapter);
        mTabLayout.setupWithViewPager(overScrollViewPager);
        initTabLayout();
        // The detail request runs in the background; the views stay on their defaults until
        // onTaskComplete fills them.
        startCurriculumDetailTask();
        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                Log.i("translationY:maxY", currentY + ":" + maxY);
                // The title bar appears only when the layout is scrolled fully up (currentY equals
                // maxY) and hides only at 0; any position in between leaves it as it was.
                if (maxY==currentY){
                    setTitleLayShow(true);
                }else if (currentY==0){
                    setTitleLayShow(false);
                }


            }
        });
        // Runs after the adapter is set, since it reads the adapter's page count.
        setCurrentIndex();
    }
    private void initView(){
        mCountView=findViewById(R.id.rl_hint);
        rl_root=findViewById(R.id.rl_root);
        titleLay=findViewById(R.id.titleLay);
        //开始隐藏 展开的时候显示
        setTitleLayShow(false);
        setBtnTitleRightText(Util.getString(R.string.share));
        rl_root=findViewById(R.id.rl_root);
        TextView btn_title_right=findViewById(R.id.btn_title_right);
        btn_title_right.setTextColor(Color.parseColor("#fc8163"));
        overScrollViewPager = (OverScrollViewPager) findViewById(R.id.vp_scroll);
        mVideoPlayer=findViewById(R.id.video_player);
        // Starts the player with an empty URL so it has a normal-size layout before the real video
        // URL arrives.
        mVideoPlayer.setUp("",JCVideoPlayer.SCREEN_LAYOUT_NORMAL);
        mVideoPlayer.thumbImageView.setImageResource(R.drawable.children_default);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mVideoPlayer.getLayoutParams();
        // Gives the player a 16:9 height from the screen width, e.g. 1080 px wide gives 1080*9/16
        // = 607 px.
        layoutParams.height= DipUtil.getScreenWidth()*9/16;
        mVideoPlayer.requestLayout();
        mVideoPlayer.setNeedShowShareButton(false);
        with16to9RationImageView=findViewById(R.id.iv_cover);
        mTabLayout = (TabLayout) findViewById(android.R.id.tabs);
        sl_root = (ScrollableLayout) findViewById(R.id.sl_root);
        tv_curriculum_name = (TextView) findViewById(R.id.tv_curriculum_name);
        tv_curriculum_target = (TextView) findViewById(R.id.tv_curriculum_target);
        tv_curriculum_age = (TextView) findViewById(R.id.tv_curriculum_age);
        tv_total_player = (TextView) findViewById(R.id.tv_total_player);
        tv_curriculum_duration = (TextView) findViewById(R.id.tv_curriculum_duration);
        tv_curriculum_count = (TextView) findViewById(R.id.tv_curriculum_count);
        tv_curriculum_desc = (TextView) findViewById(R.id.tv_curriculum_desc);
        recycler_exercise_player = (RecyclerView) findViewById(R.id.recycler_exercise_player);
        iv_more_player = (ImageView) findViewById(R.id.iv_more_player);
        // These three clickable views are handled by id in onClick.
        iv_more_player.setOnClickListener(this);
        iv_share_icon = (ImageView) findViewById(R.id.iv_share_icon);
        iv_share_icon.setOnClickListener(this);
        overScrollViewPager.setOnPageChangeListener(this);
        tv_start_curriculum = (TextView) findViewById(R.id.tv_start_curriculum);
        tv_start_curriculum.setOnClickListener(this);
    }

    private void initTabLayout() {
        Util.adapterTabIndicator(mTabLayout);
    }

    /**
     * Renames the second tab, e.g. with a comment count, and reapplies the indicator setup since
     * its width can depend on the new text.
     */
    public void updateCommentTabTitle(String title) {
        if (mTabLayout != null && mTabLayout.getTabAt(1) != null) {
            mTabLayout.getTabAt(1).setText(title);
            initTabLayout();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The super call runs first, so the base activity handles its own ids before these three
        // are checked.
        switch (v.getId()) {
            case R.id.iv_more_player:
                Intent intent = new Intent(this, CurriculumPlayerRecordListActivity.class);
                intent.putExtra("curriculum_id", curriculumId);
                startActivity(intent);
                break;
            case R.id.iv_share_icon:
                onBtnTitleRightClick(v);
                break;
            case R.id.tv_start_curriculum:
                startCurriculumTask();
                break;
        }
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);
        // Sharing needs the loaded detail for its name, description and cover, so a tap before
        // loading finishes is ignored.
        if (mCurriculumDetail == null) return;
        // The popup is built on first use and reused on later taps.
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(this, SharePopupWindow.ShareType.child_share);
        }
        // Uses the cover URL as the share image, or a bundled default picture when the detail has
        // no cover.
        UMImage image = null;
        String curriculumFrontCover = mCurriculumDetail.curriculumFrontCover;
        if (!TextUtils.isEmpty(curriculumFrontCover)) {
            image = new UMImage(CurriculumDetailActivity.this, curriculumFrontCover);
        } else {
            image = new UMImage(CurriculumDetailActivity.this, R.drawable.icon_share_default);
        }
        String curriculumName = mCurriculumDetail.curriculumName;
        String text = mCurriculumDetail.introductionDesc;
        // The share link is the SHARE_CURRICULUM base plus this curriculum id; the name and
        // description form the share text.
        mSharePopWindow.showShareView(Constants.SHARE_CURRICULUM + curriculumId, curriculumName + " - " + text, image, curriculumName, text);
    }

    private void startCurriculumTask() {
        if (mCurriculumDetail==null)return;
        // Status 0 without isLoginBox sends the user to the box purchase web page instead of
        // starting the curriculum.
        if(mCurriculumDetail.status==0&&!mCurriculumDetail.isLoginBox){
            //操作购买盒子的过程
            Intent intent = new Intent(this, AbsWebActivity.class);
            intent.putExtra("url", Constants.SHARE_BOX_BUY);
            startActivity(intent);
        }else{
            // Starts the curriculum for the current user's playerId.
            StartCurriculumTask.StartCurrriculumRequest startCurrriculumRequest = new StartCurriculumTask.StartCurrriculumRequest(Constants.getUser().playerId, curriculumId);
            StartCurriculumTask startCurriculumTask = new StartCurriculumTask(CurriculumDetailActivity.this, startCurrriculumRequest, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean aBoolean) {
                    // With status 0 and a box logged in, success only starts the countdown view
                    // and stays on this page.
                    if (mCurriculumDetail.status==0&&mCurriculumDetail.isLoginBox){
                        mCountView.startCountDown();
                    }else {
                        Intent intent=new Intent(CurriculumDetailActivity.this,CurriculumAddSuccessActivity.class);
                        intent.putExtra("is_logined_box",mCurriculumDetail.isLoginBox);
                        intent.putExtra("curriculum_id",mCurriculumDetail.curriculumId);
                        startActivity(intent);
                        // In the other case the success page opens, status is set to 0 locally and
                        // the list screen is told to refresh.
                        mCurriculumDetail.status = 0;
                        sendBroadcast(new Intent(MyCurriculumListFragment.UPDATE_CURRICULUM_ACTION));
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean aBoolean) {

                }

                @Override
                public void onTaskFailed(String message, int resultCode) {
                    //101 表示此课程端已下线
                    if (resultCode == 101) {
                        // Posted with runOnUiThread so the toast and finish() run on the main
                        // thread, whatever thread reports the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showOkToast(Util.getString(R.string.lession_shelves));
                                //课程下线后 此页面自动退出
                                if (!isFinishing()) {
                                    sendBroadcast(new Intent(MyCurriculumListFragment.UPDATE_CURRICULUM_ACTION));
                                    setHasFinishAnimation(true);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTaskCancel() {

                }
            });
            startCurriculumTask.start();
        }

    }

    private void startCurriculumDetailTask() {
        GetCurriculumDetailTask.GetCurriculumDetailRequest request = new GetCurriculumDetailTask.GetCurriculumDetailRequest(curriculumId);
        GetCurriculumDetailTask getCurriculumDetailTask = new GetCurriculumDetailTask(CurriculumDetailActivity.this, request, new OnTaskCompleteListener<CurriculumDetail>() {
            @Override
            public void onTaskComplete(final CurriculumDetail curriculumDetail) {
                // A null result leaves the page on its defaults and keeps the share and start
                // actions disabled.
                if (curriculumDetail == null) return;
                mCurriculumDetail = curriculumDetail;
                setTitle(curriculumDetail.curriculumName);
                // Status 1 relabels the start button as study again; any other status keeps the
                // layout's label.
                if (curriculumDetail.status == 1) {
                    tv_start_curriculum.setText(Util.getString(R.string.study_again));
                }
                // With a video URL the player gets it and shows the cover as its thumbnail;
                // without one the player is hidden and the plain 16:9 cover image is shown
                // instead.
                if (!TextUtils.isEmpty(curriculumDetail.introductionVideo)){
                    mVideoPlayer.setUp(curriculumDetail.introductionVideo,JCVideoPlayer.SCREEN_LAYOUT_NORMAL);
                    AsyncImageManager.downloadAsync(mVideoPlayer.thumbImageView,curriculumDetail.curriculumFrontCover,R.drawable.children_default);
                }else {
                    mVideoPlayer.setVisibility(View.GONE);
                    with16to9RationImageView.setVisibility(View.VISIBLE);
                    AsyncImageManager.downloadAsync(with16to9RationImageView,curriculumDetail.curriculumFrontCover,R.drawable.children_default);

                }
                tv_curriculum_name.setText(curriculumDetail.curriculumName);
                // One grey span is shared by the summary lines and the description, colouring each
                // line's leading characters.
                final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#909090"));
                SpannableString targetSpan = new SpannableString(Util.getString(R.string.schedule_objectives) + curriculumDetail.objective);
                // Greys the first 7 characters of the objective line; the age, duration and lesson
                // lines below grey their first 6.
                targetSpan.setSpan(foregroundColorSpan, 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_curriculum_target.setText(targetSpan);
                SpannableString ageSpan = new SpannableString(Util.getString(R.string.suit_age) + curriculumDetail.applicableAge);
                ageSpan.setSpan(foregroundColorSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_curriculum_age.setText(ageSpan);
                SpannableString spannableString = new SpannableString(Util.getString(R.string.study_length) + curriculumDetail.duration + curriculumDetail.durationUnit);
                spannableString.setSpan(foregroundColorSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_curriculum_duration.setText(spannableString);
                SpannableString spanSingleNum = new SpannableString(Util.getString(R.string.study_lessons) + curriculumDetail.singleNum + Util.getString(R.string.jie));
                spanSingleNum.setSpan(foregroundColorSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_curriculum_count.setText(spanSingleNum);

                String startDesc = Util.getString(R.string.Introduction_to_curriculum_schedule) + curriculumDetail.introductionDesc;
                tv_curriculum_desc.setText(startDesc);
                // Posted so it runs after the TextView has laid out the full text, when
                // getLineCount and getLayout report real lines.
                tv_curriculum_desc.post(new Runnable() {
                    @Override
                    public void run() {
                        String expand=expandText;
                        // Without an introduction URL there is no page to open, so no expand label
                        // is added, now or on later loads.
                        if(curriculumDetail.introductionUrl==null||curriculumDetail.introductionUrl.isEmpty()){
                            expandText="";
                            expand="";
                        }
                        String res;
                        String text = tv_curriculum_desc.getText().toString();
                        //获取行数
                        int lineCount = tv_curriculum_desc.getLineCount();
                        if(lineCount>maxLine){
                            //超过最大行数
                            int lineEnd = tv_curriculum_desc.getLayout().getLineEnd(maxLine - 1);
                            res= text.subSequence(0, lineEnd - expand.length() - 2) + "..." + "  "+expand;
                        }else if (lineCount==maxLine){
                            //第四行则判断长度
                            int lineWidth1 = (int) tv_curriculum_desc.getLayout().getLineWidth(maxLine - 1);
                            int maxWidth = tv_curriculum_desc.getWidth();
                            TextPaint textPaint = tv_curriculum_desc.getPaint(); // 获取tv的画笔
                            int expandWidth = (int) textPaint.measureText(expand);
                            Log.i("mao","maxWidth: "+maxWidth+" :lineWidth1: "+lineWidth1);
                            if(expandWidth+lineWidth1>=maxWidth){
                                int lineEnd = tv_curriculum_desc.getLayout().getLineEnd(maxLine - 1);
                                res = text.subSequence(0, lineEnd - expand.length() - 2) + "..." + "  "+expand;
                            }else{
                                res=text+" "+expand;
                            }


                        }else{
                            // Three lines or fewer leave room, so the label just follows after a
                            // space.
                            res=text+" "+expand;
                        }
                        SpannableString spannableStringDesc = new SpannableString(res);
                        // Greys the first 7 characters of the final text, the part from the
                        // introduction prefix string.
                        spannableStringDesc.setSpan(foregroundColorSpan, 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Makes only the label text clickable, found with indexOf, and opens the
                        // introduction URL in the web page screen.
                        spannableStringDesc.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(CurriculumDetailActivity.this, AbsWebActivity.class);
                                intent.putExtra("url", curriculumDetail.introductionUrl);
                                startActivity(intent);
                            }
                        }, res.indexOf(expand), res.indexOf(expand) + expand.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv_curriculum_desc.setText(spannableStringDesc);
                        // LinkMovementMethod is needed for the TextView to pass taps to the
                        // ClickableSpan.
                        tv_curriculum_desc.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                });
                playerAdapter.setList(curriculumDetail.recordList);
                // Colours only the digits of the record count orange, e.g. recordNum 25 colours
                // the first 2 characters.
                SpannableString spanTotalPlayer = new SpannableString(curriculumDetail.recordNum + " " + Util.getString(R.string.studyed_lessed));
                ForegroundColorSpan totalPlayerSpan = new ForegroundColorSpan(Color.parseColor("#fc8163"));
                spanTotalPlayer.setSpan(totalPlayerSpan, 0, String.valueOf(curriculumDetail.recordNum).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_total_player.setText(spanTotalPlayer);
            }

            @Override
            public void onTaskLoadMoreComplete(CurriculumDetail curriculumDetail) {

            }

            @Override
            public void onTaskFailed(String message, int resultCode) {
                //101 表示此课程端已下线
                if (resultCode == 101) {
                    // Here the broadcast is sent before posting, so it goes out even if the page
                    // is already finishing.
                    sendBroadcast(new Intent(MyCurriculumListFragment.UPDATE_CURRICULUM_ACTION));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showOkToast(Util.getString(R.string.lession_shelves));
                            //课程下线后 此页面自动退出
                            if (!isFinishing()) {
                                setHasFinishAnimation(true);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onTaskCancel() {

            }
        });
        getCurriculumDetailTask.start();


    }

    /**
     * GONE rather than INVISIBLE, so the hidden start button takes no layout space.
     */
    public void setStartCurriculumShow(boolean isShow) {
        if (isShow) {
            tv_start_curriculum.setVisibility(View.VISIBLE);
        } else {
            tv_start_curriculum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses a fully scrolled-up layout: hide the title bar, spring back and
        // reset each tab's list to its top.
        if (sl_root.isSticked()) {
            setTitleLayShow(false);
            sl_root.springBack();
            recoverToTop();
        } else {
            // Otherwise the video player may use back itself, e.g. to leave full screen, and the
            // page stays open.
            if (JCVideoPlayer.backPress()){
                return;
            }
            // The countdown is stopped before the page closes so it does not keep running.
            if(mCountView!=null){
                mCountView.stopCountDown();
            }
            super.onBackPressed();
        }
    }

    /**
     * 恢复Fragment到顶部
     */
    private void recoverToTop() {
        // Asks each page of the adapter, by index, to scroll its content back to the top; null
        // pages are skipped.
        if (curriculumDetailPagerAdapter != null) {
            for (int i = 0; i < curriculumDetailPagerAdapter.getCount(); i++) {
                BaseScrollFragment fragment = curriculumDetailPagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.recoverToTop();
                }
            }
        }
    }

    public void scrollToStick() {
        if (sl_root!= null) {
            if (!sl_root.isSticked()) {
                // Scrolling to getMaxY makes the scroll listener see currentY equal to maxY and
                // show the title bar.
                sl_root.scrollTo(0, sl_root.getMaxY());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video player when the page leaves the foreground, so no video keeps playing
        // in the background.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * titleLay的展开和收缩，带过渡动画
     */
    public void setTitleLayShow(boolean show) {
        Transition transition=new ChangeBounds();
        // The delayed transition must start before the height changes so ChangeBounds animates
        // from the old bounds to the new.
        TransitionManager.beginDelayedTransition(rl_root,transition);
        if (show){
            // Shown uses the title_height dimension; hidden sets the height to 0, so the bar takes
            // no space.
            titleLay.getLayoutParams().height=getResources().getDimensionPixelSize(R.dimen.title_height);
        }else {
            titleLay.getLayoutParams().height=0;
        }
        titleLay.requestLayout();

    }

    private void setCurrentIndex(){
        // Defaults to 0, the first tab, when the intent carries no index.
        final int currentIndex = getIntent().getIntExtra(CURRENT_INDEX, 0);
        if (currentIndex>overScrollViewPager.getAdapter().getCount()){
            return;
        }
        // For tab 1 the header is scrolled up after 500 ms so that tab's content is visible; the
        // isFinishing check skips this if the page closed meanwhile.
        if (currentIndex==1){
            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()){
                        return;
                    }
                    scrollToStick();
                }
            },500);
        }
        overScrollViewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
