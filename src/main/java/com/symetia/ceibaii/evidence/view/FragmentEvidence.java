/*
 * Lists evidence records for the selected vehicle, with keyword search, an unread-only filter and
 * pull-to-refresh paging, and starts remote playback of a chosen record. loadData asks
 * EvidenceViewModel for a page, and dealEvidenceList replaces or extends mEvidenceList and
 * refreshes the adapter. Tapping a thumbnail disables it and requests detail info;
 * dealEvidenceDetailInfo builds the remote file list and channel mask, then logs in through
 * LoginViewModel. afterLogin marks the record read, and uploadReadEvidenceSuccess fills the login
 * car entity and opens RealPlaybackActivity. mSelectedEvidence, mLoginConnectedCarInfoEntity,
 * mRemoteFileInfos and mCurrentEvidenceVideoChannelBits carry state across that callback chain.
 * Vehicle changes arrive as EventBus events.
 */
package com.symetia.ceibaii.evidence.view;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.google.gson.Gson;
import com.googlemap.ceibaii.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.EvidenceEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.GlideUtils;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEvidence extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = FragmentEvidence.class.getSimpleName();

    /**
     * 过车数据(加载更多的时候会用到)
     */
    private List<EvidenceEntity> mEvidenceList = new CopyOnWriteArrayList<>();

    @BindView(com.symetia.ceibaii.R.id.evidence_search_imageview)
    public ImageView mSearchImageView;

    @BindView(com.symetia.ceibaii.R.id.evidence_search_et)
    public EditText mKeywordET;

    @BindView(com.symetia.ceibaii.R.id.evidence_filterOutRed_checkBox)
    public CheckBox mFilterOutReadCheckBox;

    @BindView(R.id.evidence_listView)
    public PullToRefreshListView mEvidenceListView;


    /**
     * Offset of the page last requested: 0 makes dealEvidenceList replace the list, and any other
     * value makes it append with de-duplication.
     */
    private int mStartIndex;
    /**
     * Vehicle whose evidence is searched; it comes from arguments, saved state or a search event,
     * and while it is null loadData only ends the refresh animation.
     */
    private ConnectedCarInfoEntity mConnectedCarInfoEntity;
    /**
     * Rebuilt from the selected record's terid; it is the target of the login and later carries
     * all playback settings to RealPlaybackActivity.
     */
    private ConnectedCarInfoEntity mLoginConnectedCarInfoEntity;

    private EvidenceViewModel mEvidenceViewModel;

    private LoginViewModel mLoginViewModel;

    private CommonAdapter<EvidenceEntity> mEvidenceAdapter;

    /**
     * Read once when the fragment is constructed; it decides whether each row shows the play icon.
     */
    private final boolean isEvidencePlayBack = UserPower.getInstance().isEvidencePlayBack();

    private boolean isFirstLoad = true;

    private final Gson mGson = new Gson();

    private EvidenceEntity mSelectedEvidence;

    /**
     * Bit n is set for zero-based channel n; for example, channels 1 and 3 in the detail data map
     * to bits 0 and 2, giving 5.
     */
    private long mCurrentEvidenceVideoChannelBits = 0;

    /**
     * Files passed to playback; each detail response rebuilds this array.
     */
    private VideoFileInfo[] mRemoteFileInfos;

    /**
     * convert overwrites this for every bound row, and a tap then points it at the tapped
     * thumbnail, so it is re-enabled after the request finishes.
     */
    private ImageView mPlayImageView;

    @Override
    public int bindLayout() {
        return com.symetia.ceibaii.R.layout.fragment_playback_evidence;
    }

    @Override
    public void initViews() {
        //上下滑动刷新
        mEvidenceListView.setOnRefreshListener(this);

        //搜索
        mSearchImageView.setOnClickListener(this);
        //键盘上搜索
        mKeywordET.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's search key reloads from offset 0; returning false leaves the editor's
            // default handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData(0, null);
            }
            return false;
        });

        //只显示未读过车数据
        mFilterOutReadCheckBox.setOnClickListener(this);
        setPTRText(mEvidenceListView);

    }

    @Override
    public void doBusiness() {

        initEvidenceViewModel();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments take precedence, and saved state is consulted only when the fragment has no
        // arguments; onSaveInstanceState writes the same key.
        if (bundle != null) {
            mConnectedCarInfoEntity = (ConnectedCarInfoEntity) bundle.
                    getSerializable("ConnectedCarInfoEntity");
        } else if (savedInstanceState != null) {
            mConnectedCarInfoEntity = (ConnectedCarInfoEntity) savedInstanceState.
                    getSerializable("ConnectedCarInfoEntity");
        }
        // A non-null empty default, so the length check in uploadReadEvidenceSuccess works before
        // any detail response arrives.
        mRemoteFileInfos = new VideoFileInfo[0];
        // Paired with unRegisterEventBus in onDestroy, so searchEvidence events are received for
        // the whole fragment lifetime.
        registerEventBus();
    }

    private void initEvidenceViewModel() {
        // Scoped to this fragment, so the view models and their LiveData survive configuration
        // changes together with it.
        mEvidenceViewModel = ViewModelProviders.of(this).get(EvidenceViewModel.class);
        mEvidenceViewModel.mSearchEvidenceListLiveData.observe(this, this::dealEvidenceList);
        mEvidenceViewModel.mEvidenceDetailInfoLiveData.observe(this, this::dealEvidenceDetailInfo);

        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.mLoginServerLiveData.observe(this, this::afterLogin);

        mEvidenceViewModel.mUploadRedEvidenceLiveData.observe(this, this::uploadReadEvidenceSuccess);
    }

    private void setEvidenceAdapter(PullToRefreshListView listView) {
        // The adapter is created once over the list current at that moment; later calls only
        // notify it, and dealEvidenceList hands it the new list through setDatas when the list
        // object is replaced.
        if (mEvidenceAdapter == null) {
            mEvidenceAdapter = new CommonAdapter<EvidenceEntity>(baseActivity, mEvidenceList,
                    com.symetia.ceibaii.R.layout.evidence_list_item) {
                @Override
                public void convert(ViewHolder holder, EvidenceEntity s, int position) {
                    View view = holder.getConvertView();

                    ImageView imageView = view.findViewById(com.symetia.ceibaii.R.id.evidence_isRead_imageView);
                    // An isread value above 1 shows the processed icon; 0 and 1 both show the
                    // unprocessed one.
                    imageView.setImageResource((s.getIsread() > 1) ? com.symetia.ceibaii.R.drawable.deal_status_processed
                            : com.symetia.ceibaii.R.drawable.deal_status_unprocessed);

                    TextView carLicenseTV = view.findViewById(com.symetia.ceibaii.R.id.evidence_carLicense_TextView);
                    carLicenseTV.setText(s.getCarlicense());

                    TextView nameKeywordTV = view.findViewById(com.symetia.ceibaii.R.id.evidence_name_keyword_textView);
                    nameKeywordTV.setText(String.format("%s\n%s", s.getName(), s.getKeyword()));

                    s.setCurrentPosition(position);
                    LinearLayout linearLayout = view.findViewById(com.symetia.ceibaii.R.id.evidence_list_item_container);
                    linearLayout.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        // The detail screen receives only the record id and loads everything else
                        // itself.
                        bundle.putInt("evidenceid", s.getEvidenceid());
                        LogUtils.INSTANCE.e(TAG, "evidence_list_item_container " + System.currentTimeMillis());
                        startActivity(EvidenceDetailActivity.class, bundle, false);
                    });
                    View playView = view.findViewById(com.symetia.ceibaii.R.id.iv_evdence_play);
                    playView.setVisibility(isEvidencePlayBack ? View.VISIBLE : View.GONE);

                    Display display = baseActivity.getWindowManager().getDefaultDisplay();
                    //获取屏幕的宽和高
                    Point outPoint = new Point();
                    display.getSize(outPoint);
                    int sWidth = outPoint.x;
                    mPlayImageView = view.findViewById(com.symetia.ceibaii.R.id.evidence_imageView);
                    mPlayImageView.setOnClickListener(FragmentEvidence.this);
                    String imageUrl = ServerUtils.getInstance().getWebUrl() + s.getImage();
                    GlideUtils.getInstance().loadUrlImage(baseActivity, imageUrl, mPlayImageView);
                    ViewGroup.LayoutParams layoutParams = mPlayImageView.getLayoutParams();
                    // Makes the thumbnail height 9/32 of the width left after three 20dp gaps; for
                    // example, a 1080px screen at density 3 gives 9*(1080-180)/32 = 253px, and
                    // multiplying before dividing keeps the integer result from losing precision.
                    layoutParams.height = 9 * (sWidth - 3 * DensityUtil.dip2px(weakReference.get(),
                            20)) / 32;
                    mPlayImageView.setLayoutParams(layoutParams);
                    mPlayImageView.setOnClickListener(view0 -> {
                        // Points the shared field at the tapped row's thumbnail, so later enabling
                        // and disabling act on this row.
                        mPlayImageView = (ImageView) view0;
                        if (mPlayImageView != null) {
                            // Stays disabled until afterLogin or a failed detail step re-enables
                            // it, which blocks repeated taps while the detail request and login
                            // are running.
                            mPlayImageView.setEnabled(false);
                        }
                        // Remembered for the later callbacks, which need its terid, id, start
                        // time, licence and size.
                        mSelectedEvidence = s;
                        mEvidenceViewModel.getEvidenceDetailInfo(s.getEvidenceid());
                    });

                    TextView timeTV = view.findViewById(com.symetia.ceibaii.R.id.evidence_time_textView);
                    timeTV.setText(DateUtils.getInstance().getSecond2Timestamp(s.getTimeslot(), ":"));
                }
            };
            listView.setAdapter(mEvidenceAdapter);
        } else {
            // The adapter already exists, so only a redraw is needed.
            mEvidenceAdapter.notifyDataSetChanged();
        }
    }

    private void dealEvidenceDetailInfo(final HttpMsg httpMsg) {
        String js = httpMsg.getMsg();
        // A what value of 1 counts as a failed request: the thumbnail is re-enabled and nothing is
        // parsed.
        if (httpMsg.getWhat() == 1) {
            enablePlayImageView();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(js);
            if (jsonObject.has("data")) {
                String dataStr = jsonObject.getString("data");
                // The "data" string is parsed as an EvidenceEntity only to read its video list; a
                // missing list ends the flow with the thumbnail re-enabled.
                EvidenceEntity.VideoInfo[] videoInfos = mGson.fromJson(dataStr,
                        EvidenceEntity.class).getVideoInfos();
                if (videoInfos == null) {
                    enablePlayImageView();
                    return;
                }
                mLoginConnectedCarInfoEntity = MapTabUtils.Companion.get().
                        rebuildCarInfoEntityOfId(mSelectedEvidence.getTerid());
                // Must run before the login so that the file array and channel mask are ready when
                // uploadReadEvidenceSuccess starts playback.
                mRemoteFileInfos = createdRemoteFileInfoArr(videoInfos);
                // Playback continues only on a Cb3 server or for an N9M-linked device; every other
                // case shows the not-supported toast.
                if (ServerVersionUtil.INSTANCE.isCb3Server()
                        || mLoginConnectedCarInfoEntity.getLinkType() == STLinkType.LINK_N9M.getValue()) {
                    // The login is keyed by the record, for example EVID:42 for evidence id 42.
                    String loginKey = "EVID:" + mSelectedEvidence.getEvidenceid();
                    loginServerTask(mSelectedEvidence, loginKey);
                } else {
                    showToast(getString(com.symetia.ceibaii.R.string.dev_tip_notsupport));
                    enablePlayImageView();
                }
            } else {
                enablePlayImageView();
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "dealEvidenceDetailInfo err = " + e.getMessage());
            enablePlayImageView();
        }
    }

    private void enablePlayImageView() {
        if (mPlayImageView != null) {
            mPlayImageView.setEnabled(true);
        }
    }

    /**
     * Because the set holds distinct channels, summing 1L<<o gives the same result as OR-ing the
     * bits; for example, {0, 2} gives 1 + 4 = 5 and sets the channel count to 3. An empty set
     * returns 0 and leaves the count unchanged.
     */
    private long getChannelBits(Set<Integer> set) {
        mLoginConnectedCarInfoEntity.getChannelCount();
        long result = 0;
        for (Integer o : set) {
            result += 1L << o;
        }
        List<Integer> list = new ArrayList<>(set);
        // Sorting puts the highest channel last, and the channel count becomes that highest
        // channel plus one.
        Collections.sort(list);
        if (!list.isEmpty()) {
            mLoginConnectedCarInfoEntity.setChannelCount(list.get(list.size() - 1) + 1);
        }
        return result;
    }

    private VideoFileInfo[] createdRemoteFileInfoArr(EvidenceEntity.VideoInfo[] videoInfos) {
        // One VideoFileInfo per detail entry, kept in the same order.
        VideoFileInfo[] remoteArr = new VideoFileInfo[videoInfos.length];
        Set<Integer> set = new CopyOnWriteArraySet<>();
        for (int i = 0; i < videoInfos.length; ++i) {
            VideoFileInfo fileInfo = new VideoFileInfo();
            EvidenceEntity.VideoInfo videoInfo = videoInfos[i];
            // Detail data numbers channels from 1, while the file info and channel mask use
            // zero-based numbers.
            fileInfo.setChannel(videoInfo.getChannel() - 1);
            fileInfo.setStartTime(DateUtils.getInstance().formatDateTimeByHms(videoInfo.getStartTime()));
            fileInfo.setEndTime(DateUtils.getInstance().formatDateTimeByHms(videoInfo.getEndTime()));
            fileInfo.setFileType(1);
            remoteArr[i] = fileInfo;
            // The set drops repeated channels, since several files can share one channel.
            set.add(videoInfo.getChannel() - 1);
        }
        mCurrentEvidenceVideoChannelBits = getChannelBits(set);
        return remoteArr;
    }

    @Override
    public void onClick(View v) {
        // The search icon also closes the keyboard; both the search icon and the filter checkbox
        // reload from offset 0 with the current keyword and checkbox state.
        switch (v.getId()) {
            case com.symetia.ceibaii.R.id.evidence_search_imageview:
                InputMethodManagerUtils.closeInputMethod(baseActivity, mKeywordET);
                loadData(0, null);
                break;
            case com.symetia.ceibaii.R.id.evidence_filterOutRed_checkBox:
                loadData(0, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads data, so coming back from detail or playback keeps the
        // current list and scroll position.
        if (!isFirstLoad)
            return;

        loadData(0, null);
        isFirstLoad = false;
    }

    private void showLoad() {
        showMainDialog();
    }

    private void dismissLoad() {
        hideMainDialog();
    }

    private void dealEvidenceList(final HttpMsg httpMsg) {
        String js = httpMsg.getMsg();
        // Only what == 0 is parsed; in every case the response is logged, the loading dialog is
        // hidden and the refresh animation ends.
        switch (httpMsg.getWhat()) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(js);
                    if (jsonObject.has("data")) {
                        List<EvidenceEntity> list = JsonUtils.json2List(
                                jsonObject.getJSONArray("data"), EvidenceEntity.class);
                        if (mStartIndex == 0) {
                            // json2List returns a new list object, which is why the adapter must
                            // be given it through setDatas below.
                            mEvidenceList = list;
                        } else {
                            addNewEvidenceList(list);
                        }
                        if (mEvidenceAdapter == null) {
                            setEvidenceAdapter(mEvidenceListView);
                        } else {
                            mEvidenceAdapter.setDatas(mEvidenceList);
                            mEvidenceAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.INSTANCE.e(TAG, "dealEvidenceList err = " + e.getMessage());
                }

                break;

            default:
                break;
        }
        LogUtils.INSTANCE.e(TAG, js);
        dismissLoad();
        mEvidenceListView.onRefreshComplete();
    }

    private void loadData(int index, String time) {
        // Without a vehicle there is nothing to search, so only the pull-to-refresh spinner is
        // stopped.
        if (null != mConnectedCarInfoEntity) {
            showLoad();
            mStartIndex = index;
            // The request carries the vehicle's own and child ids, the trimmed keyword, the
            // unread-only flag, the offset and an optional end time.
            mEvidenceViewModel.searchEvidenceList(mConnectedCarInfoEntity.getSelfOrChildrenIdList(),
                    mKeywordET.getText().toString().trim(),
                    mFilterOutReadCheckBox.isChecked(),
                    mStartIndex,
                    time);
        } else {
            mEvidenceListView.onRefreshComplete();
        }
    }

    /**
     * 避免更新到旧数据
     */
    private void addNewEvidenceList(List<EvidenceEntity> finishEntityList) {
        // Entries are matched on name plus newline plus keyword; because each added entry is
        // checked in later iterations, duplicates inside the same incoming page are also dropped.
        for (EvidenceEntity entity : finishEntityList) {
            String keyNew = entity.getName() + "\n" + entity.getKeyword();
            if (isExistInEvidenceList(keyNew)) {
                continue;
            }
            mEvidenceList.add(mEvidenceList.size(), entity);
        }
    }

    private boolean isExistInEvidenceList(String keyNew) {
        for (EvidenceEntity entity : mEvidenceList) {
            String key0 = entity.getName() + "\n" + entity.getKeyword();
            if (key0.equals(keyNew)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(0, null);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // An empty list has no bottom entry to page from, so the refresh simply ends.
        if (mEvidenceList == null || mEvidenceList.size() == 0) {
            mEvidenceListView.onRefreshComplete();
            return;
        }
        int size = mEvidenceList.size();
        // number of bottom entries sharing the last end time
        int sameTimeCount = 1;
        EvidenceEntity bottomEntity = mEvidenceList.get(size - 1);
        // Walks upward from the second-to-last entry and stops at the first different end time;
        // for end times [T1, T2, T2, T2] this gives 3, and loadData(3, T2) passes that count as
        // the start index together with T2.
        for (int i = size - 2; i >= 0; --i) {
            EvidenceEntity entity = mEvidenceList.get(i);
            if (entity.getEndtime().equals(bottomEntity.getEndtime())) {
                ++sameTimeCount;
            } else {
                break;
            }
        }
        loadData(sameTimeCount, bottomEntity.getEndtime());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so a recreated fragment without arguments keeps
        // its vehicle.
        if (mConnectedCarInfoEntity != null) {
            outState.putSerializable("ConnectedCarInfoEntity", mConnectedCarInfoEntity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

    private void loginServerTask(EvidenceEntity entity, String registerTag) {
        // Rebuilt again from the record's terid, so the login always targets the selected record's
        // device.
        mLoginConnectedCarInfoEntity = MapTabUtils.Companion.get().
                rebuildCarInfoEntityOfId(entity.getTerid());
        mLoginViewModel.loginServer(registerTag, mLoginConnectedCarInfoEntity);
    }

    /**
     * Runs for every login result and always hides the loading dialog and re-enables the
     * thumbnail; only result 0 continues, by reporting the record as read, and playback waits for
     * that upload's LiveData reply.
     */
    private void afterLogin(int result) {
        dismissLoad();
        if (mPlayImageView != null) {
            mPlayImageView.setEnabled(true);
        }
        switch (result) {
            case 0:// 成功
                mEvidenceViewModel.uploadRedEvidence(mSelectedEvidence.getEvidenceid());
                LogUtils.INSTANCE.d(TAG, "Login result is " + result);
                break;
            default:
                break;
        }
    }

    /**
     * The reply's content is not inspected; any emission from the upload LiveData opens playback
     * for mSelectedEvidence.
     */
    private void uploadReadEvidenceSuccess(HttpMsg httpMsg) {
        String formatStartTime = DateUtils.getInstance().formatDateTimeByHms(mSelectedEvidence.getStarttime());
        mLoginConnectedCarInfoEntity.setStartTime(formatStartTime);
        // Keeps everything but the last six characters of the formatted start and appends 235959,
        // so a start ending in 083015 becomes an end ending in 235959, the end of the same day;
        // the formatted string must be at least six characters long.
        String endTime = formatStartTime.substring(0, formatStartTime.length() - 6) + "235959";
        mLoginConnectedCarInfoEntity.setEndTime(endTime);
        // Video is flagged present only when the detail data produced at least one file.
        mLoginConnectedCarInfoEntity.setExistVideo(mRemoteFileInfos != null && mRemoteFileInfos.length > 0);
        mLoginConnectedCarInfoEntity.setExistGps(true);
        // The visible and the selected channels both get the same mask, so every channel found in
        // the detail data is shown and selected.
        mLoginConnectedCarInfoEntity.setVisibleChannels(mCurrentEvidenceVideoChannelBits);
        mLoginConnectedCarInfoEntity.setSelectedChannelBits(mCurrentEvidenceVideoChannelBits);
        mLoginConnectedCarInfoEntity.setId(mSelectedEvidence.getTerid());
        mLoginConnectedCarInfoEntity.setName(mSelectedEvidence.getCarlicense());
        mLoginConnectedCarInfoEntity.setRemoteFileInfos(mRemoteFileInfos);
        //远程视频资源
        mLoginConnectedCarInfoEntity
                .setPlayBackItem(2);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ConnectedCarInfoEntity", mLoginConnectedCarInfoEntity);
        bundle.putLong("VIDEO_SIZE", mSelectedEvidence.getSize());
        startActivity(RealPlaybackActivity.class, bundle, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchEvidence(MsgEvent.SearchEvidence evidence) {
        mConnectedCarInfoEntity = evidence.getCarInfoEntity();
        LogUtils.INSTANCE.d(TAG, mConnectedCarInfoEntity.toString());
        loadData(0, null);
    }
}
