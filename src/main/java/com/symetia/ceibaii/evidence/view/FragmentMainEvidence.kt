/*
 * Lists evidence records in a pull-to-refresh list, lets the user search them by keyword or by
 * alarm type and time range, and opens an evidence's pictures or plays its video. Searches go out
 * through EvidenceViewModel, and their JSON replies come back on three LiveData observers: one
 * fills the list, one shows the picture popup, and one turns a video list into remote file infos
 * and channel bits. Playback then logs in through LoginViewModel, whose result reaches afterLogin;
 * that method reads the fields dealEvidenceVideoList filled and starts RealPlaybackActivity.
 * mStartIndex decides whether a reply replaces the list or is appended to it, and isGeneralSearch
 * picks which search form feeds the query. init must run before any search, because it creates the
 * view models, the search views and the EventBus registration that scopes searches to one vehicle.
 */
package com.symetia.ceibaii.evidence.view

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.symetia.ceibaii.R
import com.symetia.ceibaii.back.view.RealPlaybackActivity
import com.symetia.ceibaii.base.BaseFragment
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.entity.HttpMsg
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.entity.VideoFileInfo
import com.symetia.ceibaii.evidence.adapter.EvidenceNewAdapter
import com.symetia.ceibaii.evidence.entity.EvidenceNewEntity
import com.symetia.ceibaii.evidence.entity.EvidencePic
import com.symetia.ceibaii.evidence.entity.EvidenceVideo
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel
import com.symetia.ceibaii.login.viewmodel.LoginViewModel
import com.symetia.ceibaii.map.utils.MapTabUtils
import com.symetia.ceibaii.network.BalanceServer
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.InputMethodManagerUtils
import com.symetia.ceibaii.utils.JsonUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.netdevice.devtype.STLinkType
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.StringUtil
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the listener for both search views, the list's pull-down and pull-up gestures, and the
 * play and picture actions on each list row.
 */
