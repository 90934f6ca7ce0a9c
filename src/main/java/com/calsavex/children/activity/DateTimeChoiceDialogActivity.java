/*
 * A date-and-time picker with three wheels: a day wheel with one item per day between two bounds
 * in epoch millis, an hour wheel and a minute wheel. The bounds cascade. On the first day the
 * hours start at the lower bound's hour, and on the last day they end at the upper bound's hour.
 * Minutes are narrowed the same way on the first hour of the first day and the last hour of the
 * last day. weekDayChanged rebuilds the hours and then calls hourChanged, which rebuilds the
 * minutes. Submit returns the chosen moment as millis in the "time" extra.
 */
package com.calsavex.children.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.view.wheelview.NumericWheelAdapter;
import com.calsavex.children.view.wheelview.OnWheelChangedListener;
import com.calsavex.children.view.wheelview.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期选择对话框Activity-年月日时分
 *
 */
public class DateTimeChoiceDialogActivity extends ChildrenBaseActivity {

	/**
	 * Both bound extras hold epoch millis; the lower one defaults to 0 and the upper one to a
	 * fixed constant.
	 */
	public static final String INTENT_EXTRA_MIN_TIME="intent_extra_min_date";
	public static final String INTENT_EXTRA_MAX_TIME="intent_extra_max_date";
	
	private Intent mIntent;
	
	private WheelView weekDayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private RelativeLayout rl_action;
	private TextView txt_cancel;
	private TextView txt_submit;
	
	private DateNumericAdapter hourAdapter;
	private DateNumericAdapter minuteAdapter;
	private WeekDayWheelAdapter weekDayWheelAdapter;
	
