/*
 * Renders each recommended-courseware category as a row with its icon, name, a total-count link
 * and up to four courseware tiles in two lines of two. The tile height is computed once so every
 * tile keeps a 16:9 shape at half the screen width. Visibility flags set per row decide how many
 * tiles and lines appear. The count link and the covers all share this adapter as their listener
 * and carry their data in view tags, which getView refreshes on each bind so recycled rows open
 * the right item.
 */
package com.calsavex.children.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.courseware.CWListActivity;
import com.calsavex.children.activity.courseware.CWTypeListActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.model.courseware.CourseWareNew;
import com.calsavex.children.model.courseware.RecommandCourseware;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;

public class MainChildCoursewareAdapter extends AbsAdapter<RecommandCourseware> implements View.OnClickListener{

	/**
	 * Tile height in pixels, shared by all four tiles of every row.
	 */
	private int height;

	public MainChildCoursewareAdapter(){
		// Half of the screen width minus a 25-dip gap, scaled by 9/16 and evaluated left to right
		// with integer division. For example, with a 1080-pixel screen and a gap of 75 pixels:
		// (1080 - 75) / 2 = 502, then 502 * 9 = 4518, then 4518 / 16 = 282.
		height = (DipUtil.getScreenWidth() - DipUtil.getIntDip(25.0F))/2 * 9/16;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout=convertView;
		MainChildCoursewareHolder holder=null;
		// Listeners, view lookups and tile heights are set only when a row is inflated; recycled
		// rows get them back through the holder tag.
		if(layout==null){
			holder=new MainChildCoursewareHolder();
			layout= View.inflate(parent.getContext(), R.layout.recommand_courseware_list_item, null);
			holder.iv_label_icon=(ImageView)layout.findViewById(R.id.iv_label_icon);
			holder.tv_label_txt=(TextView)layout.findViewById(R.id.tv_label_txt);
			holder.tv_label_count=(TextView)layout.findViewById(R.id.tv_label_count);
			// The adapter itself is the listener; onClick reads the clicked item back from the
			// view's tag.
			holder.tv_label_count.setOnClickListener(this);
			holder.layout_courseware1=(LinearLayout)layout.findViewById(R.id.layout_courseware1);
			holder.layout_courseware2=(LinearLayout)layout.findViewById(R.id.layout_courseware2);
			
			holder.rl_courseware1=(RelativeLayout)layout.findViewById(R.id.rl_courseware1);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.rl_courseware1.getLayoutParams(); //取控件当前的布局参数
			linearParams.height = height;// 控件的高强制设成
			holder.rl_courseware1.requestLayout();//使设置好的布局参数应用到控件上
			holder.iv_cover1=(RoundImageView)holder.rl_courseware1.findViewById(R.id.iv_cover);
			holder.tv_name1=(TextView)holder.rl_courseware1.findViewById(R.id.tv_name);
			holder.iv_cover1.setOnClickListener(this);
			
			holder.rl_courseware2=(RelativeLayout)layout.findViewById(R.id.rl_courseware2);
			LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) holder.rl_courseware2.getLayoutParams(); //取控件当前的布局参数
			linearParams2.height = height;// 控件的高强制设成
			holder.rl_courseware2.requestLayout();//使设置好的布局参数应用到控件上
			holder.iv_cover2=(RoundImageView)holder.rl_courseware2.findViewById(R.id.iv_cover);
			holder.tv_name2=(TextView)holder.rl_courseware2.findViewById(R.id.tv_name);
			holder.iv_cover2.setOnClickListener(this);
			
			holder.rl_courseware3=(RelativeLayout)layout.findViewById(R.id.rl_courseware3);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rl_courseware3.getLayoutParams(); //取控件当前的布局参数
			lp.height = height;// 控件的高强制设成
			holder.rl_courseware3.requestLayout();//使设置好的布局参数应用到控件上
			holder.iv_cover3=(RoundImageView)holder.rl_courseware3.findViewById(R.id.iv_cover);
			holder.tv_name3=(TextView)holder.rl_courseware3.findViewById(R.id.tv_name);
			holder.iv_cover3.setOnClickListener(this);
			
			holder.rl_courseware4=(RelativeLayout)layout.findViewById(R.id.rl_courseware4);
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.rl_courseware4.getLayoutParams(); //取控件当前的布局参数
			lp2.height = height;// 控件的高强制设成
			holder.rl_courseware4.requestLayout();//使设置好的布局参数应用到控件上
			holder.iv_cover4=(RoundImageView)holder.rl_courseware4.findViewById(R.id.iv_cover);
			holder.tv_name4=(TextView)holder.rl_courseware4.findViewById(R.id.tv_name);
			holder.iv_cover4.setOnClickListener(this);
			layout.setTag(holder);
		}else{
			holder=(MainChildCoursewareHolder)layout.getTag();
		}
		
		// The category's coursewareList must be non-null, since its size is read below without a
		// check.
		RecommandCourseware bean =getItem(position);
		loadImage(holder.iv_label_icon, position,  bean.icon, R.drawable.children_default);
		holder.tv_label_txt.setText(bean.name);
		holder.tv_label_count.setText(Util.getString(R.string.a_total_of)+bean.coursewareTotal+Util.getString(R.string.count)+" >");
		// Tagging the link with the category lets onClick open the right list after the row is
		// recycled.
		holder.tv_label_count.setTag(bean);
		
