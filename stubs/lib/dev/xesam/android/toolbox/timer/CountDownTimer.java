/*
 * Stand-in for the dev.xesam.android.toolbox "CountDownTimer" library (not served by any
 * registry): a pausable countdown that runs its callbacks on the main looper. Written only from
 * how this app calls it.
 */
package dev.xesam.android.toolbox.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down {@code millisInFuture} in steps of {@code countDownInterval}; all callbacks run on
 * the main thread.
 *
 * <p>{@link #start()} calls {@link #onTick(long)} at once with the full duration, then once per
 * interval with the time still left (91000, 90000, ..., 1000 for a 91000/1000 timer), and
 * {@link #onFinish()} when nothing is left. The reported values step down by exactly one
 * interval, so they do not drift with scheduling delays.
 *
 * <p>{@link #getState()}:
 * <ul>
 * <li>0 = idle: never started, cancelled, or finished. {@code start()} begins a new countdown;
 * {@code pause()} and {@code resume()} do nothing.</li>
 * <li>1 = running. {@code start()} restarts from the full duration.</li>
 * <li>2 = paused. {@code resume()} continues with the time that was left; {@code start()}
 * restarts from the full duration.</li>
 * </ul>
 * So callers can write {@code if (getState() == 0) start(); else resume();}.
 *
 * <p>Meant to be driven from the main thread; start() from another thread posts its first tick.
 */
public class CountDownTimer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int state = STATE_IDLE;
    /** Bumped by start/cancel/pause/resume, so a callback can tell if it was overtaken. */
    private int generation;
    /** Time left as last reported to onTick. */
    private long remaining;
    /** Length of the step now pending (normally the interval, shorter for the last one). */
    private long step;
    /** Uptime at which the pending step ends, while running. */
    private long stepEndsAt;
    /** Time left until the pending step ends, while paused. */
    private long stepLeftWhenPaused;

    private final Runnable stepDone = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_RUNNING) {
                return;
            }
            remaining -= step;
            if (remaining <= 0) {
                remaining = 0;
                state = STATE_IDLE;
                onFinish();
            } else {
                int gen = generation;
                onTick(remaining);
                // Unless onTick called start/cancel/pause/resume, schedule the next step,
                // counted from when this one was due so that delays do not add up.
                if (gen == generation) {
                    scheduleStep(stepEndsAt);
                }
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        if (countDownInterval <= 0) {
            throw new IllegalArgumentException("countDownInterval must be > 0");
        }
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /** Called with the time left: at start, then once per interval. Does nothing by default. */
    protected void onTick(long millisUntilFinished) {
    }

    /** Called once when the countdown reaches zero. Does nothing by default. */
    public void onFinish() {
    }

    /** Starts the countdown from the full duration, whatever the current state. */
    public void start() {
        handler.removeCallbacks(stepDone);
        final int gen = ++generation;
        remaining = millisInFuture;
        if (remaining <= 0) {
            remaining = 0;
            state = STATE_IDLE;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                }
            });
            return;
        }
        state = STATE_RUNNING;
        final long startedAt = SystemClock.uptimeMillis();
        scheduleStep(startedAt);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    onTick(millisInFuture);
                }
            }
        });
    }

    /** Stops the countdown without calling onFinish; the state goes back to 0 (idle). */
    public void cancel() {
        generation++;
        handler.removeCallbacks(stepDone);
        state = STATE_IDLE;
    }

    /** Freezes a running countdown; does nothing unless running. */
    public void pause() {
        if (state != STATE_RUNNING) {
            return;
        }
        generation++;
        handler.removeCallbacks(stepDone);
        stepLeftWhenPaused = Math.max(0, stepEndsAt - SystemClock.uptimeMillis());
        state = STATE_PAUSED;
    }

    /** Continues a paused countdown with the time it had left; does nothing unless paused. */
    public void resume() {
        if (state != STATE_PAUSED) {
            return;
        }
        generation++;
        state = STATE_RUNNING;
        stepEndsAt = SystemClock.uptimeMillis() + stepLeftWhenPaused;
        handler.postAtTime(stepDone, stepEndsAt);
    }

    /** 0 = idle (not started, cancelled or finished), 1 = running, 2 = paused. */
    public int getState() {
        return state;
    }

    private void scheduleStep(long from) {
        step = Math.min(countDownInterval, remaining);
        stepEndsAt = from + step;
        handler.postAtTime(stepDone, stepEndsAt);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
