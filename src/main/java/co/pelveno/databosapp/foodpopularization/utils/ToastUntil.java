/*
 * Static helpers that show a toast for a chosen time and format values for display: null as empty
 * text, trailing decimal zeros trimmed, millisecond timestamps as dates, and a bill status label.
 */
package co.pelveno.databosapp.foodpopularization.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast 和文本格式化工具
 */
public class ToastUntil {

    // 自定义显示时长的Toast：定时重复显示，cnt 毫秒后取消（显示和取消都在主线程）
    public static void showMyToast(final Toast toast, final int cnt) {
        // Both timers run on background threads, so every toast call is posted to the main looper
        // through this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Timer timer = new Timer();
        // The first timer shows the toast at once and again every 2700 ms. The second timer stops
        // it after cnt ms and cancels the toast.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        toast.show();
                    }
                });
            }
        }, 0, 2700);
        new Timer().schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        toast.cancel();
                    }
                });
            }
        }, cnt);
    }

    // null 转空串
    public static String NullData(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    // 去掉小数末尾的0和小数点
    public static String subZeroAndDot(String s) {
        // indexOf > 0 needs a dot after the first character, so "12.500" becomes "12.5" and "3.00"
        // becomes "3". "100" has no dot and keeps its zeros.
        if (s != null && s.indexOf(".") > 0) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    // 毫秒时间戳转 yyyy-MM-dd
    public static String stampToDate(String s) {
        // Non-numeric input throws NumberFormatException. The date is formatted in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(s)));
    }

    // 单据状态
    public static String getstatusText(String cancle, String audit) {
        // Audit is checked first, so an audited bill reads as audited even if cancle is also
        // "true". Any other pair gives the unaudited label.
        if ("true".equals(audit)) {
            return "已审核";
        } else if ("true".equals(cancle)) {
            return "已撤销";
        }
        return "未审核";
    }
}
