/*
 * Shows a grid or list of image tiles for ChosenContentModel items. It runs in photo mode (type 1,
 * showing collectUrl) or in any other mode (showing collectCover plus a type logo). A tap on a
 * tile does one of two things: in selection mode it toggles the tile's checkbox and the shared
 * selectedModels list, and otherwise it opens a photo or video pager activity with the whole list
 * and the tapped index. setSelecting empties selectedModels and rebinds every row, and
 * getSelectedModels hands the live selection back to the caller.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.activity.ChosenVideoViewPagerActivity;
import com.calsavex.children.activity.ImageViewPagerActivity;
import com.calsavex.children.model.ChosenContentModel;
import com.obtazo.library.abs.AbsRecyclerAdapter;

import java.util.ArrayList;

public class ChosenContentAdapter extends AbsRecyclerAdapter<ChosenContentModel,ChosenContentAdapter.ViewHolder> {


	/**
	 * A value of 1 means photo mode, and any other value means video mode, which picks the cover
	 * URL, the video pager and a visible type logo.
	 */
	private int type = 1;
	private boolean isSelecting = false;
	/**
	 * Membership is tested through ArrayList contains and remove, so the models' equals decides
	 * whether two items count as the same selection.
	 */
	private ArrayList<ChosenContentModel> selectedModels = new ArrayList<ChosenContentModel>();
	Context context;
	public void setType(int type){
		this.type = type;
	}
	/**
	 * Every mode switch, on or off, starts from an empty selection and rebinds all rows so that
	 * checkboxes show or hide at once.
	 */
	public void setSelecting(boolean is_selecting) {
		this.isSelecting = is_selecting;
		selectedModels.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public ChosenContentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chosen_content,null);
		ViewHolder viewholder = new ViewHolder(view);
		return viewholder;
	}
	
	@Override
	public void onBindViewHolder(final ChosenContentAdapter.ViewHolder viewHolder, int position) {
		final ChosenContentModel model = getItem(position);
		String url;
		// For example, with type 2 the tile loads model.collectCover rather than model.collectUrl.
		if(type==1){
			url = model.collectUrl;
		} else{
			url = model.collectCover;
		}
		loadImage(viewHolder.iv_cover, position, url, R.drawable.children_default);
		viewHolder.iv_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In selection mode a cover tap has the same effect as a checkbox tap, keeping the
				// visual state and selectedModels in step instead of opening a viewer.
				if (isSelecting) {
					ChosenContentModel m = list.get(position);
					if (viewHolder.checkBox.isSelected()) {
						viewHolder.checkBox.setSelected(false);
						selectedModels.remove(m);
					} else {
						viewHolder.checkBox.setSelected(true);
						selectedModels.add(m);
					}
				} else {
					if (type == 1) {
						Intent demo = new Intent();
						demo.setClass(v.getContext(), ImageViewPagerActivity.class);
						// The pager receives the full list plus the tapped index so it can open on
						// that item and page through the rest.
						demo.putExtra("list", list);
						demo.putExtra("position", position);
						v.getContext().startActivity(demo);
					} else {
						Intent demo = new Intent();
						demo.setClass(v.getContext(), ChosenVideoViewPagerActivity.class);
						demo.putExtra("list", list);
						demo.putExtra("position", position);
						v.getContext().startActivity(demo);
					}
				}
			}
		});

		if (type == 1) {
			viewHolder.iv_type_logo.setVisibility(View.GONE);
		} else {
			viewHolder.iv_type_logo.setVisibility(View.VISIBLE);
		}

		// Holders are recycled, so the checked state is rebuilt from selectedModels on every bind
		// rather than kept in the view.
		if (isSelecting) {
			if (selectedModels.contains(model)) {
				viewHolder.checkBox.setSelected(true);
			} else {
				viewHolder.checkBox.setSelected(false);
			}
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.checkBox.isSelected()) {
						viewHolder.checkBox.setSelected(false);
						selectedModels.remove(model);
					} else {
						viewHolder.checkBox.setSelected(true);
						selectedModels.add(model);
					}
				}
			});
			viewHolder.checkBox.setTag(position);
		} else {
			// The checkbox is fully reset when selection is off, so a recycled holder keeps no old
			// listener, tag or checked state.
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.checkBox.setSelected(false);
			viewHolder.checkBox.setOnClickListener(null);
			viewHolder.checkBox.setTag(null);
		}
	}

	@Override
	public int getItemCount() {
		// A null backing list is shown as zero rows.
		if (getList()==null){
			return 0;
		}
		else {
			return getList().size();
		}
	}

	/**
	 * This returns the adapter's own list, not a copy, so a change made by the caller changes the
	 * adapter's selection.
	 */
	public ArrayList<ChosenContentModel> getSelectedModels() {
		return this.selectedModels;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		
		public ImageView iv_cover;
		public ImageView iv_type_logo;
		public View checkBox;
		
		public ViewHolder(View itemView) {
			super(itemView);
			iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			iv_type_logo = (ImageView) itemView.findViewById(R.id.iv_type_logo);
			checkBox = itemView.findViewById(R.id.cb_select);
		}
	}


}
