// Stand-in for CountDownTimerSupport (in.xiandan.countdowntimer.CountDownTimerSupport): a
// countdown on the main looper that can be paused and resumed. It ticks at once on start and
// resume, then every interval, and calls onFinish when the time is up.
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {

    private enum State { IDLE, RUNNING, PAUSED, FINISHED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final long millisInFuture;
    private final long countDownInterval;

    private OnCountDownTimerListener listener;
    private State state = State.IDLE;
    private long millisLeft;
    private long endTime;

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisLeft = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts from the full time; a running timer keeps going, a paused one resumes. */
    public void start() {
        if (state == State.RUNNING) {
            return;
        }
        if (state == State.PAUSED) {
            resume();
            return;
        }
        millisLeft = millisInFuture;
        run();
    }

    public void pause() {
        if (state != State.RUNNING) {
            return;
        }
        handler.removeCallbacks(tick);
        millisLeft = Math.max(0, endTime - SystemClock.elapsedRealtime());
        state = State.PAUSED;
    }

    public void resume() {
        if (state != State.PAUSED) {
            return;
        }
        run();
    }

    /** Ends the countdown without onFinish; the listener hears onCancel. */
    public void stop() {
        handler.removeCallbacks(tick);
        boolean wasActive = state == State.RUNNING || state == State.PAUSED;
        state = State.IDLE;
        millisLeft = millisInFuture;
        if (wasActive && listener != null) {
            listener.onCancel();
        }
    }

    /** Drops the countdown back to its full time, silently; start() runs it again. */
    public void reset() {
        handler.removeCallbacks(tick);
        state = State.IDLE;
        millisLeft = millisInFuture;
    }

    private void run() {
        state = State.RUNNING;
        endTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void tick() {
        if (state != State.RUNNING) {
            return;
        }
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            millisLeft = 0;
            state = State.FINISHED;
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        millisLeft = left;
        if (listener != null) {
            listener.onTick(left);
        }
        if (state == State.RUNNING) {
            handler.postDelayed(tick, Math.min(countDownInterval, left));
        }
    }
}