		//课件可显示个数为0的时候，则将layout都隐藏
		if(bean.coursewareList.size() == 0){
			holder.layout_courseware1.setVisibility(View.GONE);
			holder.layout_courseware2.setVisibility(View.GONE);
		} else {
			
			int coursewareList_count = bean.coursewareList.size();
			// The first item resets the row's layout. It shows line one and its left tile, makes
			// the right tile INVISIBLE so it still holds its half of the width, and hides line
			// two. Later branches only switch on what their item needs, so two items fill line one
			// and keep line two gone.
			if(coursewareList_count >= 1){
				CourseWareNew courseware=bean.coursewareList.get(0);
				if(courseware!=null){	
					holder.layout_courseware1.setVisibility(View.VISIBLE);					
					holder.rl_courseware1.setVisibility(View.VISIBLE);
					holder.rl_courseware2.setVisibility(View.INVISIBLE);
					holder.layout_courseware2.setVisibility(View.GONE);
					loadImage(holder.iv_cover1, position, courseware.cwCover, R.drawable.children_default);
					holder.iv_cover1.setTag(courseware);
					holder.tv_name1.setText(courseware.name);
				}
			}
			if(coursewareList_count >= 2){
				CourseWareNew courseware=bean.coursewareList.get(1);
				if(courseware!=null){
					holder.rl_courseware2.setVisibility(View.VISIBLE);
					loadImage(holder.iv_cover2, position, courseware.cwCover, R.drawable.children_default);
					holder.tv_name2.setText(courseware.name);
					holder.iv_cover2.setTag(courseware);
				}
			}
			// The third item shows line two with its right tile held INVISIBLE, mirroring line
			// one.
			if(coursewareList_count >= 3){
				CourseWareNew courseware=bean.coursewareList.get(2);
				if(courseware!=null){
					holder.layout_courseware2.setVisibility(View.VISIBLE);
					holder.rl_courseware3.setVisibility(View.VISIBLE);
					holder.rl_courseware4.setVisibility(View.INVISIBLE);
					loadImage(holder.iv_cover3, position, courseware.cwCover, R.drawable.children_default);
					holder.tv_name3.setText(courseware.name);
					holder.iv_cover3.setTag(courseware);
				}
			}
			// A fourth item fills the last tile; entries past the fourth are not shown.
			if(coursewareList_count >= 4){
				CourseWareNew courseware=bean.coursewareList.get(3);
				if(courseware!=null){
					holder.rl_courseware4.setVisibility(View.VISIBLE);
					loadImage(holder.iv_cover4, position, courseware.cwCover, R.drawable.children_default);
					holder.tv_name4.setText(courseware.name);
					holder.iv_cover4.setTag(courseware);
				}
			}
		}
		
		return layout;
		
		
	}
	/**
	 * View references for one row, cached as the row's tag; each of the four tiles has a
	 * container, a cover and a name.
	 */
	public class MainChildCoursewareHolder{
		public ImageView iv_label_icon;
		public  TextView  tv_label_txt;
		public  TextView  tv_label_count;
		public  RelativeLayout rl_courseware1;
		public  RoundImageView iv_cover1;
		public  TextView  tv_name1;
		public  RelativeLayout rl_courseware2;
		public  RoundImageView iv_cover2;
		public  TextView  tv_name2;
		public  RelativeLayout rl_courseware3;
		public  RoundImageView iv_cover3;
		public  TextView  tv_name3;
		public  RelativeLayout rl_courseware4;
		public  RoundImageView iv_cover4;
		public  TextView  tv_name4;
		public LinearLayout layout_courseware1;
		public LinearLayout layout_courseware2;
	}
	/**
	 * The count link opens a category list: learning types 1 and 2 go to the type list screen, and
	 * any other type goes to the plain list screen, each with its own extra keys. Any other
	 * clicked view is a cover and opens that courseware's dynamic screen by uid. A null tag does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_label_count){
			RecommandCourseware bean=(RecommandCourseware )v.getTag();
			if(bean != null){
				if (bean.learningType==1 || bean.learningType==2) {
					Intent intent = new Intent(v.getContext(),
							CWTypeListActivity.class);
					intent.putExtra("name", bean.name);
					intent.putExtra("uid", bean.uid);
					intent.putExtra("LEARNINGTYPE", bean.learningType);
					v.getContext().startActivity(intent);
				}else{
					Intent intent = new Intent(v.getContext(),
							CWListActivity.class);
					intent.putExtra(
							"intent_extra_title",
							bean.name);
					intent.putExtra(
							"intent_extra_type",
							bean.learningType);
					intent.putExtra("intent_extra_uid", bean.uid);
					v.getContext().startActivity(intent);
				}
			}
		}else{
			CourseWareNew bean=(CourseWareNew) v.getTag();
			if(bean!=null){
				Intent intent = new Intent(v.getContext(), CoursewareDynamicActivity.class);
				intent.putExtra("PARAM_CURRICULUM_SINGLE", bean.uid);
				v.getContext().startActivity(intent);
			}
		}
	}
}