class FragmentMainEvidence : BaseFragment(), AdvancedSearchView.OnAdvancedListener
    , GeneralSearchView.OnGeneralListener
    , PullToRefreshBase.OnRefreshListener2<ListView>, EvidenceNewAdapter.OnEvidenceNewListener{

    private lateinit var mEvidenceViewModel: EvidenceViewModel

    private var mAdvancedSearchView: AdvancedSearchView? = null
    private var mGeneralSearchView: GeneralSearchView? = null
    // Zero marks a fresh search whose reply replaces the list; any other value marks a page
    // request whose reply is appended by addNewEvidenceList.
    private var mStartIndex: Int = 0
    private var mKeyType: Int = 1
    private var mKeyWord: String = ""

    // The adapter is built on this same list object, so every change made here is what the list
    // view shows after notifyDataSetChanged.
    private val mEvidenceEntityList: MutableList<EvidenceNewEntity> = CopyOnWriteArrayList()
    private var mEvidenceNewAdapter: EvidenceNewAdapter? = null
    private var mBalanceServer: BalanceServer? = null
    // Set by the advancedSearch and generalSearch buttons; searchEvidenceList reads it to choose
    // between loadGeneralData and loadAdvancedData.
    private var isGeneralSearch = true
    // A value starting with "[" (the default "[]") means no alarm filter, and loadAdvancedData
    // then sends an empty alarm list; otherwise it holds comma-separated alarm numbers.
    private var mAdvancedAlarmStr: String = "[]"
    // This field, mRemoteFileInfos, mCurrentEvidenceVideoChannelBits and evidenceFileIds are
    // filled by dealEvidenceVideoList before login and read back in afterLogin, so they must
    // describe the same selected evidence.
    private var mEvidenceVideoStartTime: String = ""
    private var mRemoteFileInfos: Array<VideoFileInfo?>? = null
    // Rebuilt from the selected evidence's terid for each playback, and carries the playback setup
    // into RealPlaybackActivity; it is separate from mConnectedCarInfoEntity, which only limits
    // which terminals are searched.
    private var mLoginConnectedCarInfoEntity: ConnectedCarInfoEntity? = null
    private var mCurrentEvidenceVideoChannelBits: Long = 0
    private var mLoginViewModel: LoginViewModel? = null
    private var mSelectedEvidence: EvidenceNewEntity? = null
    private var mConnectedCarInfoEntity : ConnectedCarInfoEntity? = null
    private val evidenceFileIds: MutableList<String> = CopyOnWriteArrayList()

    override fun initViews() {

        mBaseView?.findViewById<RadioGroup>(R.id.search_top_tab_rg)?.check(R.id.rb_search_general)

        // Returning true consumes every touch on the search overlays, so taps on them do not reach
        // the list underneath.
        mBaseView?.findViewById<View>(R.id.lay_general_search)
            ?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
        mBaseView?.findViewById<View>(R.id.lay_advanced_search)
            ?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
        mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)?.setOnRefreshListener(this)

        // The current-date string is split on "_" into a start and an end part, which become the
        // default time range shown on the two buttons.
        val startAndEndTime = DateUtils.getInstance().getCurrentDateStr().split("_")
        mBaseView?.findViewById<Button>(R.id.tv_evidence_main_starttime)?.setText(startAndEndTime[0])
        mBaseView?.findViewById<Button>(R.id.tv_evidence_main_endtime)?.setText(startAndEndTime[1])
        setPTRText(mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView))
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_playback_evidence_main
    }

    override fun doBusiness() {
        init()
    }

    private fun initLoginViewModel(){
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // A null login result is mapped to -1 so that it takes the failure branch in afterLogin.
        mLoginViewModel?.mLoginServerLiveData?.observe(this, Observer {result->
            afterLogin(result ?: -1)
        })
    }

    // Runs only after loginServer reports back; a result of 0 means success, and any other value
    // shows the connection-failure toast.
    private fun afterLogin(result: Int){

        LogUtils.d(TAG, "result is $result")
        hideMainDialog()
        if (0 == result) {

            if (mSelectedEvidence != null) {

                // Playback starts at the first video's start time; when there is none (the
                // GPS-only path clears it), the current time is used instead.
                val soStartTime  = DateUtils.getInstance().seconds2DateByHms(
                    if(StringUtil.isEmpty(mEvidenceVideoStartTime))
                        System.currentTimeMillis() else  DateUtils.getInstance().date2Millisecond(
                        mEvidenceVideoStartTime), 0L)

                mLoginConnectedCarInfoEntity?.run {
                    setStartTime(soStartTime)
                    // Keeps all but the last six characters of the start string and appends
                    // "235959", so playback runs to that value on the same day, assuming the
                    // string ends in hours, minutes and seconds.
                    setEndTime(soStartTime.substring(0, soStartTime.length -6) + "235959")
                    setRemoteFileInfos(mRemoteFileInfos)
                    setExistGps(true)
                    // Video is flagged only when remote file infos were built; the GPS-only path
                    // sets them to null, so it opens with GPS data alone.
                    setExistVideo(mRemoteFileInfos != null && mRemoteFileInfos?.isNotEmpty() ?: false)
                    visibleChannels = mCurrentEvidenceVideoChannelBits
                    setEvidenceId(mSelectedEvidence?.evidenceId)
                    setEvidenceTime(if(StringUtil.isEmpty(mSelectedEvidence?.starttime))
                        mSelectedEvidence?.alarmTime
                    else  mSelectedEvidence?.starttime)
                    selectedChannelBits = mCurrentEvidenceVideoChannelBits
                    id = mSelectedEvidence?.terid
                    // Uses the terminal id as the display name when the evidence has an empty car
                    // licence.
                    if (mSelectedEvidence?.carlicense!!.isEmpty()) {
                        name = (mSelectedEvidence?.terid)
                    } else {
                        name = (mSelectedEvidence?.carlicense)
                    }
                    setFileIdList(evidenceFileIds)
                    setPlayBackItem(2)
                    val carInfoBundle = Bundle()
                    carInfoBundle.putSerializable(baseActivity.CONNECTED_CARINFO, this)
                    // The evidence size is multiplied by 1024 * 1024 before it is passed on as a
                    // Long, so the activity receives the size in bytes when evidenceSize is in
                    // megabytes.
                    carInfoBundle.putLong(baseActivity.VIDEO_SIZE, (1024 * 1024 *
                            (mSelectedEvidence?.evidenceSize)!!).toLong())
                    startActivity(RealPlaybackActivity::class.java, carInfoBundle, false)
                }
            }
        } else {
            showToast(getString(R.string.preview_connect_device_fail))
        }
    }

    // Handles the reply to searchEvidenceVideoList; every exit path hides the progress dialog,
    // except the ones that go on to loginServerTask, where afterLogin hides it later.
    private fun dealEvidenceVideoList(httpMsg: HttpMsg) {
        val msg = httpMsg.msg
        if (HttpMsg.FAILURE == httpMsg.what || StringUtil.isEmpty(msg)) {
            hideMainDialog()
            showToast(getString(R.string.login_tip_connect_fail))
            return
        }
        val `object` = JSONObject(msg)
        // org.json returns the text "null" from getString for a JSON null, so this catches both a
        // missing field and an explicit null data value.
        if (!`object`.has("data") || "null" == `object`.getString("data")) {
            hideMainDialog()
            showToast(getString(R.string.evidenceinfo_no_evidence))
            return
        }
        val errorCode: Int = `object`.getInt("errorcode")
        if (errorCode == 200) {
            val data: JSONArray = `object`.getJSONArray("data")
            if ("[]" != data.toString() && !StringUtil.isEmpty(data.toString())) {

                val list = JsonUtils.json2List(data, EvidenceVideo::class.java)
                // The car info is rebuilt before any branch because loginServerTask and
                // createdRemoteFileInfoArr both read it; it stays null if the evidence has no
                // terid.
                mLoginConnectedCarInfoEntity = mSelectedEvidence?.terid?.let {
                    MapTabUtils.get().rebuildCarInfoEntityOfId(it)
                }
                if (list.isEmpty()) {
                    // 如果证据视频列表为空，则检查证据是否包含GPS数据。
                    // 如果有，则登录服务器。
                    // 如果没有，则显示一条消息，告诉用户没有证据。
                    if (mSelectedEvidence?.isExistGpsData() == true) {
                        // Clears the previous evidence's video state so afterLogin does not reuse
                        // its files, start time or channels for this GPS-only playback.
                        mRemoteFileInfos = null
                        evidenceFileIds.clear()
                        mEvidenceVideoStartTime = ""
                        mCurrentEvidenceVideoChannelBits = 0
                        loginServerTask();
                    } else {
                        hideMainDialog()
                        showToast(getString(R.string.evidenceinfo_no_evidence));
                    }
                    return;
                }

                // On servers other than CB3, video playback goes ahead only for a device whose
                // link type is N9M.
                if(!ServerVersionUtil.isCb3Server() && (mLoginConnectedCarInfoEntity == null
                    || mLoginConnectedCarInfoEntity?.linkType != STLinkType.LINK_N9M.value)) {
                    showToast(getString(R.string.dev_tip_notsupport));
                    hideMainDialog();
                    return;
                }

                mRemoteFileInfos = createdRemoteFileInfoArr(list);
                loginServerTask();
            }
            else {
                hideMainDialog()
                showToast(getString(R.string.evidenceinfo_no_evidence));
            }
        } else {
            hideMainDialog()
            showToast(getString(R.string.evidenceinfo_no_evidence))
        }
    }

    private fun loginServerTask(){
        // A CB3 server logs in with the vehicle id; other servers log in with the text "EVID:"
        // followed by the evidence id.
        val deviceId =  if(ServerVersionUtil.isCb3Server()){
            mLoginConnectedCarInfoEntity?.id ?: ""
        }else {
            String.format("EVID:%s", mSelectedEvidence?.evidenceId)
        }
        loginServerTask(deviceId)
    }

    // Builds one slot for each entry in the evidence video list; an entry without video infos
    // leaves its slot null, and only the first video info of each entry is used.
    private fun createdRemoteFileInfoArr(evidenceVideoList: List<EvidenceVideo>): Array<VideoFileInfo?> {

        val fileInfo = arrayOfNulls<VideoFileInfo>(evidenceVideoList.size)
        val channelSet: MutableSet<Int> = CopyOnWriteArraySet()
        evidenceFileIds.clear()
        // When the first entry has no video infos, nothing is filled and an array of nulls comes
        // back; otherwise that first video's start time becomes the playback start.
        if (evidenceVideoList.isNotEmpty() && evidenceVideoList[0].videoInfos?.isNotEmpty() == true) {
            mEvidenceVideoStartTime = evidenceVideoList[0].videoInfos?.get(0)?.startTime.toString()
            for (i in evidenceVideoList.indices) {
                val debugInfo = VideoFileInfo()
                val evidenceBean = evidenceVideoList[i]
                // Channels arrive numbered from 1 and are stored from 0, so channel 1 becomes
                // index 0.
                debugInfo.channel = (evidenceBean.channel - 1)
                if(evidenceBean.videoInfos?.isNotEmpty() == true) {
                    evidenceBean.videoInfos?.let {videoInfos->
                        debugInfo.startTime = DateUtils.getInstance().formatDateTimeByHms(videoInfos[0].startTime)
                        debugInfo.endTime = DateUtils.getInstance().formatDateTimeByHms(videoInfos[0].endTime)

                        if(ServerVersionUtil.isCb3Server()){
                            // File ids are collected only for a CB3 server, so on other servers
                            // the list passed to login stays empty.
                            evidenceFileIds.add(videoInfos[0].fileid)
                        }
                    }
                    debugInfo.fileType = 0
                    fileInfo[i] = debugInfo
                    channelSet.add(evidenceBean.channel - 1)
                }
            }
            mCurrentEvidenceVideoChannelBits = getChannelBits(channelSet)
        }
        return fileInfo
    }

    /**
     * 获取选中通道的位
     *
     * @param channelSet 包含选中通道的集合。
     * @return 选中通道的位的总和。
     */
    private fun getChannelBits(channelSet: Set<Int>): Long {
        // Sets one bit for each zero-based channel and sums them: channels {0, 2} give 1 + 4 = 5.
        var totalChannel  = 0L
        val channelCount = mLoginConnectedCarInfoEntity?.channelCount ?: 0

        for (s in channelSet) {
            totalChannel += (1L shl s)
        }

        // Also sets the car's channel count to the highest channel plus one, so {0, 2} gives 3;
        // the set always holds the first entry's channel, because this runs only when that entry
        // has video infos.
        mLoginConnectedCarInfoEntity?.channelCount = (Collections.max(channelSet.toList()) + 1)
        return totalChannel
    }

    // Handles the reply to searchEvidencePicList; a failed call, a non-200 error code or an empty
    // data array each show the same "no pictures" toast.
    private fun afterSearchEvidencePic(httpMsg: HttpMsg) {
        LogUtils.d(TAG, httpMsg.toString())
        if (HttpMsg.FAILURE == httpMsg.what || StringUtil.isEmpty(httpMsg.msg)) {
            hideMainDialog()
            showToast(getString(R.string.evidenceinfo_no_evidence_pic))
            LogUtils.d(TAG, "HttpMsg.FAILURE == httpMsg.what || StringUtil.isEmpty(httpMsg.msg)")
            return
        }
        val msg = httpMsg.msg
        val obj = JSONObject(msg)
        // The dialog is hidden here so that every later return, including the empty-list case,
        // leaves it closed.
        hideMainDialog()
        if (!obj.has("data") || obj.getInt("errorcode") != 200) {
            showToast(getString(R.string.evidenceinfo_no_evidence_pic))
            LogUtils.d(TAG, "!obj.has(\"data\") || obj.getInt(\"errorcode\") != 200")
            return
        }
        val jsonArray = obj.getJSONArray("data")
        val picEntityList = JsonUtils.json2List(jsonArray, EvidencePic::class.java)
        val second = picEntityList.size
        if (second == 0) {
            showToast(getString(R.string.evidenceinfo_no_evidence_pic))
            return
        }
        baseActivity?.run {
            val evidencePicPw = EvidencePicPw(this, picEntityList)
            evidencePicPw.showPicPw()
        }
    }

    /**
     * 通过证据ID加载证据图片数据
     *
     * @param evidenceId 待加载图片的证据ID
     */
    private fun loadEvidencePicData(evidenceId: String?) {
        mEvidenceViewModel.searchEvidencePicList(evidenceId)
    }

    // Each observer skips null values, so only real replies reach the three handlers.
    private fun initEvidenceViewModel() {
        mEvidenceViewModel = ViewModelProviders.of(this).get(EvidenceViewModel::class.java)
        mEvidenceViewModel.mSearchEvidenceLiveData.observe(this, Observer {
            if (it != null) {
                afterLoadEvidenceList(it)
            }
        })
        mEvidenceViewModel.mSearchEvidenceVideoListData.observe(this, Observer {
            if (it != null) {
                dealEvidenceVideoList(it)
            }
        })

        mEvidenceViewModel.mSearchEvidencePicInfoData.observe(this, Observer {
            if (it != null) {
                afterSearchEvidencePic(it)
            }
        })
    }

    /**
     * 证据列表数据搜索完成，处理结果
     * @param httpMsg
     */
    private fun afterLoadEvidenceList(httpMsg: HttpMsg) {
        // On a failed or empty reply the list is cleared for a fresh search; on a page request,
        // addNewEvidenceList ignores the empty list, so the rows already shown stay.
        if (HttpMsg.FAILURE == httpMsg.what || StringUtil.isEmpty(httpMsg.msg)) {
            setEvidenceNewAdapter(ArrayList())
            mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)?.onRefreshComplete()
            return
        }
        val obj = JSONObject(httpMsg.msg)
        if (!obj.has("data") || obj.getInt("errorcode") != 200) {
            mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)?.onRefreshComplete()
            showToast(getString(R.string.login_tip_connect_fail))
            setEvidenceNewAdapter(ArrayList())
            return
        }
        val jsonArray = obj.getJSONArray("data")
        val evidenceNewEntities = JsonUtils.json2List(jsonArray, EvidenceNewEntity::class.java)
        if (evidenceNewEntities.isEmpty()) {
            mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)?.onRefreshComplete()
            setEvidenceNewAdapter(evidenceNewEntities)
            // The "no results" toast appears only for a fresh search; an empty page just ends the
            // pull-up refresh.
            if (0 == mStartIndex) {
                showToast(getString(R.string.evidenceinfo_no_search_results))
            }
            return
        }

        setEvidenceNewAdapter(evidenceNewEntities)
    }

    private fun init() {
        // Pairs with unRegisterEventBus in onDestroy.
        registerEventBus()
        mBalanceServer = SharedPreferencesUtil.getInstance()?.getBalanceServer()
        initGeneralSearchView()
        initAdvancedSearchView()
        initEvidenceViewModel()
        initLoginViewModel()
    }

    /**
     * 初始化常规搜索视图
     */
    private fun initGeneralSearchView() {
        // The search view is created only when both the activity and the overlay layout exist;
        // otherwise the field stays null and later calls on it do nothing.
        mGeneralSearchView = baseActivity?.let { activity ->
            mBaseView?.findViewById<View>(R.id.lay_general_search)?.let {
                GeneralSearchView(activity, it)
            }
        }
        mGeneralSearchView?.setOnGeneralListener(this)
        mGeneralSearchView?.showGeneralSearchView()
    }

    /**
     * 初始化高级搜索视图
     */
    private fun initAdvancedSearchView() {
        mAdvancedSearchView = baseActivity?.let { activity ->
            mBaseView?.findViewById<View>(R.id.lay_advanced_search)?.let {
                AdvancedSearchView(activity, it)
            }
        }

        mAdvancedSearchView?.setOnAdvancedListener(this)
    }

    @OnClick(R.id.advanced_search)
    fun advancedSearch(v: View) {
        // Hides the keyboard and switches later searches, including refreshes, to the advanced
        // filter.
        InputMethodManagerUtils.closeInputMethod(context, v)
        isGeneralSearch = false
        mGeneralSearchView?.disGeneralSearchView()
        mAdvancedSearchView?.showAdvancedSearchView()
    }

    @OnClick(R.id.general_search)
    fun generalSearch(v: View?) {
        isGeneralSearch = true
        mAdvancedSearchView?.disAdvancedSearchView()
        mGeneralSearchView?.showGeneralSearchView()
    }

    @OnClick(R.id.advanced_hide_view)
    fun advancedHideView(v: View?) {
        mAdvancedSearchView?.disAdvancedSearchView()
    }

    @OnClick(R.id.general_hide_view)
    fun generalHideView(v: View?) {
        mGeneralSearchView?.disGeneralSearchView()
    }

    /**
     * 常规搜索回调
     * @param keyType  关键字类型
     * @param key  关键字
     */
    override fun onGeneralSelect(keyType: Int, key: String) {
        LogUtils.d(TAG, "onGeneralSelect key is $key")
        InputMethodManagerUtils.closeInputMethod(baseActivity, mBaseView)

        mKeyWord = key
        mKeyType = keyType
        searchEvidenceList(0, null)
    }

    // Hides the advanced-filter bar and shows the keyword as the filter label, or hides the label
    // when the keyword is empty.
    private fun setGeneralViewStatus(key: String) {
        mBaseView?.run {
            findViewById<RelativeLayout>(R.id.rl_advanced_view)?.visibility = View.GONE
            findViewById<Button>(R.id.tv_evidence_main_fliter_condition)?.visibility = View.GONE
            if (StringUtil.isEmpty(key)) return
            findViewById<Button>(R.id.tv_evidence_main_fliter_condition)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.tv_evidence_main_fliter_condition)?.text = key
        }
    }

    // When a vehicle was chosen through the SearchEvidence event, the search covers that vehicle
    // and its children; otherwise it covers every terminal id from MapTabUtils.
    private fun getTerIdList(): MutableList<String?> {
       val carInfoEntity = mConnectedCarInfoEntity ?: return MapTabUtils.get().getTerIdList()
       return carInfoEntity.selfOrChildrenIdList!!
    }

    // alarmsStr carries two parts joined by "_": the alarm filter sent to the server and the label
    // shown on the filter button; splitting text without "_" leaves only one part, and then
    // alarmArr[1] throws.
    override fun onAdvanceSelect(
        onlyShow: Boolean,
        alarmsStr: String,
        startTime: String,
        endTime: String
    ) {
        LogUtils.d(TAG, "onAdvanceSelect alarmsStr is $alarmsStr")
        val alarmArr = alarmsStr.split("_")
        mEvidenceEntityList.clear()

        mAdvancedAlarmStr = alarmArr[0]
        setAdvancedViewStatus(onlyShow, startTime, endTime, alarmArr[1])
        // With onlyShow set, only the labels and times are updated and no search is sent.
        if (onlyShow) return

        searchEvidenceList(0, null)
    }

    /**
     * 设置高级视图状态
     *
     * @param onlyShow 是否只显示高级视图
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param alarmsStr 警报字符串
     */
    private fun setAdvancedViewStatus(onlyShow: Boolean, startTime: String, endTime: String, alarmsStr: String) {
        mBaseView?.run {
            findViewById<Button>(R.id.tv_evidence_main_fliter_condition)?.text = alarmsStr
            findViewById<Button>(R.id.tv_evidence_main_starttime)?.text = startTime
            findViewById<Button>(R.id.tv_evidence_main_endtime)?.text = endTime
            if (!onlyShow) {
                findViewById<RelativeLayout>(R.id.rl_advanced_view)?.visibility = View.VISIBLE
                findViewById<Button>(R.id.tv_evidence_main_fliter_condition)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
        if (mEvidenceEntityList.isEmpty()) {
            mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)?.onRefreshComplete()
            return
        }

        // Counts how many entries at the end of the list share the last entry's alarm time: if the
        // last three share it and the fourth from the end does not, the count is 3.
        var uniqueListCount = 1
        val evidenceEntity = mEvidenceEntityList[mEvidenceEntityList.size - 1]
        for (i in mEvidenceEntityList.size - 2 downTo 0) {
            if (mEvidenceEntityList[i].alarmTime == evidenceEntity.alarmTime) {
                uniqueListCount++
            } else {
                break
            }
        }
        // The next page is requested with the last alarm time as its end time and that count as
        // its start index; appended rows are removed if they repeat an evidenceId already shown.
        searchEvidenceList(uniqueListCount, evidenceEntity.alarmTime)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
        searchEvidenceList(0, null)
    }

    override fun onEvidencePlayVideo(evidenceNewEntity: EvidenceNewEntity) {

        mSelectedEvidence = evidenceNewEntity
        showMainDialog()
        // Keeps the row so that dealEvidenceVideoList and afterLogin can read its ids, times and
        // size.
        mEvidenceViewModel.searchEvidenceVideoList(mSelectedEvidence?.evidenceId)
    }

    override fun onSearchEvidencePic(evidenceNewEntity: EvidenceNewEntity) {

        showMainDialog()
        loadEvidencePicData(evidenceNewEntity.evidenceId)
    }

    /**
     * 登录服务器
     * @param deviceId  设备id
     */
    private fun loginServerTask(deviceId: String) {

        // Hands the current file id list to the car info before login, so the CB3 file ids go
        // along with the login request.
        mLoginConnectedCarInfoEntity?.run {
            setFileIdList(evidenceFileIds)
        }

        mLoginViewModel?.loginServer(deviceId, mLoginConnectedCarInfoEntity)
    }


    /**
     * 按关键词的方式加载证据列表
     * @param keyType  关键字类型
     * @param key  关键字
     * @param startIndex
     */
    private fun loadGeneralData(keyType: Int, key: String, startIndex: Int, endTime: String?) {

        mEvidenceViewModel.searchEvidenceList(
            getTerIdList(),
            keyType,
            key,
            startIndex, endTime
        )
    }

    /**
     * 按其他筛选方式加载证据列表
     * @param alarmsStr  证据类型
     * @param startTime  开始时间
     * @param endTime 结束时间
     */
    private fun loadAdvancedData(alarmsStr: String, startTime: String, endTime: String?, startIndex: Int) {
        // An empty alarm string sends no request at all, so the list and the refresh indicator
        // stay as they were.
        if (StringUtil.isEmpty(alarmsStr)) return
        val forceAlarmArr = ArrayList<Int>()
        mAdvancedAlarmStr = alarmsStr
        if (!alarmsStr.startsWith("[")) {
            // Each comma-separated piece must be a plain integer, otherwise toInt throws; "3,7"
            // becomes [3, 7].
            for (strAlarm in alarmsStr.split(",")) {
                forceAlarmArr.add(strAlarm.toInt())
            }
        }
        val terIdList = getTerIdList()

        if (terIdList.isEmpty()) {
            // With no terminals to search, a reply with no message is posted to the list LiveData,
            // so the result goes through the same observer as a real search.
            mEvidenceViewModel.mSearchEvidenceLiveData.postValue(HttpMsg(0, null))
            return
        }

        mEvidenceViewModel.searchEvidenceList(terIdList, forceAlarmArr, startTime, endTime, startIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
    }


    /**
     * 按监控对象维度进入中转事件
     * @param searchEvidence
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchEvidence(searchEvidence: MsgEvent.SearchEvidence) {
        // This vehicle scope stays set for every later search, whether by keyword or by the
        // advanced filter, until another event replaces it.
        mConnectedCarInfoEntity = searchEvidence.carInfoEntity

        LogUtils.d(TAG, "searchEvidence = $mConnectedCarInfoEntity")
        // Delivered on the main thread because of ThreadMode.MAIN; it closes both search panels
        // and reloads from index 0.
        mAdvancedSearchView?.disAdvancedSearchView()
        mGeneralSearchView?.disGeneralSearchView()
        mEvidenceEntityList.clear()
        searchEvidenceList(0, null)
    }

    /**
     * 证据列表搜索
     */
    private fun searchEvidenceList(startIndex: Int, endTime: String?) {
        mStartIndex = startIndex
        if (isGeneralSearch) {
            setGeneralViewStatus(mKeyWord)
            loadGeneralData(mKeyType, mKeyWord, startIndex, endTime)
        } else {
            var endTime_ = endTime
            // With no end time given (a fresh search), the end button's text gets ":59" appended
            // and the start button's text gets ":00", so a time shown as 08:30 covers 08:30:00 to
            // 08:30:59.
            if(endTime_ == null){
                var endTimeStr: String? = mBaseView?.findViewById<Button>(R.id.tv_evidence_main_endtime)?.text.toString()
                endTimeStr = String.format("%s:59", endTimeStr)
                endTime_ = endTimeStr
            }
            var startTime = mBaseView?.findViewById<Button>(R.id.tv_evidence_main_starttime)?.text.toString()
            startTime = String.format("%s:00", startTime)
            loadAdvancedData(mAdvancedAlarmStr, startTime, endTime_, startIndex)
        }
    }

    // Creates the adapter the first time, bound to mEvidenceEntityList, and after that only
    // refreshes it; in both cases it ends the pull-to-refresh animation.
    private fun setEvidenceNewAdapter(evidenceEntityList: MutableList<EvidenceNewEntity>) {
        if (0 != mStartIndex) {
            addNewEvidenceList(evidenceEntityList)
        } else {
            mEvidenceEntityList.clear()
            mEvidenceEntityList.addAll(evidenceEntityList)
        }
        if (null == mEvidenceNewAdapter) {
            mEvidenceNewAdapter = baseActivity?.let {
                EvidenceNewAdapter(it, mEvidenceEntityList, R.layout.item_search_evidence)
            }
            mEvidenceNewAdapter?.setOnEvidenceNewListener(this)
            mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)
                ?.setAdapter(mEvidenceNewAdapter)
        } else {
            mEvidenceNewAdapter?.setDatas(mEvidenceEntityList)
            mEvidenceNewAdapter?.notifyDataSetChanged()
        }
        mBaseView?.findViewById<PullToRefreshListView>(R.id.evidence_listView)?.onRefreshComplete()
    }

    private fun addNewEvidenceList(tempEvidenceList: List<EvidenceNewEntity>) {
        // A page is never appended to an empty list, which matches onPullUpToRefresh sending no
        // request when the list is empty.
        if (tempEvidenceList.isEmpty() || mEvidenceEntityList.isEmpty()) return
        for (entity in tempEvidenceList) {
            // Because each added entity is checked against the growing list, a repeated evidenceId
            // inside the same page is also skipped.
            if (isExistInEvidenceList(entity.evidenceId)) continue
            mEvidenceEntityList.add(entity)
        }
    }

    // Compares ids with ==, so two null evidence ids count as the same evidence.
    private fun isExistInEvidenceList(evidenceId: String?): Boolean {
        for (evidence in mEvidenceEntityList) {
            if (evidence.evidenceId == evidenceId) {
                return true
            }
        }
        return false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Closes any open progress dialog when the fragment is hidden, so it does not stay on
        // screen over other tabs.
        if (hidden) {
            hideMainDialog()
        }
    }

    companion object {

        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = FragmentMainEvidence::class.java.simpleName
        /**
         * @return the tag
         */
        fun getTAG(): String {
            return TAG
        }
    }
}
