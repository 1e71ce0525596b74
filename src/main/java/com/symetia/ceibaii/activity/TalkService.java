/*
 * Keeps at most one talk session open between an OpenTalk and a CloseTalk event, and isTalkOpen
 * records whether the last open succeeded. A failed open shows a toast. A CloseTalk without a
 * successful open does nothing. The flag also tells onDestroy whether a close is still owed.
 */
package com.symetia.ceibaii.activity;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.TalkUtils;
import com.symetia.ceibaii.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opens and closes the talk with the device of the live-video screen. RealVideoActivity posts
 * OpenTalk once the device can be reached and CloseTalk when the talk ends; MainActivity starts
 * this service and BaseActivity stops it at logout. Both events come from the main thread, so
 * BACKGROUND delivers them one after another on EventBus's single background thread, in order.
 */
public class TalkService extends BaseService {
    private static final String TAG = TalkService.class.getSimpleName();

    /**
     * volatile because onDestroy reads and writes it on the main thread while the event handlers
     * run on a background thread.
     */
    private volatile boolean isTalkOpen = false;

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void openTalk(MsgEvent.OpenTalk openTalk) {
        int result = TalkUtils.INSTANCE.openTalk(this);
        LogUtils.INSTANCE.d(TAG, "openTalk result = " + result);
        // Only a result of 0 counts as open; any other value leaves the flag false, so a later
        // CloseTalk returns at once.
        isTalkOpen = result == 0;
        if (!isTalkOpen) {
            ToastUtils.getInstance().showToast(this, getString(R.string.talk_tip_connect_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void closeTalk(MsgEvent.CloseTalk closeTalk) {
        if (!isTalkOpen) {
            return;
        }
        // Cleared before closing, so a repeated CloseTalk or a later onDestroy does not close the
        // same talk twice.
        isTalkOpen = false;
        LogUtils.INSTANCE.d(TAG, "closeTalk result = " + TalkUtils.INSTANCE.closeTalk());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A talk still open when the service stops (logout) is closed off the main thread.
        if (isTalkOpen) {
            isTalkOpen = false;
            new Thread(TalkUtils.INSTANCE::closeTalk).start();
        }
    }
}
