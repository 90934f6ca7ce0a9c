/*
 * Binds each "bang bang da" notice row: the sender's avatar, a cover image, a message naming the
 * sender and the courseware, and a date. It supplies LazyBaseAdapter with the row layout, a holder
 * factory and bindView. Tapping the cover opens the liked work in PersonDynamicActivity. Tapping
 * the avatar or the message opens the sender's works page, except for the current user or a role-2
 * sender.
 */
package com.calsavex.children.adapter.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.adapter.LazyBaseAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.my.BbdModel;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.widget.RoundImageView;

import java.util.List;

public class MyBbdAdapter extends LazyBaseAdapter<BbdModel, MyBbdAdapter.MyBbdViewHolder> {

    /**
     * Kept so the click handlers can build Intents and start activities from this adapter.
     */
    private Context context;

    public MyBbdAdapter(Context context, List<BbdModel> entityList) {
        super(context, entityList);
        this.context = context;
    }

    @Override
    public MyBbdViewHolder createViewHolder(View converView) {
        return new MyBbdViewHolder(converView);
    }

    @Override
    public void bindView(MyBbdViewHolder holder, View convertView, int position) {
        // Final so the click listeners below can capture it. Because the listeners are replaced on
        // every bind, a recycled row always opens the entity it currently shows.
        final BbdModel entity = entities.get(position);
        AsyncImageManager.downloadAsync(holder.ivCover, entity.frontCover, R.drawable.children_default);
        AsyncImageManager.downloadAsync(holder.ivFromAvatar, entity.fromPlayerHeadImgPath);
        // The message is the sender's nickname, then the localised phrase, then the courseware
        // name, all joined without separators.
        holder.tvMsg.setText(entity.fromPlayerNickName + Util.getString(R.string.bang_bang_da_your_work) + entity.coursewareName);
        holder.tvTime.setText(Util.timeTranser(entity.created_date, "yyyy.MM.dd"));

        holder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPersonDynamicActivity(entity);
            }
        });
        holder.tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPersonDetaillActivity(entity);
            }
        });
        holder.ivFromAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPersonDetaillActivity(entity);
            }
        });
    }

    /**
     * 进入作品详情
     */
    private void gotoPersonDynamicActivity(BbdModel entity) {
        Intent intent = new Intent(context, PersonDynamicActivity.class);
        // The player id passed here is the logged-in user's, not the sender's. The work is
        // identified by target_type and target_id.
        intent.putExtra("PARAM_PLAYER_ID", Constants.getUser().playerId);
        intent.putExtra("PARAM_TYPE", entity.target_type);
        intent.putExtra("INTRA_ID", entity.target_id);
        context.startActivity(intent);
    }

    /**
     * Returns without navigating in two cases: the sender is the logged-in user, or the sender's
     * fromPlayerRole is 2. Otherwise it opens PersonWorksActivity with the sender's id and
     * nickname.
     */
    private void gotoPersonDetaillActivity(BbdModel entity) {
        if (entity.from_player_id.equals(Constants.getUser().playerId)) {
            return;
        }
        if (entity.fromPlayerRole == 2) {
            return;
        }
        Intent intent = new Intent(context, PersonWorksActivity.class);
        intent.putExtra("PARAM_PALYER_ID", entity.from_player_id);
        intent.putExtra("PARAM_PLAYER_NAME", entity.fromPlayerNickName);
        context.startActivity(intent);
    }

    /**
     * Looks up the four row views once, when the holder is created.
     */
    public static class MyBbdViewHolder {
        public RoundImageView ivFromAvatar;
        public TextView tvMsg;
        public TextView tvTime;
        public RoundImageView ivCover;
        public View rootView;

        public MyBbdViewHolder(View rootView) {
            this.rootView = rootView;
            ivFromAvatar = (RoundImageView) rootView.findViewById(R.id.iv_from_avatar);
            tvMsg = (TextView) rootView.findViewById(R.id.tv_msg);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            ivCover = (RoundImageView) rootView.findViewById(R.id.iv_cover);
        }
    }


    @Override
    public int getItemLayoutResId() {
        return R.layout.child_my_bbd_item;
    }

}
