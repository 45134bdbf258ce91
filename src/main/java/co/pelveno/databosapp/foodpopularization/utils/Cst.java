/*
 * Holds app-wide constants and date helpers. SERVER_URL is read once from the erp.server.url
 * system property when the class loads, isphoto is a mutable scan-mode switch, and Item and Auth
 * hold string keys. Each date method formats the current Calendar, some after shifting it, into
 * text with SimpleDateFormat in the default time zone.
 */
package co.pelveno.databosapp.foodpopularization.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 常量和日期工具
 */
public class Cst {

    // 服务器地址，可用系统属性 erp.server.url 指定
    public static String SERVER_URL = System.getProperty("erp.server.url", "http://127.0.0.1:8080");

    // true 摄像头扫码，false 红外扫码
    public static boolean isphoto = true;

    /**
     * Each key's value equals its constant name.
     */
    public static class Item {
        public static final String CASH_BANK = "CASH_BANK";
        public static final String CASH_BANK_DETAIL = "CASH_BANK_DETAIL";
        public static final String MEMBER = "MEMBER";
        public static final String SALE_RANK = "SALE_RANK";
        public static final String STOCK_LIST = "STOCK_LIST";
        public static final String STOCK_TAKING = "STOCK_TAKING";
        public static final String ARAP_LIST = "ARAP_LIST";
        public static final String BUSINESS_STATE = "BUSINESS_STATE";
        public static final String SUMMARY_TODAY = "SUMMARY_TODAY";
        public static final String SUMMARY_MOUTH = "SUMMARY_MOUTH";
        public static final String SUMMARY_YEAR = "SUMMARY_YEAR";
    }

    public static class Auth {
        public static final String LOOK_AUTH = "LOOK_AUTH";
    }

    private static String format(Calendar c, String pattern) {
        // A new formatter is made per call, so none is shared between threads; SimpleDateFormat
        // keeps state while it formats.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    // 今天往前/往后推 amount 个 field，yyyy-MM-dd
    private static String day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into larger fields and clamps the day. A MONTH step of -1 from a
        // 31st lands on the last day of a shorter month, and a DATE step of -7 early in a month
        // lands in the previous month.
        c.add(field, amount);
        return format(c, "yyyy-MM-dd");
    }

    // 今天
    public static String getToday() {
        return day(Calendar.DATE, 0);
    }

    // 明天
    public static String getTomorrow() {
        return day(Calendar.DATE, 1);
    }

    // 7天前
    public static String get7day() {
        return day(Calendar.DATE, -7);
    }

    // 30天前
    public static String get30day() {
        return day(Calendar.DATE, -30);
    }

    // 一年前
    public static String get1year() {
        return day(Calendar.YEAR, -1);
    }

    // 一个月前
    public static String getLastMonth() {
        return day(Calendar.MONTH, -1);
    }

    // 本月第一天
    public static String getMonthFirstDay() {
        // Digits are not pattern letters, so "01" is copied as is; the same holds for the fixed
        // times and days in the methods below.
        return format(Calendar.getInstance(), "yyyy-MM-01");
    }

    // 今天开始时间
    public static String getTodayStart() {
        return format(Calendar.getInstance(), "yyyy-MM-dd 00:00:00");
    }

    // 今天结束时间
    public static String getTodayEnd() {
        return format(Calendar.getInstance(), "yyyy-MM-dd 23:59:59");
    }

    // 本年第一天
    public static String getYearFirstDay() {
        return format(Calendar.getInstance(), "yyyy-01-01");
    }

    // 本年最后一天
    public static String getYearLastDay() {
        return format(Calendar.getInstance(), "yyyy-12-31");
    }
}
