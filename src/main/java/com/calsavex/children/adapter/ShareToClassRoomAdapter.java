/*
 * Lists classrooms in a RecyclerView. Each row shows a cover downloaded asynchronously, the class
 * name, a fixed admin role label, the master's name, and the member count after a label. Binding
 * stores the model in the row's tag and sets the adapter as the row's click handler. A tap passes
 * that model to the listener.
 */
package com.calsavex.children.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.manager.AsyncImageManager;

import java.util.List;

public class ShareToClassRoomAdapter extends RecyclerView.Adapter<ShareToClassRoomAdapter.ShareToCRViewHolder>
        implements View.OnClickListener {

    public interface OnClassRoomClickListener {
        void onClassroomClick(ClassRoomModel classRoom);
    }

    /**
     * Backing list read directly by position and size; the adapter keeps the caller's reference
     * rather than a copy of its own.
     */
    private List<ClassRoomModel> mClassRoomModel;

    private OnClassRoomClickListener mListener;

    public ShareToClassRoomAdapter(List<ClassRoomModel> classRooms, OnClassRoomClickListener listener) {
        mClassRoomModel = classRooms;
        mListener = listener;
    }

    @Override
    public ShareToCRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View view = View.inflate(parent.getContext(), R.layout.layout_share_to_classroom, null);
        ShareToCRViewHolder holder = new ShareToCRViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ShareToCRViewHolder holder, int position) {
        ClassRoomModel model = mClassRoomModel.get(position);
        AsyncImageManager.downloadAsync(holder.iv, model.frontCover, true);
        holder.tvClassroomName.setText(model.className);
        // The role shows the admin string for every classroom, whatever the model holds.
        holder.tvRole.setText(MApplication.getInstance().getString(R.string.admin));
        holder.tvUser.setText(model.masterName);
        // The label is concatenated with the count; for example, a label of "Members: " and
        // memberNum 12 give "Members: 12".
        holder.tvNum.setText(MApplication.getInstance().getString(R.string.people_count) + model.memberNum);

        // onClick reads this tag to find the tapped classroom.
        holder.itemView.setTag(model);
        // One listener instance, the adapter itself, serves every row.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mClassRoomModel.size();
    }

    @Override
    public void onClick(View v) {
        ClassRoomModel model = (ClassRoomModel) v.getTag();
        // Does nothing without a listener or when the tapped view carries no model.
        if (mListener != null && model != null) {
            mListener.onClassroomClick(model);
        }
    }

    public static class ShareToCRViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv;

        public TextView tvClassroomName;

        public TextView tvUser;

        public TextView tvNum;

        public TextView tvRole;

        public ShareToCRViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tvRole = (TextView) itemView.findViewById(R.id.tv_role);
            tvUser = (TextView) itemView.findViewById(R.id.tv_user);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            tvClassroomName = (TextView) itemView.findViewById(R.id.tv_classroom_name);
        }
    }
}
