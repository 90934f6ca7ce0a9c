/*
 * Wheel adapter whose items are consecutive days, stored as day counts since the Unix epoch from
 * minDateInDays to maxDateInDays inclusive; each is shown as that day's midnight UTC, formatted
 * with the given pattern in the default time zone, in 14-size sans-serif text.
 */
package com.calsavex.children.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.calsavex.children.view.wheelview.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 星期滚轮适配器类
 * @ClassName WeekDayWheelAdapter
 */
class WeekDayWheelAdapter extends AbstractWheelTextAdapter {
	public long minDateInDays;
	public long maxDateInDays;
	private SimpleDateFormat dateFormat;
	
	/**
	 * Constructor
	 * @param context the current context
	 */
	public WeekDayWheelAdapter(Context context,long minDate,long maxDate,String pattern) {
		super(context);
		this.minDateInDays=minDate;
		this.maxDateInDays=maxDate;
		//构造SimpleDateFormat,用来格式化日期
		dateFormat=new SimpleDateFormat(pattern);
	}

	@Override
	public CharSequence getItemText(int index) {
		if(index >= 0 && index < getItemsCount()) {
			// Example: min 19000 and index 2 give day 19002, formatted from 19002*86400000 ms; the
			// product is a long because daysIndex is a long.
			long daysIndex=minDateInDays+index;
			if(dateFormat!=null){
				return dateFormat.format(new Date(daysIndex*24*60*60*1000));
			}else{
				return Long.toString(daysIndex);
			}
		}
		return null;
	}
	
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setTypeface(Typeface.SANS_SERIF);
		view.setTextSize(14);
	}
	
	/**
	 * 获取item的数量
	 */
	@Override
	public int getItemsCount() {
		// Inclusive range: min 100 and max 106 give 7 items.
		return (int)(maxDateInDays-minDateInDays)+1;
	}

}
