package com.calsavex.children.utils;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.DateChoiceDialogActivity;
import com.calsavex.children.view.wheelview.ArrayWheelAdapter;
import com.calsavex.children.view.wheelview.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules the lists rest on: how times are shown, and the wheel pickers' ranges. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest extends WithServer {

    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
    }

    /** 00:30 of the day `days` before today (clock-independent: same calendar-day offset whatever the hour) */
    private static long dayStart(int daysBefore) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -daysBefore);
        return c.getTimeInMillis();
    }

    @Test
    public void createTimeShowsTodayYesterdayThisYearOrDate() {
        long today = dayStart(0), yesterday = dayStart(1), before = dayStart(3), lastYears = dayStart(800);
        assertEquals("今天 00:30", DateUtils.getCreateTime(today));
        // also across New Year: yesterday is 昨天 even when it was last year
        assertEquals("昨天 00:30", DateUtils.getCreateTime(yesterday));
        boolean sameYear = fmt("yyyy", before).equals(fmt("yyyy", System.currentTimeMillis()));
        assertEquals(sameYear ? fmt("MM-dd", before) + " 00:30" : fmt("yyyy-MM-dd", before), DateUtils.getCreateTime(before));
        assertEquals(fmt("yyyy-MM-dd", lastYears), DateUtils.getCreateTime(lastYears));
    }

    @Test
    public void relativeTimeOfTakes() {
        long now = System.currentTimeMillis();
        assertEquals("30秒前", RelativeDateFormat.format(new Date(now - 30_500)));
        assertEquals("10分钟前", RelativeDateFormat.format(new Date(now - 10 * MIN - 500)));
        assertEquals("1小时前", RelativeDateFormat.format(new Date(now - 45 * MIN)));
        assertEquals("3小时前", RelativeDateFormat.format(new Date(now - 3 * HOUR - MIN)));
        assertEquals("昨天", RelativeDateFormat.format(new Date(now - 30 * HOUR)));
        assertEquals("5天前", RelativeDateFormat.format(new Date(now - 5 * DAY - HOUR)));
        assertEquals("2月前", RelativeDateFormat.format(new Date(now - 65 * DAY)));
        assertEquals("1年前", RelativeDateFormat.format(new Date(now - 400 * DAY)));
    }

    @Test
    public void listDatesAndDeadlines() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, Calendar.MARCH, 4, 5, 6, 7);
        long t = c.getTimeInMillis();
        // as ClassListAdapter / MyCoursewareAdapter / HomeWorkDetailActivity show them
        assertEquals("2025年03月04日", Util.timeTranser(t, "yyyy" + Util.getString(R.string.year) + "MM"
                + Util.getString(R.string.month) + "dd" + Util.getString(R.string.day)));
        assertEquals("2025.03.04 05:06:07", Util.timeTranser(t, "yyyy.MM.dd HH:mm:ss"));
        assertEquals("2025-03-04 05:06", Util.getWorkDetailDate(t));
        assertEquals("01:05", Util.timeParse(65_000));
        assertEquals("01:01:05", Util.timeParse(3_665_000));
        // homework deadlines (HomeworkAdapter): today / tomorrow / yesterday / this week
        assertEquals("今天 00:30", Util.timeTransToWeekDay(dayStart(0)));
        assertEquals("明天 00:30", Util.timeTransToWeekDay(dayStart(-1)));
        assertEquals("昨天 00:30", Util.timeTransToWeekDay(dayStart(1)));
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(dayStart(3));
        assertEquals(week[d.get(Calendar.DAY_OF_WEEK) - 1] + " 00:30", Util.timeTransToWeekDay(dayStart(3)));
        assertEquals(fmt("yyyy-MM-dd", dayStart(800)), Util.timeWeekDay(String.valueOf(dayStart(800))));
    }

    @Test
    public void wheelAdaptersCoverTheirRange() {
        NumericWheelAdapter months = new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 1, 12);
        assertEquals(12, months.getItemsCount());
        assertEquals("1", months.getItemText(0));
        assertEquals("12", months.getItemText(11));
        assertNull(months.getItemText(12));
        assertNull(months.getItemText(-1));
        ArrayWheelAdapter<Object> a = new ArrayWheelAdapter<>(RuntimeEnvironment.getApplication(), new Object[]{"北京", 440000});
        assertEquals(2, a.getItemsCount());
        assertEquals("北京", a.getItemText(0));
        assertEquals("440000", a.getItemText(1));
        assertNull(a.getItemText(2));
    }

    /** the birthday picker: the year/month/day wheels give back the date, a day past the month's end is clamped */
    @Test
    public void datePickerReturnsChosenDate() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DateChoiceDialogActivity.class)
                .putExtra("year", 2016).putExtra("month", 2).putExtra("day", 29);
        Activity a = AppDriver.launch(DateChoiceDialogActivity.class, i);
        SignIn.tap(a.findViewById(R.id.txt_submit));
        assertEquals("2016-2-29", shadowOf(a).getResultIntent().getStringExtra("result"));

        i.putExtra("year", 2015).putExtra("day", 31);
        a = AppDriver.launch(DateChoiceDialogActivity.class, i);
        SignIn.tap(a.findViewById(R.id.txt_submit));
        assertEquals("2015-2-28", shadowOf(a).getResultIntent().getStringExtra("result"));
    }
}
