/*
 * Process-wide crash handling: init installs one shared UncaughtExceptionHandlerImpl as the
 * default handler and remembers the one it replaced. On a crash the handler logs the thread name
 * and stack trace, then either schedules the configured activity through AlarmManager, finishes
 * all activities and kills the process, or, when restart is off, debug is on or the target is
 * missing, passes the crash to the previous handler.
 */
package utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理：记录未捕获的异常，并可在 restartTime 毫秒后重新打开指定页面。
 */
public class UncaughtExceptionHandlerHelper {

    /**
     * 应用基类，本身不加任何功能。
     */
    public static class CrashApplication extends Application {
    }

    public static class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
        private static UncaughtExceptionHandlerImpl instance;
        private Thread.UncaughtExceptionHandler defaultHandler;
        private Context context;
        private boolean isDebug;
        private boolean isRestartApp;
        private long restartTime;
        private Class restartActivity;

        private UncaughtExceptionHandlerImpl() {
        }

        public static synchronized UncaughtExceptionHandlerImpl getInstance() {
            if (instance == null) {
                instance = new UncaughtExceptionHandlerImpl();
            }
            return instance;
        }

        /**
         * @param isDebug         调试时不重启，交给原来的处理器
         * @param isRestartApp    是否重启
         * @param restartTime     重启延时（毫秒）
         * @param restartActivity 重启后打开的页面
         */
        public void init(Context context, boolean isDebug, boolean isRestartApp, long restartTime, Class restartActivity) {
            Context app = context.getApplicationContext();
            // The application context is kept because the handler outlives whatever activity
            // called init; the given context is only a fallback when that is null.
            this.context = app != null ? app : context;
            this.isDebug = isDebug;
            this.isRestartApp = isRestartApp;
            this.restartTime = restartTime;
            this.restartActivity = restartActivity;
            // 重复 init 时不能把自己当成原来的处理器
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (current != this) {
                defaultHandler = current;
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Logging is wrapped so a failure while formatting or writing the trace cannot stop
            // the restart or the hand-off below.
            try {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                LogCat.e("程序崩溃，线程：" + t.getName() + "\n" + writer);
            } catch (Throwable ignored) {
            }
            if (isRestartApp && !isDebug && restartActivity != null && context != null) {
                Intent intent = new Intent(context, restartActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FLAG_CANCEL_CURRENT replaces any pending intent left from an earlier crash, and
                // FLAG_IMMUTABLE is demanded for PendingIntents on newer platform levels.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake the device; with restartTime 3000 the
                // page opens about three seconds after the crash.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + restartTime, pendingIntent);
                ActivityUtils.finishAllActivities();
                // 崩溃后主线程的消息循环已停止，结束进程，由闹钟重新打开页面
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
