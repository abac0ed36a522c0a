/*
 * Turns durations and timestamps into short Chinese display strings. The getTimeLeft methods sort
 * a minute count into minutes, hours or days. The formatTime methods convert a timestamp to
 * milliseconds with toMillSec, then label it today, tomorrow, month-day or year-month-day against
 * the device clock, optionally with HH:mm. getHourMin splits a count of seconds into hours and
 * minutes.
 */
package com.welvonor.funclassroom.tools;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.IllegalFormatException;
import java.util.Locale;

public class TimeUtils {
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日HH:mm", Locale.CHINESE);

    public static String getTimeLeft(long milliseconds) {
        // Integer division drops partial minutes, so 150000 ms becomes 2 minutes. Anything under
        // 60000 becomes 0, which produces the default text.
        return getTimeLeft((int) (milliseconds / 60000), null);
    }

    public static String getTimeLeftWithMinutes(int minutes) {
        return getTimeLeft(minutes, null);
    }

    private static final String MINUTE = "分钟";
    private static final String HOUR = "小时";
    private static final String DAY = "日";


    private static final String TIME_DEFAULT_STRING = "defaultString";

    /**
     * Each bucket truncates: 45 gives "45分钟", 150 gives "2小时", and 3000 gives 50 hours, so "2天".
     * Zero or negative returns the caller's text, or TIME_DEFAULT_STRING when that is null or
     * empty.
     */
    public static String getTimeLeft(int minutes, String defaultString) {
        if (minutes <= 0) {
            defaultString = TextUtils.isEmpty(defaultString) ? TIME_DEFAULT_STRING : defaultString;
        } else if (minutes < 60) {
            defaultString = minutes + MINUTE;
        } else {
            int hour = minutes / 60;
            if (hour < 24) {
                defaultString = hour + HOUR;
            } else {
                defaultString = hour / 24 + "天";
            }
        }
        return defaultString;
    }

    public static String formatTime(long timestamp) {
        return formatTime(timestamp, false);
    }

    public static String formatTimeWithoutHourAndMin(long timestamp) {
        return formatTime(timestamp, true);
    }

    private static final String TOMORROW = "明天";
    private static final String TODAY = "今天";
    private static final String YESTERDAY = "昨天";
    private static final String YEAR = "年";
    private static final String MONTH = "月";

    /**
     * 将长整型时间转为规定格式时间
     */
    public static String formatTime(long timestamp, boolean withoutHourAndMin) {
        // Zero and negative timestamps give an empty string, which also keeps toMillSec from
        // counting a minus sign as a digit.
        if (timestamp <= 0L)
            return "";
        Calendar curTime = Calendar.getInstance();
        int curyear = curTime.get(Calendar.YEAR);
        int curmonth = curTime.get(Calendar.MONTH) + 1;
        int curday = curTime.get(Calendar.DATE);
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is computed on its own Calendar because its year and day of year can differ
        // from today's across a year boundary.
        tomorrow.add(Calendar.DATE, 1);

        long toMillSec = toMillSec(timestamp);

        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(toMillSec);
        int year = cale.get(Calendar.YEAR);
        int month = cale.get(Calendar.MONTH) + 1;
        int day = cale.get(Calendar.DATE);
        int hour = cale.get(Calendar.HOUR_OF_DAY);
        int minute = cale.get(Calendar.MINUTE);

        String timeStr = "";
        try {
            //同一天
            if (curyear == year && curmonth == month && curday == day) {
                if (withoutHourAndMin) {
                    timeStr = TODAY;
                } else {
                    // Hour and minute are zero-padded, so 9:05 becomes "09:05".
                    timeStr = TODAY + " " + String.format("%02d:%02d", hour, minute);
                }
            }
            //相差一天
            else if (tomorrow.get(Calendar.YEAR) == year && tomorrow.get(Calendar.DAY_OF_YEAR) == cale.get(Calendar.DAY_OF_YEAR)) {
                if (withoutHourAndMin) {
                    timeStr = TOMORROW;
                } else {
                    timeStr = TOMORROW + " " + String.format("%02d:%02d", hour, minute);
                }
            }
            //一年内
            else if (curyear == year) {
                if (withoutHourAndMin) {
                    timeStr = month + MONTH + day + DAY;
                } else {
                    timeStr = month + MONTH + day + DAY + " " + String.format("%02d:%02d", hour, minute);
                }
            }
            //年外
            else {
                if (withoutHourAndMin) {
                    timeStr = year + YEAR + month + MONTH + day + DAY;
                } else {
                    timeStr = year + YEAR + month + MONTH + day + DAY + " " + String.format("%02d:%02d", hour, minute);

                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * Takes seconds: 3725 gives 1 hour, and 125 / 60 = 2 minutes, so "1小时2分钟"; leftover seconds
     * are dropped.
     */
    public static String getHourMin(long countdown){
        long hour = countdown / 3600;
        long min = (countdown % 3600) / 60;
        return hour + HOUR + min + MINUTE;

    }

    // 按位数把秒级等时间戳补齐或截断为13位毫秒时间戳
    private static long toMillSec(long t) {
        // Scales by the number of decimal digits. A 10-digit seconds value gets cp = 3 and is
        // multiplied by 1000, a 16-digit value gets cp = -3 and is divided by 1000, and a 13-digit
        // value comes back unchanged.
        int length = String.valueOf(t).length();
        int cp = 13 - length;
        if (cp > 0) {
            return (long) (t * Math.pow(10, cp));
        } else {
            return (long) (t / Math.pow(10, -cp));
        }
    }

}
