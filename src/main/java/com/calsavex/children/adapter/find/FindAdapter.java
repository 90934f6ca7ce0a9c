/*
 * Lists categories, one row each, with the category icon, its name, a "more" link and up to four
 * CompositionModel tiles taken from the category's own list. setItemValue first decides from the
 * list size which tile rows and slots are shown. It then calls setValue for each slot in order,
 * which fills the slot, makes it visible and tags it with its model. All taps go to the single
 * onClick. The "more" link recovers its category from the row position stored in its tag and opens
 * CompositionListActivity with type 1. A visible tile opens PersonDynamicActivity for its tagged
 * model.
 */
package com.calsavex.children.adapter.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.find.CompositionListActivity;
import com.calsavex.children.model.CompositionModel;
import com.calsavex.children.model.courseware.Category1Model;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class FindAdapter extends AbsAdapter<Category1Model> implements View.OnClickListener {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_find, null);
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
            case R.id.tv_find_more: {
                // The tag holds the row position set in setItemValue. It is read back through
                // toString and parseInt to fetch this row's category.
                Category1Model model=getItem(Integer.parseInt(v.getTag().toString()));
                Intent intent=new Intent(v.getContext(),CompositionListActivity.class);
                intent.putExtra("name",model.name);
                intent.putExtra("uid",model.uid);
                // Type 1 marks a first-level category; SecondCategoryAdapter opens the same
                // activity with type 2.
                intent.putExtra("type",1);
                v.getContext().startActivity(intent);
            }
            break;
            case R.id.ll_1:
            case R.id.ll_2:
            case R.id.ll_3:
            case R.id.ll_4:
                    // Only a visible tile acts, and it reads the CompositionModel that setValue
                    // stored in its tag.
                    if (v.getVisibility()== View.VISIBLE) {
                    CompositionModel model=(CompositionModel) v.getTag();
                    Intent intent=new Intent(v.getContext(), PersonDynamicActivity.class);
                    intent.putExtra("INTRA_ID",model.uid);
                    intent.putExtra("PARAM_TYPE",model.tableType);
                    intent.putExtra("PARAM_PLAYER_ID", model.playerId);
                    v.getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Caches one row's views and binds a category into them. The adapter is registered as click
     * listener for the "more" link and all four tiles once per inflated row.
     */
    private class Holder {
        protected ImageView ivIcon;
        protected TextView tvCategory;
        protected TextView tvFindMore;
        protected LinearLayout llOne;
        protected LinearLayout ll1;
        protected LinearLayout ll2;
        protected LinearLayout llTwo;

        protected LinearLayout ll3;
        protected LinearLayout ll4;


        protected View viewLine;

        public Holder(View root) {
            ivIcon = (ImageView) root.findViewById(R.id.iv_icon);
            tvCategory = (TextView) root.findViewById(R.id.tv_category);
            tvFindMore = (TextView) root.findViewById(R.id.tv_find_more);
            llOne = (LinearLayout) root.findViewById(R.id.ll_one);
            ll1 = (LinearLayout) root.findViewById(R.id.ll_1);
            ll2 = (LinearLayout) root.findViewById(R.id.ll_2);

            llTwo = (LinearLayout) root.findViewById(R.id.ll_two);
            ll3 = (LinearLayout) root.findViewById(R.id.ll_3);
            ll4 = (LinearLayout) root.findViewById(R.id.ll_4);
            viewLine=root.findViewById(R.id.view_line);
            Util.setTypeFace(tvCategory);
            tvFindMore.setOnClickListener(FindAdapter.this);
            ll1.setOnClickListener(FindAdapter.this);
            ll2.setOnClickListener(FindAdapter.this);
            ll3.setOnClickListener(FindAdapter.this);
            ll4.setOnClickListener(FindAdapter.this);
        }

        public void setItemValue(int position) {
            // The position tag is refreshed on every bind, so a recycled row's "more" link points
            // at the category it now shows.
            tvFindMore.setTag(position);
            Category1Model model1 = getItem(position);

            loadImage(ivIcon,position,model1.icon, R.drawable.children_default);
            tvCategory.setText(model1.name);
            // A category with a null or empty list shows only its header. Both tile rows are set
            // to GONE and binding stops here.
            if (model1.list==null||model1.list.isEmpty()) {
                llOne.setVisibility(View.GONE);
                llTwo.setVisibility(View.GONE);
                return;
            } else {
                // Slots by list size: 1 item shows the first row with its second slot invisible. 2
                // items fill the first row. 3 items show both rows with the fourth slot invisible.
                // 4 or more items show all four slots.
                if (model1.list.size()<3){
                    llOne.setVisibility(View.VISIBLE);
                    llTwo.setVisibility(View.GONE);
                    if(model1.list.size()==1){
                        ll2.setVisibility(View.INVISIBLE);
                    }
                }else{
                    llOne.setVisibility(View.VISIBLE);
                    llTwo.setVisibility(View.VISIBLE);
                    if (model1.list.size() == 3) {
                        ll4.setVisibility(View.INVISIBLE);
                    }
                }
            }
            LinearLayout linearLayout;
            // Example with 3 items: i runs 0, 1, 2 and fills ll1, ll2 and ll3. A list of 6 still
            // stops at i = 3, so only the first four models appear. Each setValue call makes its
            // slot VISIBLE again, undoing an INVISIBLE left over from an earlier category in a
            // recycled row.
            for (int i = 0; i < model1.list.size() && i < 4; i++) {
                switch (i) {
                    case 0:
                        linearLayout = ll1;
                        break;
                    case 1:
                        linearLayout = ll2;
                        break;
                    case 2:
                        linearLayout = ll3;
                        break;
                    case 3:
                        linearLayout = ll4;
                        break;
                    default:
                        linearLayout = null;
                }
                setValue(position, linearLayout, model1.list.get(i));
            }
        }

        /**
         * Shows a tile and tags it with its model for onClick. It fills the cover, the nickname,
         * the small head image from FileUtils.getLittleMediaUrl, the name and, when present, the
         * class name. Images load with the category row's position.
         */
        public void setValue(int position, View root, CompositionModel model) {
            root.setVisibility(View.VISIBLE);

            root.setTag(model);
            RoundImageView ivCover = (RoundImageView) root.findViewById(R.id.iv_cover);
            TextView tvNickName = (TextView) root.findViewById(R.id.tv_nick_name);
            RoundImageView ivHead = (RoundImageView) root.findViewById(R.id.iv_head);
            TextView tvName = (TextView) root.findViewById(R.id.tv_name);
            TextView tvBj = (TextView) root.findViewById(R.id.tv_bj);
            loadImage(ivCover,position,model.frontCover, R.drawable.children_default);
            tvNickName.setText(model.nickName);
            loadImage(ivHead,position,FileUtils.getLittleMediaUrl(model.headImgPath), R.drawable.children_default);
            tvName.setText(model.name);
            if(!TextUtils.isEmpty(model.className)){
                tvBj.setVisibility(View.VISIBLE);
                tvBj.setText(model.className);
            }else{
                tvBj.setVisibility(View.GONE);
            }
        }
    }

}
