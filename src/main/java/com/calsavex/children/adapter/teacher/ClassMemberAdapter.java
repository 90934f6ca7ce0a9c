/*
 * Shows class members with avatar, optional name and a role badge; it can append one extra
 * trailing cell with a delete icon. When needDelete is on and there is at least one member,
 * getCount adds that cell, getItemViewType marks the last position as type 1 and getViewTypeCount
 * reports two types. setMasterId and setNeedDelete store the new value and call
 * notifyDataSetChanged so rows rebind.
 */
package com.calsavex.children.adapter.teacher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.calsavex.children.model.classroom.Role;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class ClassMemberAdapter extends AbsAdapter<ClassRoomMemberModel> {
    /**
     * needName is read at bind time but has no setter that notifies, so changing it takes effect
     * on the next rebind.
     */
    public boolean needName = false;
    public boolean needDelete;
    /**
     * playerId of the class owner. A teacher matching it gets the admin badge instead of the
     * teacher badge.
     */
    public String mMasterId = "";

    public void setMasterId(String masterId) {
        this.mMasterId = masterId;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so the holder stored in the
        // tag is written but not read back here.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                convertView = View.inflate(parent.getContext(), R.layout.child_class_member_list_item, null);
                MemberHolder holder = new MemberHolder();
                holder.iv_round_head = (RoundImageView) convertView.findViewById(R.id.iv_round_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_role = (ImageView) convertView.findViewById(R.id.iv_role);
                convertView.setTag(holder);

                ClassRoomMemberModel classRoomMemberModel = getItem(position);
                loadImage(holder.iv_round_head, position, classRoomMemberModel.frontCover, R.drawable.btn_head);
                holder.tv_name.setText(classRoomMemberModel.nickName);
                if (needName)
                    holder.tv_name.setVisibility(View.VISIBLE);
                else
                    holder.tv_name.setVisibility(View.GONE);
                // The badge is reset to visible, then hidden for students and others. Admins get
                // the admin icon. Teachers get the admin icon when they own the class and the
                // teacher icon otherwise.
                holder.iv_role.setVisibility(View.VISIBLE);
                if (classRoomMemberModel.role == Role.student || classRoomMemberModel.role == Role.other) {
                    holder.iv_role.setVisibility(View.GONE);
                } else if (classRoomMemberModel.role == Role.admin) {
                    holder.iv_role.setImageResource(R.drawable.classroom_detail_class_pic_guanli);
                } else if (classRoomMemberModel.role == Role.teacher) {
                    // Calls equals on the member's playerId, so that field must be non-null for
                    // teachers.
                    if (classRoomMemberModel.playerId.equals(mMasterId)) {//表示为班级的拥有者(班长)
                        holder.iv_role.setImageResource(R.drawable.classroom_detail_class_pic_guanli);
                    } else {
                        holder.iv_role.setImageResource(R.drawable.classroom_detail_class_pic_laoshi);
                    }
                }
                break;
            case 1:
                // The delete cell is a plain ImageView with no data item behind it.
                ImageView img = new ImageView(parent.getContext());
                img.setImageResource(R.drawable.teacher_class_delete);
                convertView = img;
                break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the extra last position is the delete cell; with 5 members and needDelete on,
        // getCount is 6 and position 5 returns type 1.
        if (needDelete && position == getCount() - 1) {
            return 1;
        } else
            return 0;
    }

    @Override
    public int getViewTypeCount() {
        if (needDelete)
            return 2;
        else
            return 1;
    }

    @Override
    public int getCount() {
        // No delete cell is added to an empty list, so an empty class shows nothing.
        if (needDelete && super.getCount() > 0)
            return super.getCount() + 1;
        else
            return super.getCount();
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
        notifyDataSetChanged();
    }

    public static class MemberHolder {
        public RoundImageView iv_round_head;
        public TextView tv_name;
        public ImageView iv_role;
    }
}
