/*
 * Lists ExerciseDynamicModel entries, each showing the player's avatar, nickname, a "MM.dd HH:mm"
 * time and a finished-training message, reusing views through the convertView tag.
 */
package com.calsavex.children.adapter.dynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.dynamic.ExerciseDynamicModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class ExerciseDynamicAdapter extends AbsAdapter<ExerciseDynamicModel> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_exercise_dynamic, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ExerciseDynamicModel item = getItem(position);
        holder.tv_comment_time.setText(Util.timeTranser(item.createdTime, "MM.dd HH:mm"));
        // learningType 1 shows item.times in the finish_count_train format. Every other type
        // always shows "1".
        if (item.learningType == 1) {
            holder.tv_comment_content.setText(String.format(Util.getString(R.string.finish_count_train),item.times));
        } else {
            holder.tv_comment_content.setText(String.format(Util.getString(R.string.finish_count_train),"1"));
        }

        holder.tv_nick_name.setText(item.playerNickName);
        loadImage(holder.iv_round_head, position, FileUtils.getLittleMediaUrl(item.headImgPath), R.drawable.children_default);

        return convertView;
    }

    /**
     * Holds the four subviews of item_exercise_dynamic and is stored as the row view's tag.
     */
    public static class Holder {
        private RoundImageView iv_round_head;
        private TextView tv_nick_name;
        private TextView tv_comment_time;
        private TextView tv_comment_content;

        public Holder(View view) {
            iv_round_head = (RoundImageView) view.findViewById(R.id.iv_round_head);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
            tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
        }
    }
}