	/**
	 * Only the millis from the extras are set into these; field reads use the default time zone.
	 */
	private Calendar minDate=Calendar.getInstance();
	private Calendar maxDate=Calendar.getInstance();
	
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetime_choice_layout);
		
		weekDayWheel= (WheelView)findViewById(R.id.week_day);
		hourWheel=(WheelView)findViewById(R.id.hour);
		minuteWheel= (WheelView)findViewById(R.id.minute);
		
		rl_action=(RelativeLayout)findViewById(R.id.rl_action);
		txt_cancel=(TextView)findViewById(R.id.txt_cancel);
		txt_submit=(TextView)findViewById(R.id.txt_submit);
		
		txt_cancel.setOnClickListener(this);
		txt_submit.setOnClickListener(this);
		
		rl_action.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mIntent=getIntent();
		
		minDate.setTimeInMillis(mIntent.getLongExtra(INTENT_EXTRA_MIN_TIME,0));
		maxDate.setTimeInMillis(mIntent.getLongExtra(INTENT_EXTRA_MAX_TIME,4638873600000L));
		
		Calendar c=Calendar.getInstance();

		// Initial selection; "month" is 1-based, and the year defaults to twenty years back.
		year = mIntent.getIntExtra("year",c.get(Calendar.YEAR)-20);
		month = mIntent.getIntExtra("month",c.get(Calendar.MONTH)+1);
		day = mIntent.getIntExtra("day",c.get(Calendar.DATE));
		hour = mIntent.getIntExtra("hour",c.get(Calendar.HOUR_OF_DAY));
		minute = mIntent.getIntExtra("minute",c.get(Calendar.MINUTE));

		// Whole days since the epoch, counted in UTC by dividing millis by 86400000. A wheel index
		// is that day number minus minDateInDays.
		weekDayWheelAdapter=new WeekDayWheelAdapter(this, minDate.getTimeInMillis()/86400000L, maxDate.getTimeInMillis()/86400000L,"MM月dd日 E");
		weekDayWheel.setViewAdapter(weekDayWheelAdapter);

		Calendar calendar=new GregorianCalendar(year, month-1, day, hour, minute);
		// Adding the zone and DST offsets converts local millis to the same UTC-day count before
		// dividing. At 00:30 local time in UTC+8 the raw millis fall on the previous UTC day, but
		// adding eight hours lands on the local date.
		int weekDayOffsetIndex=(int) ((calendar.getTimeInMillis()+calendar.get(Calendar.ZONE_OFFSET)+calendar.get(Calendar.DST_OFFSET))/86400000L-weekDayWheelAdapter.minDateInDays);

		weekDayWheel.setCurrentItem(weekDayOffsetIndex);

		weekDayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				weekDayChanged();
			}
		});



		// Starts as the full 0-23 range; weekDayChanged narrows it later.
		hourAdapter=new DateNumericAdapter(this,minDate.getActualMinimum(Calendar.HOUR_OF_DAY), minDate.getActualMaximum(Calendar.HOUR_OF_DAY), Util.getString(R.string.hour));
		hourWheel.setViewAdapter(hourAdapter);
		// Index is hour minus minValue; minutes below use the same scheme.
		hourWheel.setCurrentItem(hour-hourAdapter.minValue);
		
		hourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourChanged();
			}
		});
		
		minuteAdapter=new DateNumericAdapter(this,minDate.getActualMinimum(Calendar.MINUTE), minDate.getActualMaximum(Calendar.MINUTE),Util.getString(R.string.min));
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(minute-minuteAdapter.minValue);

		// Runs last so the hour and minute ranges fit the initial day. On the first or last day it
		// resets the hour wheel to its first item, replacing the preselected hour.
		weekDayChanged();
	}
	
	/**
	 * Rebuilds the minute range for the selected day and hour. A lower bound at 09:45 gives
	 * minutes 45 to 59 on the first hour of the first day; an upper bound at 18:10 gives 0 to 10
	 * on the last hour of the last day.
	 */
	private void hourChanged(){
		if(weekDayWheel.getCurrentItem()==0&&hourWheel.getCurrentItem()==0){
			//小时的当前项为时间范围的左侧
			minuteAdapter.minValue=minDate.get(Calendar.MINUTE);
			minuteAdapter.maxValue=minDate.getActualMaximum(Calendar.MINUTE);
			minuteWheel.setViewAdapter(minuteAdapter);
			minuteWheel.setCurrentItem(0);
		}else if(weekDayWheel.getCurrentItem()==weekDayWheelAdapter.getItemsCount()-1&&hourWheel.getCurrentItem()==hourAdapter.getItemsCount()-1){
			minuteAdapter.minValue=maxDate.getActualMinimum(Calendar.MINUTE);
			minuteAdapter.maxValue=maxDate.get(Calendar.MINUTE);
			minuteWheel.setViewAdapter(minuteAdapter);
			minuteWheel.setCurrentItem(0);
		}else{
			// Full 0-59 range; the current minute index is kept, not reset.
			minuteAdapter.minValue=minDate.getActualMinimum(Calendar.MINUTE);
			minuteAdapter.maxValue=minDate.getActualMaximum(Calendar.MINUTE);
			minuteWheel.setViewAdapter(minuteAdapter);
		}
	}
	
	/**
	 * Must run before hourChanged, because hourChanged tests the hour index against the rebuilt
	 * hour adapter. With a lower bound of 09:45, the first day offers hours 9 to 23 starting at 9.
	 */
	private void weekDayChanged(){
		if(weekDayWheel.getCurrentItem()==0){
			hourAdapter.minValue=minDate.get(Calendar.HOUR_OF_DAY);
			hourAdapter.maxValue=minDate.getActualMaximum(Calendar.HOUR_OF_DAY);
			hourWheel.setViewAdapter(hourAdapter);
			hourWheel.setCurrentItem(0);
			hourChanged();
		}else if(weekDayWheel.getCurrentItem()==weekDayWheelAdapter.getItemsCount()-1){
			hourAdapter.minValue=maxDate.getActualMinimum(Calendar.HOUR_OF_DAY);
			hourAdapter.maxValue=maxDate.get(Calendar.HOUR_OF_DAY);
			hourWheel.setViewAdapter(hourAdapter);
			hourWheel.setCurrentItem(0);
			hourChanged();
		}else{
			hourAdapter.minValue=minDate.getActualMinimum(Calendar.HOUR_OF_DAY);
			hourAdapter.maxValue=minDate.getActualMaximum(Calendar.HOUR_OF_DAY);
			hourWheel.setViewAdapter(hourAdapter);
			hourChanged();
		}
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * Converts the day index back to millis at that UTC day's start and reads the year, month and
	 * day in the local zone. It then builds a local time with the chosen hour and minute and zero
	 * seconds.
	 */
	private void setData() {
		Intent intent = new Intent(); 
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(86400000L*(weekDayWheelAdapter.minDateInDays+weekDayWheel.getCurrentItem()));
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		// Index plus minValue; index 2 on a first day whose hours start at 9 gives 11.
		int hour= hourWheel.getCurrentItem()+hourAdapter.minValue;
        int minute=minuteWheel.getCurrentItem()+minuteAdapter.minValue;
        Calendar calendar=new GregorianCalendar(year, month, day, hour, minute,0);
        intent.putExtra("time",calendar.getTimeInMillis());
        setResult(RESULT_OK,intent);
	}
	
	@Override
	public void onClick(View v) {
		if(v==txt_cancel){
			finish();
		}else if(v==txt_submit){
			setData();
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}
	
	/**
	 * Text size 18 is passed to the base adapter, but configureTextView then sets 14 on each item
	 * view.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		
		String suffix="";
        
        public DateNumericAdapter(Context context, int minValue, int maxValue,String suffix) {
            super(context, minValue, maxValue);
            setTextSize(18);
            this.suffix=suffix;
        }
        
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
            view.setTextSize(14);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index)+suffix;
        }
    }
}
