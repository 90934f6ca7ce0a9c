/*
 * Fills an AbsDynamicAdapter row from a PersonDynamicModel, taking the cover, bbd count and
 * creation time from its domain object and the player and class text from playerPe.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.dynamic.PersonDynamicModel;

import java.util.List;

public class HomeworkAbsDynamicAdapter<T> extends AbsDynamicAdapter{

	public HomeworkAbsDynamicAdapter(Context context,
			List datas) {
		super(context, datas);
	}


	@Override
	protected void setData(DynamicHolder dynamicHolder, Object data, int position) {
		PersonDynamicModel model = (PersonDynamicModel) data;
		loadImage(dynamicHolder.iv_video_cover, position, model.domain.front_cover);
	if(model.playerPe != null){	
		String txt = formatToStr(R.string.str_person_dynamic_player_name_format, model.playerPe.nickName,model.playerPe.age);
		dynamicHolder.tv_player_name.setText(txt);
	}

		// INVISIBLE rather than GONE keeps the class line's space when there is no player or no
		// class name.
		if (model.playerPe != null && !TextUtils.isEmpty(model.playerPe.className)) {
			String txt = formatToStr(R.string.str_item_video_class_name,model.playerPe.className);
			dynamicHolder.tv_class_name.setText(txt);
			dynamicHolder.tv_class_name.setVisibility(View.VISIBLE);
		}else{
			dynamicHolder.tv_class_name.setVisibility(View.INVISIBLE);
		}
		// Util.formatNumber turns domain.bangbangdaCount into the display string, which is then
		// inserted into the count format.
		String txt = formatToStr(R.string.str_item_video_bbd_count,Util.formatNumber(model.domain.bangbangdaCount));
		dynamicHolder.tv_bbd_count.setText(txt);
		dynamicHolder.tv_upload_time.setText(Util.getString(R.string.upload_the_time) + Util.timeTransToWeekDay(model.domain.created_date));

	}
}
