package com.calsavex.children.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 项目里的视频播放器: 在 JCVideoPlayer 上加了分享按钮、封面遮罩层和播放次数。
 * 事件: 13 点了分享按钮, 14 播放被停下回到初始状态。
 */
public class JCHuhooVideoPlayer extends JCVideoPlayer {
    public static final int EVENT_CLICK_SHARE = 13;
    public static final int EVENT_RELEASE = 14;

    private boolean needShowShareButton = true;
    private boolean needCoverLayShow = false;
    private int play_times = -1;

    private View cover_lay;
    private TextView tv_share;
    private TextView tv_play_times;

    public JCHuhooVideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public JCHuhooVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        //封面遮罩层, 盖在封面上
        cover_lay = new View(context);
        cover_lay.setBackgroundColor(0x66000000);
        addView(cover_lay, indexOfChild(thumbImageView) + 1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tv_share = new TextView(context);
        tv_share.setText("分享");
        tv_share.setTextColor(Color.WHITE);
        tv_share.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_share.setPadding(pad, pad, pad, pad);
        tv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(EVENT_CLICK_SHARE);
            }
        });
        addView(tv_share, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        tv_play_times = new TextView(context);
        tv_play_times.setTextColor(Color.WHITE);
        tv_play_times.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_play_times.setPadding(pad, pad, pad, pad);
        addView(tv_play_times, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        updateStateViews();
    }

    public void setNeedShowShareButton(boolean needShowShareButton) {
        this.needShowShareButton = needShowShareButton;
        updateStateViews();
    }

    public void setNeedCoverLayShow(boolean needCoverLayShow) {
        this.needCoverLayShow = needCoverLayShow;
        updateStateViews();
    }

    public void setPlay_times(int play_times) {
        this.play_times = play_times;
        if (tv_play_times != null) {
            tv_play_times.setText(play_times + "次播放");
        }
        updateStateViews();
    }

    @Override
    protected void updateStateViews() {
        super.updateStateViews();
        if (cover_lay == null) {//父类构造时视图还没建
            return;
        }
        boolean playing = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                || currentState == CURRENT_STATE_PREPARING;
        cover_lay.setVisibility(needCoverLayShow && !playing ? View.VISIBLE : View.GONE);
        tv_share.setVisibility(needShowShareButton ? View.VISIBLE : View.GONE);
        tv_play_times.setVisibility(play_times >= 0 && !playing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        onEvent(EVENT_RELEASE);
    }
}
