/*
 * Watches for user inactivity. A timer started in onCreate checks once a second how long ago the
 * last recorded action was. When that passes five minutes, the timer stops itself and posts an
 * ExitSystem event. The last-action time is shared between the timer thread and the
 * CountAutoExitTime subscriber, which moves it forward whenever such an event arrives.
 */
package com.symetia.ceibaii.activity;

import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoLogoutService extends BaseService {
    private static final String TAG = AutoLogoutService.class.getSimpleName();

    private Timer mTimer;
    private MyTimerTask timerTask;

    /**
     * Epoch milliseconds of the latest activity, seeded in startTimer so the countdown starts when
     * the service is created.
     */
    private long mLastActionTime;

    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void countAutoExitTime(MsgEvent.CountAutoExitTime cet) {
        mLastActionTime = cet.getLastActionTime();
    }

    private void startTimer() {
        mTimer = new Timer();
        timerTask = new MyTimerTask();
        mLastActionTime = System.currentTimeMillis();
        mTimer.schedule(timerTask, 0, 1000);
    }

    private class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // 5 * 60 * 1000 = 300000 ms; e.g. with the last action at 1000, the first tick at
            // 301001 or later fires.
            if (now - mLastActionTime > 5 * 60 * 1000) {
                // Cancelled before posting, so the exit event goes out once rather than on every
                // later tick.
                stopTimer();
                EventBusUtils.INSTANCE.eventBusPost(new MsgEvent.ExitSystem(true));
            }
        }
    }

    private void stopTimer() {
        if (null != timerTask) {
            timerTask.cancel();
        }
        if (null != mTimer) {
            mTimer.cancel();
        }
    }

}
