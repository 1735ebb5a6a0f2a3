/*
 * One-shot timer on a Handler bound to the main looper: the setters return this for chaining,
 * start posts a single delayed runnable and cancel removes it.
 */
package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单倒计时：到时在主线程调用 FinishDelegate.onFinish()。
 * start() 会重新开始计时，cancel() 取消。countDownInterval 只保存，没有逐秒回调。
 */
public class CountDownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisInFuture;
    private long countDownInterval = 1000;
    private FinishDelegate finishDelegate;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // The delegate is read when the timer fires, so replacing it after start changes what
            // the pending run calls.
            if (finishDelegate != null) {
                finishDelegate.onFinish();
            }
        }
    };

    public CountDownTimer setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        return this;
    }

    public CountDownTimer setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
        return this;
    }

    public CountDownTimer setFinishDelegate(FinishDelegate finishDelegate) {
        this.finishDelegate = finishDelegate;
        return this;
    }

    public void start() {
        // Removing first keeps at most one pending finish, so a second start pushes the deadline
        // out instead of firing twice.
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, millisInFuture);
    }

    public void cancel() {
        handler.removeCallbacks(finishRunnable);
    }

    public interface FinishDelegate {
        void onFinish();
    }
}
