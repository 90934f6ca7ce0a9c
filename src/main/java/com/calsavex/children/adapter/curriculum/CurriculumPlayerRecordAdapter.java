/*
 * Binds RecorderPlayer entries to RecyclerView rows showing a round head image and a nickname. It
 * loads the head image the same way as CurriculumPlayerAdapter, through
 * FileUtils.getLittleMediaUrl, but inflates a different item layout and also sets the text.
 */
package com.calsavex.children.adapter.curriculum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.model.curriculum.CurriculumDetail;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsRecyclerAdapter;
import com.obtazo.library.widget.RoundImageView;

public class CurriculumPlayerRecordAdapter extends AbsRecyclerAdapter<CurriculumDetail.RecorderPlayer, CurriculumPlayerRecordAdapter.PlayerRecordHolder> {

    @Override
    public PlayerRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout attributes on the item XML's root are not
        // applied as layout params.
        return new PlayerRecordHolder(View.inflate(parent.getContext(), R.layout.item_curriculum_player_list, null));
    }

    @Override
    public void onBindViewHolder(PlayerRecordHolder holder, int position) {
        CurriculumDetail.RecorderPlayer player = getItem(position);
        loadImage(holder.roundImageView, position, FileUtils.getLittleMediaUrl(player.playerHeadImgPath), R.drawable.children_default);
        // Set on every bind, so a recycled holder never keeps another player's nickname.
        holder.tv_nick_name.setText(player.playerNickName);
    }

    class PlayerRecordHolder extends RecyclerView.ViewHolder {

        public RoundImageView roundImageView;
        public TextView tv_nick_name;

        public PlayerRecordHolder(View itemView) {
            super(itemView);
            roundImageView = itemView.findViewById(R.id.iv_round_head);
            tv_nick_name = itemView.findViewById(R.id.tv_nick_name);
        }
    }
}
