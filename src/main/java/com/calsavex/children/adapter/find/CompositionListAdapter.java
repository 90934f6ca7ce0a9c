/*
 * Shows compositions two to a row. getCount halves the item count, rounding up. Each row's Holder
 * fills a left tile from item 2·row and a right tile from item 2·row+1, and hides the right tile
 * when the row has no second item. Each filled tile keeps its CompositionModel as its tag. Tapping
 * a visible tile opens PersonDynamicActivity with that model's uid, table type and player id. The
 * type passed to the constructor decides how the upload time is turned into text.
 */
package com.calsavex.children.adapter.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.CompositionModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class CompositionListAdapter extends AbsAdapter<CompositionModel> implements View.OnClickListener {

    /**
     * Set once in the constructor. The values 1 and 2 make setValue convert createdDate to epoch
     * milliseconds before formatting; any other value passes createdDate unchanged.
     */
    private int type;
    public CompositionListAdapter(int type) {
        super();
        this.type=type;
    }

    // two items per row
    @Override
    public int getCount() {
        // Rounds up so an odd last item still gets its own row: 4 items give 2 rows, 5 items give
        // 3 rows, and 0 items give 0.
        if (getSize() % 2 == 0) {
            return getSize() / 2;
        } else {
            return getSize() / 2 + 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_composition, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.setItemValue(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_1:
            case R.id.ll_2:
                // Only a visible tile starts navigation. Its tag is the CompositionModel placed
                // there by setValue.
                if (v.getVisibility()== View.VISIBLE) {
                    CompositionModel model=(CompositionModel) v.getTag();
                    Intent intent=new Intent(v.getContext(), PersonDynamicActivity.class);
                    intent.putExtra("INTRA_ID",model.uid);
                    intent.putExtra("PARAM_TYPE",model.tableType);
                    intent.putExtra("PARAM_PLAYER_ID", model.playerId);
                    v.getContext().startActivity(intent);
                }
        }
    }

    private class Holder {
        protected LinearLayout ll1;
        protected LinearLayout ll2;

        public Holder(View root) {
            ll1 = (LinearLayout) root.findViewById(R.id.ll_1);
            ll2 = (LinearLayout) root.findViewById(R.id.ll_2);
            ll1.setOnClickListener(CompositionListAdapter.this);
            ll2.setOnClickListener(CompositionListAdapter.this);
        }

        public void setItemValue(int position) {
            CompositionModel model1 = getItem(position);
            // Example with 5 items: row 1 reads items 2 and 3. Row 2 reads item 4 for the left
            // tile, and position2 is 5, which equals the list size, so the right tile is hidden.
            int position2 =position*2+1;
            setValue(position, ll1, getItem(position * 2));
            if (position2 == list.size()) {
                // INVISIBLE, unlike GONE, keeps the right tile's space in the row.
                ll2.setVisibility(View.INVISIBLE);
            } else {
                // A recycled row may have had its right tile hidden earlier, so it is shown again
                // before it is filled.
                ll2.setVisibility(View.VISIBLE);
                setValue(position, ll2, getItem(position2));
            }
        }

        public void setValue(int position, View root, CompositionModel model) {

            root.setVisibility( View.VISIBLE);
            // onClick casts this tag back to CompositionModel.
            root.setTag(model);

            RoundImageView ivCover = (RoundImageView) root.findViewById(R.id.iv_cover);
            TextView tvNickName = (TextView) root.findViewById(R.id.tv_nick_name);
            RoundImageView ivHead = (RoundImageView) root.findViewById(R.id.iv_head);
            TextView tvName = (TextView) root.findViewById(R.id.tv_name);
            TextView tvBj = (TextView) root.findViewById(R.id.tv_bj);
            TextView tvTime = (TextView) root.findViewById(R.id.tv_time);
            tvTime.setVisibility(View.VISIBLE);
            //type==1/type==2 时间需要timeStamp类型
            if (type==1||type==2) {
                // createdDate is parsed to a Date, and its millisecond value, as a decimal string,
                // is what Util.timeWeekDay receives.
                String dance="" + Util.getStringToDate(model.createdDate).getTime();

                tvTime.setText(Util.getString(R.string.upload_the_time)+Util.timeWeekDay(dance));
            }else {
                tvTime.setText(Util.getString(R.string.upload_the_time)+Util.timeWeekDay(model.createdDate));
            }
            // Both tiles of a row pass the row position to loadImage, not their own item index.
            loadImage(ivCover,position,model.frontCover, R.drawable.children_default);
            tvNickName.setText(model.nickName);
            loadImage(ivHead,position,FileUtils.getLittleMediaUrl(model.headImgPath), R.drawable.children_default);
            tvName.setText(model.name);
            // A tile with no class name hides tvBj as GONE. A recycled tile shows it again when
            // its next model has one.
            if(!TextUtils.isEmpty(model.className)){
                tvBj.setVisibility(View.VISIBLE);
                tvBj.setText(model.className);
            }else{
                tvBj.setVisibility(View.GONE);
            }
        }
    }

}
