/*
 * A year/month/day picker dialog that never offers a date later than today. Years run from
 * curYear-99 to curYear. In the current year the months stop at the current month, and in the
 * current month the days stop at today. Starting values come from the intent extras "year",
 * "month" and "day", with month and day 1-based. Changing the year or month wheel calls
 * updateDays, which narrows the adapters and clamps the selections. Submit returns "result" as
 * year-month-day joined by hyphens; cancel or a tap outside the action area closes without a
 * result.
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

/**
 * 日期选择对话框Activity-年月日
 *
 */
public class DateChoiceDialogActivity extends ChildrenBaseActivity{

	private Intent mIntent;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private RelativeLayout rl_action;
	private TextView txt_cancel;
	private TextView txt_submit;
	
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter dayAdapter;
	
	/**
	 * curMonth is zero-based, as Calendar.MONTH returns it; the month adapter's values are
	 * 1-based.
	 */
	private int curYear;
	private int curMonth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_choice_layout);
		
		mIntent=getIntent();
		
		Calendar c=Calendar.getInstance();
		
		monthWheel = (WheelView)findViewById(R.id.month);
		yearWheel=(WheelView)findViewById(R.id.year);
		dayWheel= (WheelView)findViewById(R.id.day);
		
		rl_action=(RelativeLayout)findViewById(R.id.rl_action);
		
		txt_cancel=(TextView)findViewById(R.id.txt_cancel);
		txt_submit=(TextView)findViewById(R.id.txt_submit);
		
		txt_cancel.setOnClickListener(this);
		txt_submit.setOnClickListener(this);
		
		// Consumes touches inside the action area, so they never reach onTouchEvent, which would
		// close the dialog.
		rl_action.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// One listener is shared by the year and month wheels; both changes may alter the number
		// of valid days.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel);
			}
		};
		
		//初始化月份
		curMonth=c.get(Calendar.MONTH);
		// Item index equals month number minus one.
		monthAdapter = new DateNumericAdapter(this,1, 12, Util.getString(R.string.month));
		monthWheel.setViewAdapter(monthAdapter);
		// The "month" extra is 1-based, so the current month is the default and 1 is subtracted to
		// get the wheel index.
		monthWheel.setCurrentItem(mIntent.getIntExtra("month", curMonth+1)-1);
		monthWheel.addChangingListener(listener);
		
		//初始化年份
		curYear=c.get(Calendar.YEAR);
		// A 100-year range ending at the current year.
		yearAdapter=new DateNumericAdapter(this, curYear-99, curYear, Util.getString(R.string.year));
		yearWheel.setViewAdapter(yearAdapter);
		
		// Index is year minus minValue, so the default curYear-20 lands at index 79.
		int currentItem=mIntent.getIntExtra("year",curYear-20);
		yearWheel.setCurrentItem(currentItem-yearAdapter.minValue);
		yearWheel.addChangingListener(listener);
		
		//初始化日期
		dayAdapter = new DateNumericAdapter(this,1, 31, Util.getString(R.string.day));
		// Must run after the year and month are selected and before the day is set: it is the only
		// place the day wheel gets its adapter and its real maximum.
		updateDays(yearWheel, monthWheel, dayWheel);
		// The "day" extra is 1-based; a value past the month's length is not clamped here.
		dayWheel.setCurrentItem(mIntent.getIntExtra("day",c.get(Calendar.DAY_OF_MONTH))-1);
	}
	
	/**
	 * Resizes the month and day adapters for the selected year and month, then pulls any selection
	 * now beyond the end back to the last item.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		
		// Selected year is index plus minValue; only the current year limits the months.
		if(curYear==year.getCurrentItem()+yearAdapter.minValue){
			// curMonth is zero-based, so +1 gives the last allowed 1-based month; a curMonth of 4
			// allows months 1 to 5.
			monthAdapter.maxValue=curMonth+1;
			month.setViewAdapter(monthAdapter);
			
			// The month index equals the zero-based month, so this is true when the current month
			// is selected, and days stop at today.
			if(curMonth==month.getCurrentItem()){
				dayAdapter.maxValue=calendar.get(Calendar.DAY_OF_MONTH);
				dayWheel.setViewAdapter(dayAdapter);
			}else{
				// For other months the day count comes from Calendar.getActualMaximum after
				// setting the selected year and month.
				calendar.set(Calendar.YEAR, year.getCurrentItem() + yearAdapter.minValue);
				calendar.set(Calendar.MONTH, month.getCurrentItem());
				int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				dayAdapter.maxValue=maxDays;
				dayWheel.setViewAdapter(dayAdapter);
			}
		}else{
			monthAdapter.maxValue=12;
			month.setViewAdapter(monthAdapter);
			
			calendar.set(Calendar.YEAR, year.getCurrentItem() + yearAdapter.minValue);
			calendar.set(Calendar.MONTH, month.getCurrentItem());
			
			int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			dayAdapter.maxValue=maxDays;
			dayWheel.setViewAdapter(dayAdapter);
		}
		
		// Example: a month index of 10 with maxValue 5 moves the selection to index 4, the last
		// allowed month.
		if(monthWheel.getCurrentItem()>=monthAdapter.maxValue){
			monthWheel.setCurrentItem(monthAdapter.maxValue-1,true);
		}
		
		if(dayWheel.getCurrentItem()>=dayAdapter.maxValue){
			dayWheel.setCurrentItem(dayAdapter.maxValue-1);
		}
	}
    
	/**
	 * Reached only by touches that no view consumed, which means taps outside the dialog content;
	 * these close the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * getItemText returns the number followed by the suffix. subSequence drops exactly one
	 * trailing character, so each suffix string must be one character long.
	 */
	private void setData() {
        String year= yearAdapter.getItemText(yearWheel.getCurrentItem()).toString();
        year=year.subSequence(0, year.length()-1).toString();
        
        String month=monthAdapter.getItemText(monthWheel.getCurrentItem()).toString();
        month=month.subSequence(0, month.length()-1).toString();
        
        String day=dayAdapter.getItemText(dayWheel.getCurrentItem()).toString();
        day=day.subSequence(0, day.length()-1).toString();
        
        Intent intent=new Intent();
        intent.putExtra("result", year+"-"+month+"-"+day);
        // A result is set only on submit; cancel leaves the caller with no result data.
        setResult(RESULT_OK, intent);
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
	
	/**
	 * Every close path, including cancel and an outside tap, goes through here, so the same exit
	 * animation always plays.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}
	
	/**
	 * A numeric wheel adapter that appends a unit suffix to each number and draws items in
	 * sans-serif.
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
