/*
 * Formats and compares dates held as compact digit strings or ints, such as yyyyMMdd, yyyyMMddHHmm
 * and yyyyMMddHHmmss, into Chinese or English display text. The relative-time methods parse both
 * timestamps with SimpleDateFormat and take the gap in whole minutes. When the gap is too large or
 * parsing fails, they fall back to the absolute formatters, which build on transferDateFormate1
 * and the time-of-day formatters transferTimeFormate0 and transferTimeFormate0English. Today,
 * yesterday and the day before are found by comparing a date prefix with getSpecifiedDay offsets
 * of a caller-supplied today string. Most parsing methods catch exceptions and return an empty
 * string or zero instead of throwing.
 */
package com.my.other;

import android.content.Context;

import com.melvitro.memory.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDateUtil {
    /**
     * 判断今天是否在圣诞节期间（12月10日~12月25日）
     *
     * @return
     */
    public static boolean isCristmas() {
        String nowMonthString;
        String nowDayString;
        Integer nowMonth;
        Integer nowDay;
        // Month and day are formatted as two-digit text in the default locale and time zone, then
        // parsed to ints, so the check below compares plain numbers: month 12 with day 10 through
        // 25 inclusive returns true.
        nowMonthString = new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());
        nowDayString = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());
        nowMonth = Integer.parseInt(nowMonthString);
        nowDay = Integer.parseInt(nowDayString);
        if ((nowMonth == 12) && (nowDay >= 10 && nowDay <= 25)) {
            return true;
        } else {
            return false;
        }
    }


    /*
     * 时间间隔小于60秒视为在线
     */
    public static boolean isOnline(int gapInt) {

        // gapInt is read as seconds here, matching the first bucket of getOnlineGap; zero and
        // negative gaps also count as online.
        if (gapInt < 60) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 格式化时间间隔
     */
    public static String getOnlineGap(int gapInt) {

        // Buckets are tested from smallest to largest and each divides by its unit with
        // truncation, so 7200 gives 2 hours and 90000 gives 1 day; the labels are Chinese for
        // online, or N minutes, hours, days, months or years ago.
        if (gapInt < 60) {
            return "在线";
        } else if (gapInt < 60 * 60) {
            int min = gapInt / 60;
            return min + "分钟前在线";
        } else if (gapInt < 60 * 60 * 24) {
            int hour = gapInt / (60 * 60);
            return hour + "小时前在线";
        } else if (gapInt < 60 * 60 * 24 * 30) {
            int day = gapInt / (60 * 60 * 24);
            return day + "天前在线";
        } else if (gapInt < 60 * 60 * 24 * 365) {
            // A month is taken as 30 days, so gaps of 360 to 364 days would divide to 12; the
            // clamp to 1..11 keeps the month label below a year.
            int month = gapInt / (60 * 60 * 24 * 30);
            month = Math.max(1, Math.min(11, month));

            return month + "个月前在线";
        } else {
            // A year is 365 days; 60*60*24*365 is 31536000, which fits in an int, so neither the
            // bound nor the division overflows.
            int year = (gapInt / (60 * 60 * 24 * 365));
            return year + "年前在线";
        }
    }


    // 获取当前日期
    public static int getTodayDate() {
        // Returns today as a yyyyMMdd int, such as 20161023; ints in this layout sort in date
        // order, so callers can compare them numerically.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return Integer.parseInt(str);
    }


    // 获取addDays天后的日期
    public static int getFutureDate(int addDays) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, and a negative addDays moves
        // backwards.
        calendar.add(Calendar.DAY_OF_YEAR, addDays);
        Date futrDate = calendar.getTime();
        String str = formatter.format(futrDate);
        return Integer.parseInt(str);
    }


    public static String transferDateFormat0(Context mContext, int date) {
        // Splits a yyyyMMdd int by arithmetic: 20161023 / 10000 gives 2016, % 10000 / 100 gives 10
        // and % 100 gives 23. Month and day lose any leading zero.
        int year = date / 10000;
        int month = date % 10000 / 100;
        int day = date % 100;

        // The unit suffixes come from string resources, so the wording follows the context's
        // resources.
        String strY = mContext.getResources().getString(R.string.year);
        String strM = mContext.getResources().getString(R.string.month);
        String strD = mContext.getResources().getString(R.string.day);
        return year + strY + month + strM + day + strD;
    }


    public static String transferDateFormat2(Context mContext, String date, String thisYear) {
        String result = "";
        try {
            // date must have at least 8 characters in yyyyMMdd order. A shorter or non-numeric
            // string throws, and the empty result is returned.
            int month = Integer.parseInt(date.substring(4, 6));
            int day = Integer.parseInt(date.substring(6, 8));
            String strM = mContext.getString(R.string.month);
            String strD = mContext.getString(R.string.day);

            // thisYear is compared as a four-character string. When it differs, only the last two
            // year digits are shown, so 20161023 outside 2016 starts with 16 and the year suffix.
            if (!date.substring(0, 4).equals(thisYear)) {
                String year = date.substring(2, 4);

                String strY = mContext.getResources().getString(R.string.year);
                result = year + strY + month + strM + day + strD;
            } else {
                result = month + strM + day + strD;
            }
        } catch (Exception e) {
        }
        return result;
    }


    public static String transferDateFormat3(Context mContext, String date) {
        String result = "";
        try {
            // Unlike transferDateFormat2, this always shows the full four-digit year taken as raw
            // text, while month and day lose leading zeros.
            int month = Integer.parseInt(date.substring(4, 6));
            int day = Integer.parseInt(date.substring(6, 8));
            String strM = mContext.getString(R.string.month);
            String strD = mContext.getString(R.string.day);
            String year = date.substring(0, 4);
            String strY = mContext.getResources().getString(R.string.year);
            result = year + strY + month + strM + day + strD;

        } catch (Exception e) {
        }
        return result;
    }


    public static String transferDateFormate1(int date) {
        // 20161023 becomes 2016-10-23 and 20160105 becomes 2016-1-5, because the int parts carry
        // no leading zeros.
        int year = date / 10000;
        int month = date % 10000 / 100;
        int day = date % 100;
        String seperater = "-";
        return year + seperater + month + seperater + day;
    }


    // 20161023 --> 10-23-2016
    public static String transferDateFormate1English(int date) {
        // Uses the same arithmetic split as transferDateFormate1, but in month-day-year order.
        int year = date / 10000;
        int month = date % 10000 / 100;
        int day = date % 100;
        String seperater = "-";
        return month + seperater + day + seperater + year;
    }


    public static String transferDateTimeFormate(String datetime) {
        String result;
        try {
            // Needs at least 12 characters in yyyyMMddHHmm order. The date goes through
            // transferDateFormate1 and HHmm through transferTimeFormate0 with a blank, so
            // 201611241950 gives 2016-11-24 followed by the evening word and 7:50. A time part
            // that fails alone leaves the date and a trailing space.
            String dateStr = datetime.substring(0, 8);
            int dateInt = Integer.parseInt(dateStr);

            result = transferDateFormate1(dateInt) + " ";
            String resultTime = transferTimeFormate0(datetime.substring(8, 12), true);
            result += resultTime;
        } catch (Exception e) {
            result = "";
        }
        return result;
    }


    // 20161124195000 --> 2016-11-24 晚上 7:50（今天、昨天、前天用文字表示）
    public static String transferDateTimeFormatInChat(String datetime, String nowStr) {
        String result;
        String today;
        try {
            String dateStr = datetime.substring(0, 8);
            // dateStr always has eight characters, so an empty nowStr matches none of the labels:
            // getSpecifiedDay of an empty string also returns empty, and the absolute date is
            // used.
            if (nowStr.isEmpty()) {
                today = "";
            } else {
                today = nowStr.substring(0, 8);
            }

            int dateInt = Integer.parseInt(dateStr);

            // The labels are Chinese for today, yesterday and the day before. Each later
            // comparison parses today again through getSpecifiedDay.
            if (dateStr.equals(today)) {
                result = "今天 ";
            } else if (dateStr.equals(getSpecifiedDay(today, -1))) {
                result = "昨天 ";
            } else if (dateStr.equals(getSpecifiedDay(today, -2))) {
                result = "前天 ";
            } else {
                result = transferDateFormate1(dateInt) + " ";
            }
            String resultTime = transferTimeFormate0(datetime.substring(8, 12), true);
            result += resultTime;
        } catch (Exception e) {
            result = "";
        }
        return result;
    }


    public static String transferDateTimeFormat2(String s) {
        String result = "";


        try {
            // The year stays as four raw digits, month, day and hour lose leading zeros, and the
            // minute keeps its text, so 201611240905 gives 2016-11-24 9:05. Input under 12
            // characters returns empty.
            String year = s.substring(0, 4);
            int month = Integer.parseInt(s.substring(4, 6));
            int day = Integer.parseInt(s.substring(6, 8));
            int hour = Integer.parseInt(s.substring(8, 10));
            String min = s.substring(10, 12);
            result = year + "-" + month + "-" + day + " " + hour + ":" + min;
        } catch (Exception e) {
        }


        return result;
    }


    /**
     * 将string 转换成calendar
     *
     * @param template
     * @param time
     * @return
     * @throws ParseException
     */

    public static Calendar dataToCalendar(String template, String time) throws ParseException {
        // template is a SimpleDateFormat pattern. Unlike most methods here, a parse failure is
        // thrown to the caller as ParseException. The Calendar uses the default time zone.
        Date date = new SimpleDateFormat(template, Locale.getDefault()).parse(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;


    }


    /**
     * 根据上下午下午获取相应文字
     *
     * @param i
     * @return
     */
    public static String getTimeOfActivity(int i) {
        String timeStr = "";
        // Codes 1 to 4 map to Chinese words for morning, noon, afternoon and evening. Code 0 and
        // any unmatched value give an empty string.
        switch (i) {
            case 0:
                timeStr = "";
                break;
            case 1:
                timeStr = "上午";
                break;
            case 2:
                timeStr = "中午";
                break;
            case 3:
                timeStr = "下午";
                break;
            case 4:
                timeStr = "晚上";
                break;
        }
        return timeStr;
    }

    /**
     * 根据星期 获取相应字符串
     *
     * @param i
     * @return
     */
    public static String getDayOfWeek(int i) {

        String dayOfWeek = "";
        // 0 is Sunday through 6 is Saturday, which differs from Calendar.DAY_OF_WEEK, where Sunday
        // is 1. Values outside 0..6 give an empty string.
        switch (i) {

            case 0:
                dayOfWeek = "星期日";
                break;
            case 1:
                dayOfWeek = "星期一";
                break;
            case 2:
                dayOfWeek = "星期二";
                break;
            case 3:
                dayOfWeek = "星期三";
                break;
            case 4:
                dayOfWeek = "星期四";
                break;
            case 5:
                dayOfWeek = "星期五";
                break;
            case 6:
                dayOfWeek = "星期六";
                break;

        }

        return dayOfWeek;
    }


    public static long getTsLong(String datetime) {
        long ts = 0;
        try {
            // Returns epoch milliseconds for a yyyyMMddHHmm string in the default time zone, or 0
            // when parsing fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            Date dtObject = sdf.parse(datetime);
            ts = dtObject.getTime();
        } catch (Exception e) {
        }
        return ts;
    }


    public static long getTsLong(String datetime, String pattern) {
        long ts = 0;
        try {
            // Same as the overload above, but datetime is parsed with the caller's pattern;
            // failure again gives 0.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date dtObject = sdf.parse(datetime);
            ts = dtObject.getTime();
        } catch (Exception e) {
        }
        return ts;
    }

    public static String transferDateTimeFormat(String now, String datetime) {
        String result;
        try {
            // Both strings are parsed as yyyyMMddHHmm, and an empty now stands for the current
            // clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            Date dtNow;
            if (now.isEmpty()) {
                dtNow = new Date();
            } else {
                dtNow = sdf.parse(now);
            }
            Date dtObject = sdf.parse(datetime);
            // Dividing by 1000 and then 60 truncates each instant to whole minutes before
            // subtracting, so the gap is in minutes: 12:00 against 11:57 gives 3.
            long longNow = dtNow.getTime() / 1000 / 60;
            long longObject = dtObject.getTime() / 1000 / 60;
            long timeDistanceS = longNow - longObject;

            // Under 5 minutes shows just now, under 60 shows minutes, and up to 720 minutes
            // inclusive shows whole hours, so 125 gives 2. Anything larger shows the absolute date
            // and time. A datetime after now gives a negative gap and lands in the first bucket.
            if (timeDistanceS < 5) {
                result = "刚刚";
            } else if (timeDistanceS < 60) {
                result = timeDistanceS + "分钟前";
            } else if (timeDistanceS < 60 * 12 + 1) {
                long timeDistanceH = timeDistanceS / 60;
                result = timeDistanceH + "小时前";
            } else {
                result = transferDateTimeFormate(datetime);
            }
        } catch (Exception e) {
            // A parse failure falls back to the absolute formatter, which in turn returns empty
            // when datetime is too short.
            result = transferDateTimeFormate(datetime);
        }
        return result;
    }


    public static String transferDateTimeFormatEnglish(String now, String datetime, String pattern) {
        String result;
        try {
            // Uses the same minute buckets as transferDateTimeFormat, with English labels and the
            // caller's pattern for both strings. The absolute fallback still slices datetime by
            // position as yyyyMMddHHmm, so that layout must lead the pattern for the fallback to
            // give text.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date dtNow;
            if (now.isEmpty()) {
                dtNow = new Date();
            } else {
                dtNow = sdf.parse(now);
            }
            Date dtObject = sdf.parse(datetime);
            long longNow = dtNow.getTime() / 1000 / 60;
            long longObject = dtObject.getTime() / 1000 / 60;
            long timeDistanceS = longNow - longObject;

            if (timeDistanceS < 5) {
                result = "now";
            } else if (timeDistanceS < 60) {
                result = timeDistanceS + " min ago";
            } else if (timeDistanceS < 60 * 12 + 1) {
                long timeDistanceH = timeDistanceS / 60;
                result = timeDistanceH + " hour ago";
            } else {
                result = transferDateTimeFormatEnglish(datetime);
            }
        } catch (Exception e) {
            result = transferDateTimeFormatEnglish(datetime);
        }
        return result;
    }

    public static String transferDateTimeFormatEnglish(String datetime) {
        String result;
        try {
            // Gives month-day-year, two spaces, then 12-hour time, so 201611241950 becomes
            // 11-24-2016  7:50 pm.
            String dateStr = datetime.substring(0, 8);
            int dateInt = Integer.parseInt(dateStr);

            result = transferDateFormate1English(dateInt) + "  ";
            String time = datetime.substring(8, 12);
            String resultTime = transferTimeFormate0English(time);
            result += resultTime;
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static String transferTimeFormate0English(String time) {
        String resultStr = "";
        int hInt;
        try {
            String hString = time.substring(0, 2);
            String mString = time.substring(2, 4);
            hInt = Integer.parseInt(hString);
            String timeFlag;
            int mInt = Integer.parseInt(mString);
            // Hours below 12 are am and unchanged, 12 stays 12 pm, and 13 to 23 lose 12. Minutes
            // are zero-padded, so 1950 gives 7:50 pm and 0905 gives 9:05 am.
            if (hInt < 12) {
                timeFlag = " am";
            } else {
                if (hInt > 12) {
                    hInt = hInt - 12;
                }
                timeFlag = " pm";
            }
            resultStr += (hInt + ":" + String.format("%02d", mInt) + timeFlag);
        } catch (Exception e) {
        }
        return resultStr;
    }


    public static String transferDateTimeFormat(String now, String datetime, String pattern) {
        String result;
        try {
            // Same as the two-argument overload, except both strings use the caller's pattern. The
            // fallback still slices datetime by position as yyyyMMddHHmm.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date dtNow;
            if (now.isEmpty()) {
                dtNow = new Date();
            } else {
                dtNow = sdf.parse(now);
            }
            Date dtObject = sdf.parse(datetime);
            long longNow = dtNow.getTime() / 1000 / 60;
            long longObject = dtObject.getTime() / 1000 / 60;
            long timeDistanceS = longNow - longObject;

            if (timeDistanceS < 5) {
                result = "刚刚";
            } else if (timeDistanceS < 60) {
                result = timeDistanceS + "分钟前";
            } else if (timeDistanceS < 60 * 12 + 1) {
                long timeDistanceH = timeDistanceS / 60;
                result = timeDistanceH + "小时前";
            } else {
                result = transferDateTimeFormate(datetime);
            }
        } catch (Exception e) {
            result = transferDateTimeFormate(datetime);
        }
        return result;
    }

    public static String groupTransferDateTimeFormat(String now, String datetime, String pattern) {
        String result;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date dtNow;
            if (now.isEmpty()) {
                dtNow = new Date();
            } else {
                dtNow = sdf.parse(now);
            }
            Date dtObject = sdf.parse(datetime);
            long longNow = dtNow.getTime() / 1000 / 60;
            long longObject = dtObject.getTime() / 1000 / 60;
            long timeDistanceS = longNow - longObject;

            if (timeDistanceS < 5) {
                result = "刚刚";
            } else if (timeDistanceS < 60) {
                result = timeDistanceS + "分钟前";
            } else if (timeDistanceS < 60 * 12 + 1) {
                long timeDistanceH = timeDistanceS / 60;
                result = timeDistanceH + "小时前";
            } else {
                // Beyond 12 hours, the chat formatter relabels the date as today, yesterday or the
                // day before by comparing it with the first 8 characters of now. With an empty
                // now, it shows the absolute date.
                result = transferDateTimeFormatInChat(datetime, now);
            }
        } catch (Exception e) {
            // A parse failure uses the plain absolute formatter, not the chat one.
            result = transferDateTimeFormate(datetime);
        }
        return result;
    }


    public static String transferTimeFormate0(String time, boolean blank) {
        String resultStr;
        int hInt;
        try {
            String hString = time.substring(0, 2);
            String mString = time.substring(2, 4);
            hInt = Integer.parseInt(hString);
            int mInt = Integer.parseInt(mString);
            String timeFlag;
            // Hours 0-5, 6-11, 12, 13-17 and 18-23 get Chinese words for early morning, morning,
            // noon, afternoon and evening. Only the last two subtract 12, so 12:30 and 0:15 keep
            // their hours and 1950 gives the evening word with 7:50.
            if (hInt < 6) {
                timeFlag = "凌晨";
            } else if (hInt < 12) {
                timeFlag = "上午";
            } else if (hInt < 13) {
                timeFlag = "中午";
            } else if (hInt < 18) {
                timeFlag = "下午";
                hInt = hInt - 12;
            } else {
                timeFlag = "晚上";
                hInt = hInt - 12;
            }
            // blank puts a space between the period word and the hour.
            if (blank) {
                timeFlag += " ";
            }
            resultStr = (timeFlag + hInt + ":" + String.format("%02d", mInt));
        } catch (Exception e) {
            resultStr = "";
        }
        return resultStr;
    }


    public static String transferTimeFormate1(String time, String today, boolean isBlank,
                                              boolean addTime) {
        String resultStr;
        try {
            resultStr = "";
            // An empty time gives an empty string. today must be yyyyMMdd for the three relative
            // labels to match.
            if (!time.isEmpty()) {
                String dateString = time.substring(0, 8);
                String timeString = time.substring(8, 12);
                String transferedTime = transferTimeFormate0(timeString, true);
                // addTime appends the formatted time, and isBlank only controls the space between
                // the label and that time.
                if (dateString.equals(today)) {
                    resultStr = "今天"
                            + (addTime ? ((isBlank ? " " : "") + transferedTime) : "");
                } else if (dateString.equals(getSpecifiedDay(today, -1))) {
                    resultStr = "昨天"
                            + (addTime ? ((isBlank ? " " : "") + transferedTime) : "");
                } else if (dateString.equals(getSpecifiedDay(today, -2))) {
                    resultStr = "前天"
                            + (addTime ? ((isBlank ? " " : "") + transferedTime) : "");
                } else {
                    int dataInt = Integer.parseInt(dateString);
                    // Dates up to 20170101 inclusive show no date part, so with addTime only the
                    // time remains, led by a space when isBlank is set.
                    if (dataInt > 20170101) {
                        resultStr = transferDateFormate1(dataInt);
                    } else {
                        resultStr = "";
                    }
                    if (addTime) {
                        resultStr += ((isBlank ? " " : "") + transferTimeFormate0(timeString, true));
                    }
                }
            }
        } catch (Exception e) {
            resultStr = "";
        }
        return resultStr;
    }

    /**
     * 将time 转化为 今天、昨天、前天 或 yyyy-M-d
     *
     * @param time
     * @param today
     * @return
     */
    public static String transferDateFormate(String time, String today) {
        String resultStr = "";
        try {
            // Slicing timeString requires at least 12 characters even though it is not used later.
            // Shorter input throws and leaves the result empty.
            String dateString = time.substring(0, 8);
            String timeString = time.substring(8, 12);
            if (dateString.equals(today)) {
                resultStr = "今天";
            } else if (dateString.equals(getSpecifiedDay(today, -1))) {
                resultStr = "昨天";
            } else if (dateString.equals(getSpecifiedDay(today, -2))) {
                resultStr = "前天";
            } else {

                resultStr = MyDateUtil.transferDateFormate1(Integer.parseInt(dateString));

            }
        } catch (Exception e) {
        }
        return resultStr;

    }


    public static long getTime(String ts) {
        long time = 0;
        try {
            // Parses yyyyMMddHHmmss, including seconds, to epoch milliseconds, returning 0 on
            // failure.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = sdf.parse(ts);
            time = date.getTime();
        } catch (Exception ex) {
        }
        return time;
    }


    /**
     * 根据now 和offset 获取时间字符串
     *
     * @param today
     * @param offset
     * @return
     */

    public static String getSpecifiedDay(String today, int offset) {
        Date date;
        String rString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            date = sdf.parse(today);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adding to DATE rolls across month and year, so 20160301 with -1 gives 20160229. An
            // empty or unparseable today returns an empty string, which the relative-label callers
            // compare against.
            calendar.add(Calendar.DATE, offset);
            date = calendar.getTime();
            rString = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
        } catch (Exception e) {
        }
        return rString;
    }


}
