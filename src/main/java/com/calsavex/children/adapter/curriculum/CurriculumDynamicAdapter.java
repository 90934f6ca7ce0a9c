/*
 * Shows a feed of children's training progress on curriculums. Each row has an avatar, a nickname,
 * the age on a gender-styled badge, a total training count, a description, a day count, the
 * curriculum being studied, first and last cover images and the post time. Two spans color values
 * inside localized strings at fixed character offsets. The holder sizes both cover images from the
 * screen width once per inflated row, and the divider is hidden on the last row.
 */
package com.calsavex.children.adapter.curriculum;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.calsavex.children.utils.DateUtils;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;

public class CurriculumDynamicAdapter extends AbsAdapter<CurriculumDynamic>
{

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        CurriculumHomeHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(parent.getContext(), R.layout.item_curriculm_dynamic, null);
            holder = new CurriculumHomeHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CurriculumHomeHolder) convertView.getTag();
        }
        CurriculumDynamic item = getItem(position);
        // 年龄
        holder.tv_gender.setText("" + item.age);
        // 头像
        loadImage(holder.iv_round_head, position, FileUtils.getLittleMediaUrl(item.peHeadImgPath), R.drawable.children_default);
        // 昵称
        holder.tv_nick_name.setText(item.peNickName);
        // 累计
        SpannableString string = new SpannableString(String.format(Util.getString(R.string.all_finish_train), item.exercisedTimes));
        // exercisedTimes must be non-null. The coloring starts at index 4, where the count sits in
        // the formatted string, and runs for the count's length: "12" colors characters 4 to 6.
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 4, 4 + item.exercisedTimes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_train_total.setText(string);
        holder.tv_desc.setText(item.description);
        holder.tv_days_after.setText(item.exercisedDays + Util.getString(R.string.day_after));
        // 课程名称
        SpannableString cu = new SpannableString(Util.getString(R.string.schedule_of_classes_being_studied) + item.curriculumName);
        // Colors curriculumName.length() characters from index 9, where the name begins after the
        // prefix string. curriculumName must be non-null.
        cu.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 9, 9 + item.curriculumName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_curriculum_name.setText(cu);
        loadImage(holder.iv_first_cover, position,item.firstCover,R.drawable.children_default);
        loadImage(holder.iv_last_cover, position,item.lastCover,R.drawable.children_default);
        // createdDate holds milliseconds as text and is parsed with Long.valueOf. An empty or null
        // value gives a blank time, and non-numeric text throws NumberFormatException.
        if (!TextUtils.isEmpty(item.createdDate))
        {
            holder.tv_time.setText(DateUtils.getCreateTime(Long.valueOf(item.createdDate)));
        }
        else
        {
            holder.tv_time.setText("");
        }
        // Only "1" gets the boy styling; any other value, null included, gets the girl styling.
        // Both branches set the background and the icon, so a recycled row keeps neither from its
        // last item.
        if("1".equals(item.gender)){
            holder.tv_gender.setBackgroundResource(R.drawable.boy_bg);
            holder.tv_gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_boy,0,0,0);
        }
        else{
            holder.tv_gender.setBackgroundResource(R.drawable.girl_bg);
            holder.tv_gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_girl,0,0,0);
        }
        // The last row hides its divider; every other row shows it again, since rows are recycled.
        if (position == getSize() - 1)
            holder.view_divider.setVisibility(View.GONE);
        else
            holder.view_divider.setVisibility(View.VISIBLE);

        return convertView;
    }



    /**
     * Holds a row's child views and sizes its cover images in the constructor.
     */
    public class CurriculumHomeHolder
    {
        public TextView tv_gender;
        public RoundImageView iv_round_head;
        public TextView tv_nick_name;
        public TextView tv_train_total;
        public TextView tv_desc;
        public TextView tv_days_after;
        public TextView tv_curriculum_name;
        public ImageView iv_first_cover;
        public ImageView iv_last_cover;
        public TextView tv_time;
        public View view_divider;

        public CurriculumHomeHolder(View root)
        {
            iv_round_head = (RoundImageView) root.findViewById(R.id.iv_round_head);
            tv_nick_name = (TextView) root.findViewById(R.id.tv_nick_name);
            tv_gender = (TextView) root.findViewById(R.id.tv_gender);
            tv_train_total = (TextView) root.findViewById(R.id.tv_train_total);
            tv_desc = (TextView) root.findViewById(R.id.tv_desc);
            tv_days_after = (TextView) root.findViewById(R.id.tv_days_after);
            tv_curriculum_name = (TextView) root.findViewById(R.id.tv_curriculum_name);
            iv_first_cover = (ImageView) root.findViewById(R.id.iv_first_cover);
            iv_last_cover = (ImageView) root.findViewById(R.id.iv_last_cover);
            tv_time = (TextView) root.findViewById(R.id.tv_time);
            view_divider= root.findViewById(R.id.view_divider);
            // 调整高度
            int w = (DipUtil.getScreenWidth() - DipUtil.getIntDip(50))/2;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_first_cover.getLayoutParams();
            lp.height = (int) (w/1.3f);
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) iv_last_cover.getLayoutParams();
            lps.height = lp.height;

            // requestLayout makes the changed layout-param heights take effect.
            iv_first_cover.requestLayout();
            iv_last_cover.requestLayout();
        }
    }
}
