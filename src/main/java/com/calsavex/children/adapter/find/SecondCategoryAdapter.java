/*
 * Shows second-level categories in a RecyclerView, each as an icon and a name. setList replaces
 * the whole list and redraws; a null list shows zero items. Each bind stores the item index in the
 * icon's tag. Tapping an icon reads that index back and opens CompositionListActivity for that
 * category with type 2.
 */
package com.calsavex.children.adapter.find;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.activity.find.CompositionListActivity;
import com.calsavex.children.model.courseware.Category2Model;
import com.obtazo.library.manager.AsyncImageManager;

import java.util.ArrayList;

public class SecondCategoryAdapter extends RecyclerView.Adapter<SecondCategoryAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<Category2Model> list;

    /**
     * Keeps the given list itself, not a copy, then calls notifyDataSetChanged so every shown item
     * is bound again.
     */
    public void setList(ArrayList<Category2Model> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = View.inflate(viewGroup.getContext(), R.layout.children_item_second_category, null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
         // Rebinding refreshes the tag, so a recycled holder's icon maps to the index it now
         // shows.
         myViewHolder.ivIcon.setTag(i);
        Category2Model model=list.get(i);
        // The icon is fetched asynchronously by AsyncImageManager into the ImageView.
        AsyncImageManager.downloadAsync(myViewHolder.ivIcon,model.icon);
        myViewHolder.tvName.setText(model.name);
    }

    @Override
    public int getItemCount() {
        return list == null?0:list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            // The listener is attached once per holder. onClick finds the item through the tag,
            // not through the holder.
            ivIcon.setOnClickListener(SecondCategoryAdapter.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_icon:
                // Example: an icon bound at index 3 carries tag 3, so list.get(3) supplies the
                // name and uid sent with type 2.
                Category2Model model=list.get(Integer.parseInt(v.getTag().toString()));
                Intent intent=new Intent(v.getContext(),CompositionListActivity.class);
                intent.putExtra("name",model.name);
                intent.putExtra("uid",model.uid);
                intent.putExtra("type",2);
                v.getContext().startActivity(intent);
                break;
        }
    }
}
