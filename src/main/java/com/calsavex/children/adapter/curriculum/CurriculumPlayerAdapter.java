/*
 * Binds RecorderPlayer entries to RecyclerView items that show only a round head image. Each bind
 * passes the player's head image path through FileUtils.getLittleMediaUrl and hands the result,
 * the position and a default drawable to the base class's loadImage.
 */
package com.calsavex.children.adapter.curriculum;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.model.curriculum.CurriculumDetail;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsRecyclerAdapter;
import com.obtazo.library.widget.RoundImageView;

public class CurriculumPlayerAdapter extends AbsRecyclerAdapter<CurriculumDetail.RecorderPlayer, CurriculumPlayerAdapter.CurriculumPlayerHolder> {

    @Override
    public CurriculumPlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the root layout attributes in the item XML are not applied as layout
        // params.
        View view = View.inflate(parent.getContext(), R.layout.item_recorder_player, null);
        return new CurriculumPlayerHolder(view);
    }

    @Override
    public void onBindViewHolder(CurriculumPlayerHolder holder, int position) {
        CurriculumDetail.RecorderPlayer recorderPlayer = getItem(position);
        loadImage(holder.roundImageView, position, FileUtils.getLittleMediaUrl(recorderPlayer.playerHeadImgPath), R.drawable.children_default);
    }

    class CurriculumPlayerHolder extends RecyclerView.ViewHolder {

        public RoundImageView roundImageView;

        public CurriculumPlayerHolder(View itemView) {
            super(itemView);
            roundImageView = itemView.findViewById(R.id.iv_round_head);
        }
    }
}
