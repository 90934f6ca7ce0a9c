/*
 * Renders curriculum rows for a ListView, reusing each row view through a holder stored in its
 * tag. The CurriculumType given at construction picks the row mode: MY_CURRICULUM shows a status
 * badge, a progress bar and a percentage, and any other type hides all three. The holder sizes the
 * cover and its container once per inflated row, so getView only binds data.
 */
package com.calsavex.children.adapter.curriculum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.curriculum.Curriculum;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;

public class CurriculumListAdapter extends AbsAdapter<Curriculum> {

    /**
     * Fixed at construction, so every row of one adapter takes the same branch in getView.
     */
    private CurriculumType curriculumType;

    public CurriculumListAdapter(CurriculumType curriculumType) {
        this.curriculumType = curriculumType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurriculumListHolder curriculumListHolder;
        // A null convertView means no row is being recycled, so one is inflated and its holder
        // cached in the tag; otherwise the cached holder is reused without more findViewById
        // calls.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_curriculum_list_layout, null);
            curriculumListHolder = new CurriculumListHolder(convertView);
            convertView.setTag(curriculumListHolder);
        } else {
            curriculumListHolder = (CurriculumListHolder) convertView.getTag();
        }
        Curriculum curriculum = getItem(position);

        loadImage(curriculumListHolder.iv_curriculum_cover, position, curriculum.curriculumFrontCover, R.drawable.children_default);


        curriculumListHolder.tv_curriculum_days.setText(curriculum.duration + curriculum.durationUnit);

        curriculumListHolder.tv_curriculum_duration.setText(curriculum.singleNum + Util.getString(R.string.jie));

        curriculumListHolder.tv_curriculum_name.setText(curriculum.curriculumName);

        // Both branches set visibility explicitly, so a recycled row's views never keep state from
        // an earlier bind.
        if (curriculumType == CurriculumType.MY_CURRICULUM) {
            curriculumListHolder.tv_percentage.setVisibility(View.VISIBLE);
            curriculumListHolder.curriculum_pb.setVisibility(View.VISIBLE);
            curriculumListHolder.tv_curriculum_status.setVisibility(View.VISIBLE);
            // Only status 0 counts as ongoing; any other value shows the finished text and
            // background.
            if (curriculum.status == 0) {
                curriculumListHolder.tv_curriculum_status.setText(Util.getString(R.string.ongoing));
                curriculumListHolder.tv_curriculum_status.setBackgroundResource(R.drawable.pic_kcb_start_bg);
            } else {
                curriculumListHolder.tv_curriculum_status.setText(Util.getString(R.string.finished));
                curriculumListHolder.tv_curriculum_status.setBackgroundResource(R.drawable.pic_kcb_finish_bg);
            }

            // Multiplying by 1.0f makes the division floating point, where integer division would
            // give 0 for any partial progress. Example: 3 finished of 8 gives 0.375 * 100 = 37.5,
            // truncated to 37. With singleNum 0 the quotient is Infinity or NaN, which the cast
            // turns into Integer.MAX_VALUE or 0.
            int process = (int) (1.0f * curriculum.finishedSingleNum / curriculum.singleNum * 100);
            curriculumListHolder.curriculum_pb.setProgress(process);
            curriculumListHolder.tv_percentage.setText(process + "%");
        } else {
            curriculumListHolder.tv_percentage.setVisibility(View.GONE);
            curriculumListHolder.curriculum_pb.setVisibility(View.GONE);
            curriculumListHolder.tv_curriculum_status.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class CurriculumListHolder {
        public RoundImageView iv_curriculum_cover;
        public TextView tv_curriculum_duration;
        public TextView tv_curriculum_days;
        public TextView tv_curriculum_name;
        public RelativeLayout rl_parent;
        public RelativeLayout cardview;
        public ProgressBar curriculum_pb;
        public TextView tv_curriculum_status;
        public TextView tv_percentage;
        // 封面宽度为屏幕宽度减去边距，高度按 1.8 的宽高比计算
        public CurriculumListHolder(View convertView) {
            iv_curriculum_cover = convertView.findViewById(R.id.iv_curriculum_cover);
            tv_curriculum_duration = convertView.findViewById(R.id.tv_curriculum_duration);
            tv_curriculum_days = convertView.findViewById(R.id.tv_curriculum_days);
            tv_curriculum_name = convertView.findViewById(R.id.tv_curriculum_name);
            rl_parent = convertView.findViewById(R.id.rl_parent);
            cardview = convertView.findViewById(R.id.cardview);
            curriculum_pb = convertView.findViewById(R.id.curriculum_pb);
            tv_curriculum_status = convertView.findViewById(R.id.tv_curriculum_status);
            tv_percentage = convertView.findViewById(R.id.tv_percentage);
            // Example: if the screen width is 1080 and getIntDip(20) returns 60, the cover is 1020
            // wide and 1020 / 1.8 = 566.67, truncated to 566, high.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_curriculum_cover.getLayoutParams();
            params.width = DipUtil.getScreenWidth() - DipUtil.getIntDip(20);
            params.height = (int) (params.width / 1.8f);
            iv_curriculum_cover.requestLayout();
            // The container is the cover height plus getIntDip(34); with the numbers above and
            // getIntDip(34) returning 102, it is 668 high.
            RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) rl_parent.getLayoutParams();
            rl_params.height = params.height + DipUtil.getIntDip(34);

            rl_parent.requestLayout();


        }
    }

    /**
     * Selects the row mode; only MY_CURRICULUM is tested, so CURRICULUM_LIST hides the progress
     * views.
     */
    public enum CurriculumType {
        MY_CURRICULUM,
        CURRICULUM_LIST
    }
}
