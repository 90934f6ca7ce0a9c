/*
 * Lists CurriculumComment entries with the convertView and holder pattern, showing time, text,
 * avatar and nickname, plus a highlighted reply marker when the comment answers another player. A
 * delete control appears only on the signed-in user's own comments. Reply and delete taps are
 * passed to the onReplyListener given to setReplyListener. Replying to one's own comment is
 * refused with a toast, and deleting first asks for confirmation in a BaseDialog.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.curriculum.CurriculumComment;
import com.calsavex.children.utils.DateUtils;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;

/**
 * 课程评论
 */
public class CompositionCommentAdapter extends AbsAdapter<CurriculumComment> implements View.OnClickListener {


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurriculumCommentHolder holder;
        // A new view is inflated only when none is recycled; the holder travels with the view as
        // its tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_curriculum_comment_layout, null);
            holder = new CurriculumCommentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CurriculumCommentHolder) convertView.getTag();
        }
        final CurriculumComment item = getItem(position);
        holder.tv_comment_time.setText(DateUtils.getCreateTime(item.createdDateMs));
        holder.tv_comment_content.setText(item.comment);
        // Reset on every bind because a recycled view may now show a different comment, and
        // onClick reads the comment from this tag.
        holder.iv_reply.setTag(item);
        holder.iv_reply.setOnClickListener(this);
        if (item.replyPlayerVo != null && !TextUtils.isEmpty(item.replyPlayerVo.playerId)) {
            String user = item.playerVo.nickName + Util.getString(R.string.reply) + item.replyPlayerVo.nickName;
            SpannableString spn = new SpannableString(user);
            int count = item.playerVo.nickName.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#43b8d4"));
            // The colored span starts right after the poster's nickname and covers three
            // characters. For a 4-character nickname, it spans indices 4 to 7.
            spn.setSpan(foregroundColorSpan, count, count + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_nick_name.setText(spn);
        } else {
            holder.tv_nick_name.setText(item.playerVo.nickName);
        }
        loadImage(holder.iv_round_head, position, FileUtils.getLittleMediaUrl(item.playerVo.headImgPath), R.drawable.children_default);
        // Ownership is decided by comparing the comment's playerId with the current user's uid.
        // With no signed-in user, the delete control stays hidden.
        if (Constants.getUser() != null && item.playerVo.playerId.equals(Constants.getUser().uid)) {
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_delete.setTag(item);
            holder.tv_delete.setOnClickListener(this);
        } else {
            holder.tv_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_reply:
                CurriculumComment tag = (CurriculumComment) v.getTag();
                if (tag != null) {
                    // Applies the same ownership test as the delete control, so a user cannot
                    // reply to their own comment.
                    if (Constants.getUser() != null && tag.playerVo.playerId.equals(Constants.getUser().uid)) {
                        ToastUtil.showErrorToast(Util.getString(R.string.not_reply_self));
                        return;
                    }
                    if (replyListener != null) {
                        replyListener.onReplay(tag);
                    }
                }
                break;
            case R.id.tv_delete:
                // The listener is called only from the confirm button. It receives the comment
                // held in the delete view's tag at that moment.
                BaseDialog.getDialog(v.getContext(), Util.getString(R.string.are_you_sure_delete), Util.getString(R.string.delete_other_comment), Util.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (replyListener != null) {
                            replyListener.deleteComment((CurriculumComment) v.getTag());
                        }
                    }
                }, Util.getString(R.string.remind), null).show();
                break;
        }
    }

    /**
     * The listener may stay null; every call site checks for null before using it.
     */
    public void setReplyListener(onReplyListener replyListener) {
        this.replyListener = replyListener;

    }

    private onReplyListener replyListener;

    /**
     * onReplay receives the comment being answered. deleteComment receives a comment only after
     * the user confirms the dialog.
     */
    public interface onReplyListener {
        void onReplay(CurriculumComment curriculumComment);

        void deleteComment(CurriculumComment curriculumComment);
    }

    public class CurriculumCommentHolder {
        private RoundImageView iv_round_head;
        private TextView tv_nick_name;
        private TextView tv_comment_time;
        private TextView tv_delete;
        private TextView tv_comment_content;
        private ImageView iv_reply;

        public CurriculumCommentHolder(View view) {
            iv_round_head = (RoundImageView) view.findViewById(R.id.iv_round_head);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
            tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            iv_reply = (ImageView) view.findViewById(R.id.iv_reply);
        }
    }
}
