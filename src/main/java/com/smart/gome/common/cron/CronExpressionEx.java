/*
 * Reads a six-field cron-like string (seconds, minutes, hours, day of month, month, day of week)
 * and uses Calendar to compute the next firing time at or after a given date. check accepts only a
 * fixed yearly date with "?" as day of week, or a time on comma-listed weekday numbers, and throws
 * ParseException for anything else. Fields stay as strings and are parsed only when the next time
 * is computed.
 */
package com.smart.gome.common.cron;

import com.smart.gome.util.AppUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 只支持形如： 56 34 12 12 10 ? 或者 56 34 12 ? * 1,2,3,4,5,6,7
 *
 */
public class CronExpressionEx {
	
	public static final int NO_SPEC_INT = 98;
	public static final String ALL_SPEC = "*";
	private String secondsExp;
	private String minutesExp;
	private String hoursExp;
	private String daysOfMonthExp;
	private String monthsExp;
	private String daysOfWeekExp;
	
	
	public CronExpressionEx(String cronExpression) throws ParseException {

        // Fewer than six tokens make nextToken throw NoSuchElementException rather than
        // ParseException; tokens after the sixth are ignored.
        StringTokenizer exprsTok = new StringTokenizer(cronExpression, " \t",
                false);

        secondsExp    = exprsTok.nextToken().trim();
		minutesExp    = exprsTok.nextToken().trim();
		hoursExp      = exprsTok.nextToken().trim();
		daysOfMonthExp        = exprsTok.nextToken().trim();
		monthsExp  = exprsTok.nextToken().trim();
		daysOfWeekExp = exprsTok.nextToken().trim();

		check();
	}
	
	public boolean check() throws ParseException{
		boolean ret = true;
		if (AppUtil.isNumeric(secondsExp) && AppUtil.isNumeric(minutesExp) && AppUtil.isNumeric(hoursExp)) {//秒 分 小时必须是数字
			if ("?".equals(daysOfWeekExp)) {
				if (!(AppUtil.isNumeric(daysOfMonthExp) && AppUtil.isNumeric(monthsExp))) {
					ret = false;
				}
			}else{//指定周几的情况下
				// A value passes if it is numeric or merely contains a comma, so "*" is rejected
				// here.
				if (!(AppUtil.isNumeric(daysOfWeekExp) || daysOfWeekExp.contains(","))) {
					ret = false;
				}
			}
		}else{
			ret = false;
		}
		if (!ret) {
			throw new ParseException("No supported cron format!(only support cron like: 56 34 12 12 10 ? or 56 34 12 ? * 1,2,3,4,5,6,7)", 0);
		}
		return ret;
	}
	public Date getNextValidTimeAfter(Date date) {
		Date ret = null;
		Calendar calendar = Calendar.getInstance();
		// Milliseconds of the input date are kept, since only second, minute and hour are reset
		// below.
		calendar.setTimeInMillis(date.getTime());
		calendar.set(Calendar.SECOND, AppUtil.parseInt(secondsExp));
		calendar.set(Calendar.MINUTE, AppUtil.parseInt(minutesExp));
		calendar.set(Calendar.HOUR_OF_DAY, AppUtil.parseInt(hoursExp));
		
		if ("?".equals(daysOfWeekExp)) {
			calendar.set(Calendar.DAY_OF_MONTH, AppUtil.parseInt(daysOfMonthExp));
			// Calendar.MONTH counts from 0, so the month field is taken on that scale: 0 is
			// January.
			calendar.set(Calendar.MONTH, AppUtil.parseInt(monthsExp));
			// A date already past this year moves one year on; an exact match is kept.
			if (calendar.getTimeInMillis() < date.getTime()) {
				calendar.add(Calendar.YEAR, 1);
			}
			ret =  calendar.getTime();
		}else{
			while (ret == null) {
				String[] ss = daysOfWeekExp.split(",");
				for (String string : ss) {
					// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each
					// listed day is set within the current calendar week; the earliest result not
					// before date wins.
					calendar.set(Calendar.DAY_OF_WEEK, AppUtil.parseInt(string));
					if (calendar.getTimeInMillis() >= date.getTime()) {
						if (ret == null || ret.getTime() > calendar.getTimeInMillis()) {
							ret = calendar.getTime();
						}
					}
				}
				if (ret == null) {
					// For day "4" at 12:34:56 and a Wednesday 13:00 date, this week's Wednesday is
					// already past, so the search moves to the next week and returns the following
					// Wednesday.
					calendar.add(Calendar.WEEK_OF_YEAR, 1);//增加一周
				}
			}
		}
		
		return ret;
	}
	public String getSecondsExp() {
		return secondsExp;
	}

	public String getMinutesExp() {
		return minutesExp;
	}

	public String getHoursExp() {
		return hoursExp;
	}

	public String getDaysOfMonthExp() {
		return daysOfMonthExp;
	}

	public String getMonthsExp() {
		return monthsExp;
	}

	public String getDaysOfWeekExp() {
		return daysOfWeekExp;
	}
}
