/*
 * Turns activity fields into display text: small integer codes become fixed labels, and "yyyyMMdd"
 * date strings become month-and-day text, year-prefixed text or relative-day and weekday labels.
 * The date methods parse through MyDateUtil.dataToCalendar, catch every exception and return
 * whatever text was built before the failure, which is often "". Where a "now" string is accepted,
 * an empty one makes the method use the device clock instead.
 */
package com.community.appointment;

import android.content.Context;

import com.my.other.MyDateUtil;
import com.melvitro.memory.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityAdapterHelper {

	/**
	 * Any code other than 0, 1 or 2 returns "".
	 */
	public static String getOtherSexStr(int otherSex) {
		String s = "";

		if (otherSex == 0) {
			s += "性别不限";
		} else if (otherSex == 1) {
			s += "邀请小哥哥";
		} else if (otherSex == 2) {
			s += "邀请小姐姐";
		}

		return s;
	}

	/**
	 * Any code other than 0 or 1 returns "".
	 */
	public static String getPaymentStr(int payment) {
		String s = "";

		if (payment == 0) {
			s += "AA";
		} else if (payment == 1) {
			s += "发起人买单";
		}

		return s;
	}

	/**
	 * A count of 1 gets the unlimited label. Any other value is printed as is, so 4 gives "总人数 4人"
	 * and 0 gives "总人数 0人".
	 */
	public static String getPeopleCount(int peopleCount) {
		String s = "";

		if (peopleCount == 1) {
			s += "总人数 不限";
		} else {
			s += "总人数 " + peopleCount + "人";
		}

		return s;
	}

	/**
	 * 只显示日期，不显示星期和年份
	 */
	public static String getDayStr(String activityDateStr) {
		String content = "";
		try {
			Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);
			// Calendar.MONTH counts from 0, hence the +1. Numbers are not zero-padded, so
			// "20240305" gives "3月5日".
			content += String.valueOf(activityDateCalendar.get(Calendar.MONTH) + 1);
			content += "月";
			content += String.valueOf(activityDateCalendar.get(Calendar.DAY_OF_MONTH));
			content += "日";
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * 不显示星期，若不是今年，需要显示年份
	 */
	public static String getDayStr(String activityDateStr, String nowStr) {
		String content = "";
		try {
			Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);
			// Compares the first four characters as text. With nowStr "202401011200" and date
			// "20231231" the result is "2023年12月31日". A null nowStr or one shorter than four
			// characters throws, and the method returns "".
			if (!nowStr.substring(0, 4).equals(activityDateStr.substring(0, 4))) {
				content += activityDateStr.substring(0, 4);
				content += "年";
			}
			content += String.valueOf(activityDateCalendar.get(Calendar.MONTH) + 1);
			content += "月";
			content += String.valueOf(activityDateCalendar.get(Calendar.DAY_OF_MONTH));
			content += "日";
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Takes the arguments in the reverse order of the two-argument getDayStr. An empty now is
	 * compared against the current year from the device clock.
	 */
	public static String getDayStrWithYearIfNotThisYear(String now, String activityDateStr) {
		String content = "";
		try {
			if (!now.isEmpty()) {
				if (!now.substring(0, 4).equals(activityDateStr.substring(0, 4))) {
					content += activityDateStr.substring(0, 4) + "年";
				}
			} else {
				if (!new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date()).substring(0, 4).equals(
						activityDateStr.substring(0, 4))) {
					content += activityDateStr.substring(0, 4) + "年";
				}
			}
			// The year is appended before parsing, so if parsing throws, the year text alone is
			// returned.
			Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);
			content += String.valueOf(activityDateCalendar.get(Calendar.MONTH) + 1);
			content += "月";
			content += String.valueOf(activityDateCalendar.get(Calendar.DAY_OF_MONTH));
			content += "日";
		} catch (Exception e) {
		}
		return content;
	}

	public static String getDateStr(String activityDateStr, Context mContext, String nowStr, Boolean showTaday) {
		String content = "";
		try {
			// An empty nowStr becomes the current time as "yyyyMMddHHmm". Any supplied value needs
			// at least ten characters, or substring throws and "" is returned.
			String myNow = nowStr;
			if (nowStr.isEmpty()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
				myNow = sdf.format(new Date(System.currentTimeMillis()));
			}
			Calendar todayCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", myNow.substring(0, 8));
			// Clones keep add() from shifting todayCalendar itself.
			Calendar tomorrowCalendar = (Calendar) todayCalendar.clone();
			tomorrowCalendar.add(Calendar.DATE, 1);
			Calendar yestodayCalendar = (Calendar) todayCalendar.clone();
			yestodayCalendar.add(Calendar.DATE, -1);
			int nowHour = Integer.parseInt(myNow.substring(8, 10));

			Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);

			// A null showTaday throws when unboxed, and the method returns "".
			if (showTaday) {
				// compareTo compares exact instants, so a match needs dataToCalendar to return the
				// same time of day for equal dates.
				if (todayCalendar.compareTo(activityDateCalendar) == 0) {
					if (nowHour <= -1) {
						content = "明天";
					} else {
						content = "今天";
					}
					content = "今天";
				} else if (tomorrowCalendar.compareTo(activityDateCalendar) == 0) {
					if (nowHour <= -1) {
						content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
					} else {
						content = "明天";
					}
					content = "明天";
				} else if (yestodayCalendar.compareTo(activityDateCalendar) == 0) {
					if (nowHour <= -1) {
						content = "今天";
					} else {
						content = "昨天";
					}
					content = "昨天";
				} else if (todayCalendar.compareTo(activityDateCalendar) > 0) {
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the argument is 0 to 6. Past and
					// future dates get the same weekday text.
					content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
				} else {
					content = MyDateUtil.getDayOfWeek((activityDateCalendar.get(Calendar.DAY_OF_WEEK)) - 1);
				}
			} else {
				content = MyDateUtil.getDayOfWeek((activityDateCalendar.get(Calendar.DAY_OF_WEEK)) - 1);
			}
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Works like getDateStr with showTaday set to true, except that dates outside yesterday, today
	 * and tomorrow fall back to month-day text such as "3月5日".
	 */
	public static String getActivityTitleDateString(String activityDateStr, Context mContext, String nowStr) {
		String content = "";
		try {
			String myNow = nowStr;
			if (nowStr.isEmpty()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
				myNow = sdf.format(new Date(System.currentTimeMillis()));
			}
			Calendar todayCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", myNow.substring(0, 8));
			Calendar tomorrowCalendar = (Calendar) todayCalendar.clone();
			tomorrowCalendar.add(Calendar.DATE, 1);
			Calendar yestodayCalendar = (Calendar) todayCalendar.clone();
			yestodayCalendar.add(Calendar.DATE, -1);
			int nowHour = Integer.parseInt(myNow.substring(8, 10));

			Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);
			if (todayCalendar.compareTo(activityDateCalendar) == 0) {
				if (nowHour <= -1) {
					content = "明天";
				} else {
					content = "今天";
				}
				content = "今天";
			} else if (tomorrowCalendar.compareTo(activityDateCalendar) == 0) {
				if (nowHour <= -1) {
					content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
				} else {
					content = "明天";
				}
				content = "明天";
			} else if (yestodayCalendar.compareTo(activityDateCalendar) == 0) {
				if (nowHour <= -1) {
					content = "今天";
				} else {
					content = "昨天";
				}
				content = "昨天";
			} else {
				content = ActivityAdapterHelper.getDayStr(activityDateStr);
			}
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Codes 0 to 5 each map to their own drawable. Every other value, including negative ones,
	 * gets the type 5 image.
	 */
	public static int getActivityTypeImgResource(int activityType) {
		switch (activityType) {
		case 0:
			return R.drawable.invitation_type0_ori;
		case 1:
			return R.drawable.invitation_type1_ori;
		case 2:
			return R.drawable.invitation_type2_ori;
		case 3:
			return R.drawable.invitation_type3_ori;
		case 4:
			return R.drawable.invitation_type4_ori;
		case 5:
			return R.drawable.invitation_type5_ori;

		default:
			return R.drawable.invitation_type5_ori;
		}
	}

}
