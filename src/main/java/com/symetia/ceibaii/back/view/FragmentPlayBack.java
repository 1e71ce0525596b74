/*
 * Hosts the device, server and evidence playback screens as child fragments in one container,
 * switched by a radio group. doBusiness shows only the tabs the user is allowed to use and checks
 * the first one, which fires onCheckedChanged and then showFragment(null). That tab path hides the
 * previous fragment and shows or adds the current one. When showFragment gets a bundle instead, it
 * replaces the container the first time for each type and posts an EventBus search carrying the
 * car. mTempFragment and tempLastFragment carry the current and previous fragment between calls.
 */
package com.symetia.ceibaii.back.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.evidence.view.FragmentEvidence;
import com.symetia.ceibaii.evidence.view.FragmentMainEvidence;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.version.VersionManager;

import java.util.Objects;

public class FragmentPlayBack extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Each tag is used both to add a fragment and to find it again, so at most one instance per
     * type is created.
     */
    private static final String DEVICE_PLAY_TAG = "devicePlay";
    private static final String SERVER_PLAY_TAG = "serverPlay";
    private static final String EVIDENCE_PLAY_TAG = "evidencePlay";
    private static final String TAG = FragmentPlayBack.class.getSimpleName();

    @BindView(R.id.rg_playback_tab)
    public RadioGroup mPlayBackTabRg;
    @BindView(R.id.rb_playback_device)
    public RadioButton mDevicePlaybackRb;
    @BindView(R.id.rb_playback_server)
    public RadioButton mServerPlaybackRb;
    @BindView(R.id.rb_playback_evidence)
    public RadioButton mEvidencePlaybackRb;
    private FragmentManager mFragmentManager;
    private int mSelectedItemId = R.id.rb_playback_device;
    /**
     * Per-type counters indexed by playBackType: 0 device, 1 server, 2 evidence. The bundle path
     * runs its replace only while the count is zero.
     */
    private final int[] addCounts = new int[3];
    /**
     * Set by the replace methods to the fragment for the selected tab; tempLastFragment is the one
     * to hide on the next tab switch.
     */
    private Fragment mTempFragment = null;
    private Fragment tempLastFragment;


    public static FragmentPlayBack getInstance() {
        Bundle bundle = new Bundle();
        FragmentPlayBack playBack = new FragmentPlayBack();
        playBack.setArguments(bundle);
        return playBack;
    }

    /**
     * The manager is fetched on every call because the replace methods look up tags through it.
     * Whichever path runs, its fragment becomes the previous one for the next call.
     */
    public void showFragment(Bundle bundle) {
        mFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (bundle == null) {
            addPlayBackItemFromTab(transaction);
        } else {
            addPlayBackItemFromMain(bundle, transaction);
        }
        tempLastFragment = mTempFragment;
    }

    private void addPlayBackItemFromMain(Bundle bundle, FragmentTransaction transaction) {
        // Throws when the fragment is not attached to an activity.
        Objects.requireNonNull(baseActivity);
        Object o = bundle.getSerializable("ConnectedCarInfoEntity");
        // The cast throws if the bundle holds another type; a missing entry passes through as null
        // into the posted event.
        ConnectedCarInfoEntity carInfoEntity = (ConnectedCarInfoEntity) o;
        String tag;
        int playBackType;
        Object event;
        switch (mSelectedItemId) {
            case R.id.rb_playback_device:
                tag = DEVICE_PLAY_TAG;
                playBackType = 0;
                replaceDeviceFragment(tag);
                event = new MsgEvent.SearchMonthByDevice(carInfoEntity);
                break;
            case R.id.rb_playback_server:
                tag = SERVER_PLAY_TAG;
                playBackType = 1;
                replaceServerFragment(tag);
                event = new MsgEvent.SearchMonthByServer(carInfoEntity);
                break;
            case R.id.rb_playback_evidence:
                tag = EVIDENCE_PLAY_TAG;
                playBackType = 2;
                replaceEvidenceFragment(tag);
                event = new MsgEvent.SearchEvidence(carInfoEntity);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mSelectedItemId);
        }
        // The first bundle call for a type moves its count from 0 to 1 and replaces the container.
        // commitNow runs that transaction synchronously, before the event is posted. Later calls,
        // including ones after the tab path has already counted that type, skip the transaction
        // and only post the event.
        if (addCounts[playBackType] == 0) {
            addCounts[playBackType]++;
            // replace removes every fragment currently in the container, including ones the tab
            // path added.
            transaction.replace(R.id.realback_container, mTempFragment, tag);
            transaction.commitNow();
        }
        // Posted whether or not the transaction ran, so an existing fragment still reloads for the
        // new car.
        eventBusPost(event);
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).setPlayBackItem(playBackType);
        }
    }



    private void addPlayBackItemFromTab(FragmentTransaction transaction) {
        String tag;
        int playBackType;
        switch (mSelectedItemId) {
            case R.id.rb_playback_device:
                tag = DEVICE_PLAY_TAG;
                playBackType = 0;
                replaceDeviceFragment(tag);
                break;
            case R.id.rb_playback_server:
                tag = SERVER_PLAY_TAG;
                playBackType = 1;
                replaceServerFragment(tag);
                break;
            case R.id.rb_playback_evidence:
                tag = EVIDENCE_PLAY_TAG;
                playBackType = 2;
                replaceEvidenceFragment(tag);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mSelectedItemId);
        }
        // Unlike the bundle path, this counts every visit to the tab.
        addCounts[playBackType]++;
        if (tempLastFragment != null) {
            transaction.hide(tempLastFragment);
        }
        // An already added fragment is only shown, so each tab's fragment keeps its state across
        // switches.
        if (mTempFragment.isAdded()) {
            transaction.show(mTempFragment);
        } else {
            transaction.add(R.id.realback_container, mTempFragment, tag);
        }
        // commit is asynchronous here, unlike the commitNow in the bundle path.
        transaction.commit();
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).setPlayBackItem(playBackType);
        }
    }

    private void replaceDeviceFragment(String tag) {
        // Reuses the fragment already registered under the tag; a new one is created only if none
        // exists yet.
        FragmentDevicePlayback devicePlayback = (FragmentDevicePlayback) mFragmentManager.findFragmentByTag(tag);
        if (devicePlayback == null) {
            devicePlayback = new FragmentDevicePlayback();
        }
        mTempFragment = devicePlayback;
    }

    private void replaceServerFragment(String tag) {
        FragmentServerPlayback serverPlayback = (FragmentServerPlayback) mFragmentManager.findFragmentByTag(tag);
        if (serverPlayback == null) {
            serverPlayback = new FragmentServerPlayback();
        }
        mTempFragment = serverPlayback;
    }

    private void replaceEvidenceFragment(String tag) {
        // The server version check picks which evidence fragment class is looked up and created
        // under the shared tag.
        if (ServerVersionUtil.INSTANCE.isLater262()) {
            FragmentMainEvidence evidence = (FragmentMainEvidence) mFragmentManager.findFragmentByTag(tag);
            if (evidence == null) {
                evidence = new FragmentMainEvidence();
            }
            mTempFragment = evidence;
        } else {
            FragmentEvidence evidence = (FragmentEvidence) mFragmentManager.findFragmentByTag(tag);
            if (evidence == null) {
                evidence = new FragmentEvidence();
            }
            mTempFragment = evidence;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the id from the group, which matches checkedId, then rebuilds through the tab
        // path.
        mSelectedItemId = group.getCheckedRadioButtonId();
        showFragment(null);
    }

    @OnClick(R.id.btn_vehicle)
    public void vehicleOnclick(View view) {
        // Posts a ToggleMenuEvent with false; no state in this fragment changes.
        eventBusPost(new MsgEvent.ToggleMenuEvent(false));
    }

    @Override
    public void initViews() {
        // This listener must be in place before doBusiness checks a tab, or the first selection
        // shows no fragment.
        mPlayBackTabRg.setOnCheckedChangeListener(this);
    }

    @Override
    public void doBusiness() {
        //权限控制
        UserPower userPower = UserPower.getInstance();
        // Tabs are tried in the order device, server, evidence. Checking the first permitted one
        // shows its fragment through onCheckedChanged. With no permission at all, nothing is
        // checked and only a log line is written.
        boolean isDevicePlay = userPower.isDevicePlay();
        boolean isServerPlay = userPower.isServerPlay();
        boolean isEvidencePlay = userPower.isCheckEvidenceCenter();
        mDevicePlaybackRb.setVisibility(isDevicePlay ? View.VISIBLE : View.GONE);
        mServerPlaybackRb.setVisibility(isServerPlay ? View.VISIBLE : View.GONE);
        mEvidencePlaybackRb.setVisibility(isEvidencePlay ? View.VISIBLE : View.GONE);

        // On old versions the tab row is hidden, but a tab is still checked below, so its fragment
        // still shows.
        mPlayBackTabRg.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ?
                View.GONE : View.VISIBLE);
        if (isDevicePlay) {
            mDevicePlaybackRb.setChecked(true);
        } else if (isServerPlay) {
            mServerPlaybackRb.setChecked(true);
        } else if (isEvidencePlay) {
            mEvidencePlaybackRb.setChecked(true);
        } else {
            LogUtils.INSTANCE.d(TAG, "doBusiness");
        }
    }

    @Override
    public int bindLayout() {
        // This layout must contain the ids bound in FragmentPlayBack_ViewBinding and the
        // realback_container that showFragment fills.
        return R.layout.fragment_options_realback;
    }

}
