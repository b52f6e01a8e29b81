package com.solnero.imagetowrod.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：历史记录时间、服务器时间、VIP到期时间（yyyy-MM-dd）
 */
public class DateUtils {

    private static final String PATTERN_TIME = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_VIP = "yyyy-MM-dd";

    /**
     * 历史记录显示的时间
     *
     * @param millis 毫秒
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(PATTERN_TIME, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 毫秒字符串转 Date（服务器时间为秒，调用处补 "000"）
     *
     * @return 无法解析（""、"000"、"null000" 等）时返回 null
     */
    public static Date getStrDateTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return null;
        }
        long time;
        try {
            time = Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (time <= 0) {
            return null;
        }
        return new Date(time);
    }

    /**
     * 是否同一天；任一为 null 时返回 false
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * VIP是否已过期：当前时间已过到期日（到期日当天仍有效）
     *
     * @param now     当前（服务器）时间，null 时无法判断，返回 false
     * @param vipTime 到期日 yyyy-MM-dd，为空（未保存）时返回 false
     */
    public static boolean dueToVIPTime(Date now, String vipTime) {
        if (now == null || TextUtils.isEmpty(vipTime)) {
            return false;
        }
        Date end = parseVIPDate(vipTime);
        if (end == null) {
            return false;
        }
        Calendar dayAfterEnd = Calendar.getInstance();
        dayAfterEnd.setTime(end);
        dayAfterEnd.add(Calendar.DAY_OF_MONTH, 1);
        return !now.before(dayAfterEnd.getTime());
    }

    /**
     * 到期日 yyyy-MM-dd 转毫秒
     *
     * @return 无法解析时返回 0
     */
    public static long parseLongTime(String vipTime) {
        Date date = parseVIPDate(vipTime);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 月包到期日：开始时间加一个月（开始时间为 null 时从现在算起）
     */
    public static String lastMonthTime(Date start) {
        return addTime(start, Calendar.MONTH, 1);
    }

    /**
     * 年包到期日：开始时间加一年
     */
    public static String lastYearTime(Date start) {
        return addTime(start, Calendar.YEAR, 1);
    }

    /**
     * 三年包到期日：开始时间加三年
     */
    public static String lastThreeYearTime(Date start) {
        return addTime(start, Calendar.YEAR, 3);
    }

    private static String addTime(Date start, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start != null ? start : new Date());
        calendar.add(field, amount);
        return new SimpleDateFormat(PATTERN_VIP, Locale.CHINA).format(calendar.getTime());
    }

    private static Date parseVIPDate(String vipTime) {
        if (TextUtils.isEmpty(vipTime)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_VIP, Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(vipTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
