// Stand-in for CountDownTimerSupport (in.xiandan.countdowntimer.OnCountDownTimerListener): ticks,
// the end of the countdown, and a stop before the end.
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    /** Called when stop() ends a countdown that was running or paused. */
    default void onCancel() {
    }
}
