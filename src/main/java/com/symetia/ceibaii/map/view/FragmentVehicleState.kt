/*
 * Shows a searchable, sortable list of vehicle nodes with each one's speed, last GPS time and a
 * reverse-geocoded address, and refreshes it every 15 seconds. The initial bind, typing in the
 * search box, the sort buttons and the polling timer all go through lastDataFromSort. That method
 * filters the shared node map by the search text, orders it by plate or by GPS time, and rebinds
 * the adapter. Rows ask Baidu, Google or OpenStreetMap for addresses through getAddressFromMap and
 * cache the replies per node id. Lookups are held back while the user drags the list and are run
 * for the visible rows once scrolling stops, and the poll is paused and resumed around the same
 * events.
 */
package com.symetia.ceibaii.map.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import butterknife.OnClick
import com.symetia.baselibary.AlarmState
import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.CommonAdapter
import com.symetia.ceibaii.adapter.ViewHolder
import com.symetia.ceibaii.base.BaseFragment
import com.symetia.ceibaii.entity.BdMapResult
import com.symetia.ceibaii.entity.GoogleMapResult
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.entity.OpenStreetResult
import com.symetia.ceibaii.listener.BackHandleKeyDown
import com.symetia.ceibaii.network.HttpApi
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.tab.utils.TimeComparator
import com.symetia.ceibaii.tab.view.MainActivity
import com.symetia.ceibaii.utils.InputMethodManagerUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.UnitUtils
import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.ceibaii.version.VersionManager
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.StringUtil
import com.symetia.treeview.entity.Node
import com.symetia.treeview.helper.NameComparator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 车辆状态
 */
class FragmentVehicleState : BaseFragment() {
    /**
     * Handle of the 15-second polling subscription; stopLooperRefresh disposes it and
     * startLooperRefresh replaces it.
     */
    private var mLooperDisposable: Disposable? = null
    /**
     * Holds only the most recent address request: each provider method assigns it, and the caller
     * adds it to mAddressDisposables right after the call returns.
     */
    private var mAddressDisposable: Disposable? = null
    /**
     * Collects every in-flight address request so that setVehicleStateAdapter can cancel them all
     * in one clear() before rows are rebound.
     */
    private val mAddressDisposables = CompositeDisposable()
    private var vehicleCommonAdapter: VehicleCommonAdapter? = null
    /**
     * Starts as TIME_DOWN, so the first list is ordered by GPS time, and the time arrow's first
     * click switches it to TIME_UP.
     */
    private var sortType: SortType = SortType.TIME_DOWN
    /**
     * Address cache keyed by node id. A node is looked up again only when its isRefreshGps flag is
     * set or its entry is missing or empty, so an empty string stored here forces a new request
     * next time.
     */
    private val locationMapFromDeviceId = HashMap<String,String>()

    companion object {
        private val TAG = FragmentVehicleState::class.java.simpleName
        // Polling period in seconds, used with TimeUnit.SECONDS; the first tick comes one full
        // period after start, not at once.
        private const val LOOPER_REFRESH_TIME = 15L
        // Builds the fragment with an empty argument bundle; no arguments are read back in the
        // shown code.
        fun getInstance(): FragmentVehicleState {
            val args = Bundle()
            val fragment = FragmentVehicleState()
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindLayout(): Int {
        return  R.layout.fragment_vehicle_state
    }

    /**
     * Needs the host to be MainActivity because of the cast. The registered back handler does the
     * same as backPrevious: it stops polling and posts AddOptionsFragment with null.
     */
    override fun doBusiness() {
        (context as MainActivity).setBackHandleKeyDown(object : BackHandleKeyDown {
            override fun onKeyDownByFragment() {
                stopLooperRefresh()
                eventBusPost(MsgEvent.AddOptionsFragment(null))
            }
        })
        startLooperRefresh()
    }

    /**
     * Binds the first list from the current node map before any listener is attached, so the
     * screen is filled even if the user never types.
     */
    override fun initViews() {
        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
        mBaseView?.findViewById<EditText>(R.id.et_carstate_search)?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Every edit, including clearing the box, re-runs the filter and sort, so the list follows
        // the text live.
        mBaseView?.findViewById<EditText>(R.id.et_carstate_search)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                editTextChange2Search()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                LogUtils.d(TAG,"beforeTextChanged()")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                LogUtils.d(TAG,"onTextChanged()")
            }
        })
        mBaseView?.findViewById<EditText>(R.id.et_carstate_search)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Only the Enter key-down event is handled, and any other editor action returns
                // false so the system does its default handling. For example, Enter pressed on an
                // empty box also returns false and the list is left as the text watcher last built
                // it.
                return if (p2?.keyCode == KeyEvent.KEYCODE_ENTER && p2.action == KeyEvent.ACTION_DOWN) {
                    LogUtils.d(TAG,"onEditorAction(${p2.keyCode})")
                    var searchString: String? = mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString()
                    if (StringUtil.isEmpty(searchString)) {
                        return false
                    }
                    editTextChange2Search()
                    return true
                } else {
                   return false
                }
            }
        })
    }

    /**
     * Refilters from the full node map rather than the list on screen, because lastDataFromSort
     * reads the search text itself; this is why narrowing and widening the search both work.
     */
    private fun editTextChange2Search() {
        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
    }

    private fun setVehicleStateAdapter(list: List<Node>) {
        // This cancels all pending address requests before the rows are rebound, so an old reply
        // cannot write into a recycled row.
        mAddressDisposables.clear()
        // The first call builds the adapter and wires the ListView once. Later calls only swap the
        // data and notify, so the header and scroll listener are never added twice.
        if (vehicleCommonAdapter == null) {
            vehicleCommonAdapter = context?.let { VehicleCommonAdapter(it, list, R.layout.item_vehicle_state) }

            mBaseView?.findViewById<ListView>(R.id.lv_vehicle_state)?.adapter = vehicleCommonAdapter
            // An empty ViewStub is added as a header, which shifts every data row down by one in
            // ListView positions.
            mBaseView?.findViewById<ListView>(R.id.lv_vehicle_state)?.addHeaderView(ViewStub(context))
            mBaseView?.findViewById<ListView>(R.id.lv_vehicle_state)?.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(p0: AbsListView?, p1: Int, p2: Int, p3: Int) {
                    LogUtils.d(TAG, "onScroll")
                }

                // Scroll states drive both polling and address lookups: a drag pauses the timer
                // and stops convert from starting requests, and going idle fills in addresses for
                // the rows now on screen and restarts the timer.
                override fun onScrollStateChanged(lv: AbsListView?, scrollState: Int) {
                    when (scrollState) {
                        AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                            /**
                             * 滑动停止置为FALSE
                             */
                            scrollIsTouchScroll = false
                            LogUtils.d("onScrollStateChanged", "滑动停止")
                            refreshVisibleItem(lv)
                            startLooperRefresh()
                        }

                        AbsListView.OnScrollListener.SCROLL_STATE_FLING -> {
                            LogUtils.d("onScrollStateChanged", "滑动惯性")
                        }
                        AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                            /**
                             * 滑动中置为true
                             */
                            scrollIsTouchScroll = true
                            LogUtils.d("onScrollStateChanged", "正在滑动...")
                            stopLooperRefresh()
                        }
                    }
                }

            })

        } else {
            // The adapter already exists here, so the non-null assertion only depends on the first
            // call having had a context.
            vehicleCommonAdapter!!.setDatas(list)
            vehicleCommonAdapter?.notifyDataSetChanged()
        }

        // The click listener is set again on every rebind so its lambda captures the latest list
        // and not the one from the first bind.
        mBaseView?.findViewById<ListView>(R.id.lv_vehicle_state)?.setOnItemClickListener { parent, view, position, id ->
            InputMethodManagerUtils.closeInputMethod(context, mBaseView?.findViewById<EditText>(R.id.et_carstate_search))
            stopLooperRefresh()
            // position 0 is the header view
            eventBusPost(MsgEvent.AddOptionsFragment(list[position - 1]))
        }

    }

    /**
     * Shared between the scroll listener and the adapter's convert: while true, convert leaves
     * addresses blank so that a fast drag does not start one request per recycled row.
     */
    private var scrollIsTouchScroll = false
    /**
     * Walks only the child views currently attached to the ListView. Children without a node tag
     * are skipped; these are the header and rows whose node had no GPS info, because convert sets
     * the tag only when info exists.
     */
    private fun refreshVisibleItem(lv: AbsListView?) {
        val count: Int = lv?.childCount ?: 0
        for (position in 0 until count) {
            val itemView = lv?.getChildAt(position)
            val locationTextView = itemView?.findViewById<TextView>(com.googlemap.ceibaii.R.id.tv_state_location)
            val nodeTag = locationTextView?.tag
            if (locationTextView == null || nodeTag == null) {
                LogUtils.d(TAG, "position == $position")
                continue
            }
            val node = locationTextView.tag as Node

            val info = VehicleTreeUtils.getInstance().NODE_GPS_MAP[node.id]
            info?.let {
                // A position of exactly 0.0, 0.0 is treated as no fix, and no address is shown or
                // requested for it.
                if (0.0 == it.latitude && 0.0 == it.longitude) {
                    return@let
                }
                // Reuses the cached address unless the node is flagged for a GPS refresh.
                // Otherwise it clears the flag before requesting, so later binds of the same node
                // read the cache instead of asking again.
                if (!node.isRefreshGps && !locationMapFromDeviceId[node.id].isNullOrEmpty()) {
                    locationTextView.text = locationMapFromDeviceId[node.id]
                    locationTextView.visibility = View.VISIBLE
                } else {
                    LogUtils.d(TAG, "scrollIsTouchScroll == ${scrollIsTouchScroll} , start showLocation")
                    node.isRefreshGps = false
                    val latlngArr: MutableList<String> = mutableListOf(it.latitude.toString(),it.longitude.toString())
                    getAddressFromMap(latlngArr, locationTextView, node.id)
                    mAddressDisposable?.let { d -> mAddressDisposables.add(d) }
                }
            }

        }
    }

    /**
     * Chooses the geocoder: Baidu when the login's version shows the Baidu map and a Baidu key is
     * set, otherwise Google when a Google key is set. For example, the Baidu build with an empty
     * Baidu key skips Google and falls through to OpenStreetMap, the only path that needs no key.
     */
    private fun getAddressFromMap(latlngArr: MutableList<String>, locationTextView: TextView, id: String) {
        // The view is made visible before the reply arrives, so the row shows its old or empty
        // text until the request completes.
        locationTextView.visibility = View.VISIBLE
        if (VersionManager.login.showBaiduMap()) {
            val bdApiKey = ServerUtils.getInstance().baiduMapKey
            if (StringUtil.isNotEmpty(bdApiKey)) {
                getAddressFromBdMap(latlngArr, bdApiKey, locationTextView, id)
                return
            }
        } else {
            val googleApiKey = ServerUtils.getInstance().googleMapKey
            if (StringUtil.isNotEmpty(googleApiKey)) {
                getAddressFromGoogleMap(latlngArr, googleApiKey, locationTextView, id)
                return
            }
        }
        getAddressFromOpenstreetMap(latlngArr, locationTextView, id)

    }

    /**
     * The request runs on the IO scheduler and the reply is handled on the main thread, since it
     * writes to a TextView. Every provider method stores its subscription in mAddressDisposable
     * for the caller to collect.
     */
    private fun getAddressFromOpenstreetMap(latlngArr: MutableList<String>, locationTextView: TextView, id: String) {
        val service = HttpApi.getInstance().createOpenStreet()
        mAddressDisposable = service
                .getAddressFromOpenStreet(lat = latlngArr[0].toDouble(), lon = latlngArr[1].toDouble())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<OpenStreetResult> {
                    override fun accept(result: OpenStreetResult?) {
                        // An empty display_name shows the service's error text instead. The cache
                        // still receives display_name, so an empty reply leaves an empty entry
                        // that triggers a new lookup on the next bind.
                        locationTextView.text = if (StringUtil.isEmpty(result!!.display_name)) {
                            result.error
                        } else {
                            result.display_name
                        }
                        locationMapFromDeviceId.put(id,result.display_name)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        // Any network or parse failure shows a generic connection-failure string
                        // and leaves the cache unchanged.
                        locationTextView.text = locationTextView.context.getString(R.string.playback_connect_fail)
                    }
                })
    }

    private fun getAddressFromGoogleMap(latlngArr: MutableList<String>, googleApiKey: String, locationTextView: TextView, id: String) {
        val service = HttpApi.getInstance().createGoogle()
        val latlng = String.format("%s,%s", latlngArr[0], latlngArr[1])
        mAddressDisposable = service
                .getAddressFromGoogle(latlng, googleApiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<GoogleMapResult> {
                    override fun accept(result: GoogleMapResult?) {
                        // An empty results array shows the service's error_message and caches
                        // nothing. Otherwise only the first result's formatted address is shown
                        // and cached.
                        if (result!!.results.isEmpty()) {
                            locationTextView.text = result.error_message
                        } else {
                            locationTextView.text = result.results[0].formatted_address
                            locationMapFromDeviceId.put(id,result.results[0].formatted_address)
                        }

                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        locationTextView.text = locationTextView.context.getString(R.string.playback_connect_fail)
                    }
                })
    }

    private fun getAddressFromBdMap(latlngArr: MutableList<String>, bdApiKey: String, locationTextView: TextView, id: String) {
        val service = HttpApi.getInstance().createBd()
        val latlng = String.format("%s,%s", latlngArr[0], latlngArr[1])
        mAddressDisposable = service
                .getAddressFromBd(latlng, ak = bdApiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BdMapResult> {
                    override fun accept(result: BdMapResult?) {
                        // The reply is read with safe calls throughout. A missing or empty address
                        // shows the reply's message, and the cache gets the address or an empty
                        // string, so failed lookups are retried on the next bind.
                        locationTextView.text = if (StringUtil.isEmpty(result?.result?.formatted_address)) {
                            result?.message
                        } else {
                            result?.result?.formatted_address
                        }
                        locationMapFromDeviceId.put(id,result?.result?.formatted_address ?: "")
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        locationTextView.text = locationTextView.context.getString(R.string.playback_connect_fail)
                    }
                })
    }


    /**
     * Leaving the screen stops polling first so that the timer cannot rebind the list after the
     * fragment is replaced.
     */
    @OnClick(R.id.iv_previous)
    fun backPrevious(view: View) {
        stopLooperRefresh()
        eventBusPost(MsgEvent.AddOptionsFragment(null))
    }

    @OnClick(R.id.ib_carstate_search)
    fun searchFromKey(view: View) {
        // The button does nothing on an empty box, and the text watcher has already applied any
        // non-empty text, so this re-runs the same filter.
        val searchString: String = mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString()
        if (StringUtil.isEmpty(searchString)) {
            return
        }
        editTextChange2Search()
    }

    @OnClick(R.id.tv_carstate_plate, R.id.iv_carstate_plate, R.id.rtv_sort_plate)
    fun sortByPlate(view: View) {
        // Pressing the plate control again flips the direction, while switching over from either
        // time order always starts at PLATE_DOWN. The arrow icons below are updated to match
        // before the list is rebuilt.
        sortType = when (sortType) {
            SortType.PLATE_UP -> SortType.PLATE_DOWN
            SortType.PLATE_DOWN -> SortType.PLATE_UP
            SortType.TIME_UP -> SortType.PLATE_DOWN

            SortType.TIME_DOWN -> SortType.PLATE_DOWN
        }
        mBaseView?.findViewById<ImageView>(R.id.iv_sort_time)?.setImageResource(R.drawable.ic_arrow_default)
        mBaseView?.findViewById<ImageView>(R.id.iv_sort_plate)?.setImageResource(if (sortType == SortType.PLATE_UP) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
    }

    /**
     * The search text is read again on every call, so timer refreshes and sort changes keep the
     * current filter. Plate order sorts the whole filtered list. Time order puts nodes that have a
     * GPS time first, sorted, and nodes with no info or time 0 after them in their original order.
     */
    private fun lastDataFromSort(originalList: List<Node>) {
        var sortList = if (StringUtil.isNotEmpty(mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString())) {
            searchDataByKey(mBaseView.findViewById<EditText>(R.id.et_carstate_search).text.toString(), originalList)
        } else {
            originalList
        }
        if (sortType == SortType.PLATE_UP || sortType == SortType.PLATE_DOWN) {
            // The comparator's flag is true only for PLATE_UP. Sorting in place works because
            // callers pass a fresh list built by toList() or searchDataByKey.
            Collections.sort(sortList, NameComparator(sortType == SortType.PLATE_UP))
            //更新列表
            setVehicleStateAdapter(sortList)
        } else {
            val lastList = ArrayList<Node>()
            val existTimeList = ArrayList<Node>()
            val noTimeList = ArrayList<Node>()
            for (node in sortList) {
                val info = VehicleTreeUtils.getInstance().NODE_GPS_MAP[node.id]
                if (null == info || 0L == info.time) {
                    noTimeList.add(node)
                } else {
                    existTimeList.add(node)
                }
            }
            Collections.sort(existTimeList, TimeComparator(sortType == SortType.TIME_UP))
            lastList.addAll(existTimeList)
            lastList.addAll(noTimeList)
            //更新列表
            setVehicleStateAdapter(lastList)
        }
    }

    /**
     * Case-insensitive substring match on the node name, keeping the input order. For example, the
     * key "ab" keeps the names "AB-12" and "xab" and drops "A-B". It builds a new list and never
     * changes originalList.
     */
    private fun searchDataByKey(keyStr: String, originalList: List<Node>): List<Node> {
        var searchList: ArrayList<Node> = ArrayList()
        for (node in originalList) {
            if (!node.name.lowercase().contains(keyStr.lowercase())) {
                continue
            }
            searchList.add(node)
        }
        return searchList
    }


    @OnClick(R.id.tv_carstate_time, R.id.iv_carstate_time, R.id.rtv_sort_time)
    fun sortByTime(view: View) {
        // Pressing the time control again flips between TIME_DOWN and TIME_UP, and switching from
        // either plate order always starts at TIME_DOWN.
        sortType = when (sortType) {
            SortType.PLATE_UP -> SortType.TIME_DOWN
            SortType.PLATE_DOWN -> SortType.TIME_DOWN
            SortType.TIME_UP -> SortType.TIME_DOWN

            SortType.TIME_DOWN -> SortType.TIME_UP
        }

        mBaseView?.findViewById<ImageView>(R.id.iv_sort_plate)?.setImageResource(R.drawable.ic_arrow_default)
        mBaseView?.findViewById<ImageView>(R.id.iv_sort_time)?.setImageResource(if (sortType == SortType.TIME_UP) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)

        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
    }

    /**
     * 启动循环刷新
     */
    private fun startLooperRefresh() {
        // Disposes any running timer first, so repeated starts from doBusiness and scroll-idle
        // events never leave two intervals running.
        stopLooperRefresh()
        LogUtils.d(TAG, "looperRefresh start")
        // Ticks on the main thread, so lastDataFromSort can touch views directly. Each tick
        // rebinds the whole list, which also cancels pending address requests through
        // setVehicleStateAdapter.
        val subscribe = Observable.interval(LOOPER_REFRESH_TIME, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(i: Long?) {
                        lastDataFromSort(VehicleTreeUtils.getInstance().NODE_STATE_MAP.values.toList())
                        LogUtils.d(TAG, "startLooperRefresh time == ${System.currentTimeMillis()}")
                    }
                })
        mLooperDisposable = subscribe

    }

    /**
     * 停止循环刷新
     */
    private fun stopLooperRefresh() {
        // The handle is disposed but not cleared, so a later call sees isDisposed and does
        // nothing; this makes the method safe to call several times.
        if (null != mLooperDisposable && !mLooperDisposable!!.isDisposed) {
            LogUtils.d(TAG, "looperRefresh stop")
            mLooperDisposable?.dispose()
        }
    }

    /**
     * Polling stops whenever the fragment is no longer visible. It is restarted only by doBusiness
     * or by a scroll going idle.
     */
    override fun onStop() {
        super.onStop()
        stopLooperRefresh()
    }

    /**
     * Binds one row per node. It reads live GPS data from the shared map and the fragment's
     * address cache, and uses the fragment's provider methods and scroll flag.
     */
    private inner class VehicleCommonAdapter(context: Context, datas: List<Node>, itemLayoutId: Int) :
            CommonAdapter<Node>(context, datas, itemLayoutId) {


        /**
         * Every bind first resets the time and location views and the location tag, because rows
         * are recycled and would otherwise show a previous node's values.
         */
        override fun convert(helper: ViewHolder?, item: Node, position: Int) {
            if (helper?.convertView == null) {
                return
            }
            helper?.convertView?.findViewById<ImageView>(R.id.iv_car_state)?.setImageResource(getIcon(item))
            val nameStrBuilder = StringBuilder(item.name)
            val info = VehicleTreeUtils.getInstance().NODE_GPS_MAP[item.id]
            helper?.convertView?.findViewById<TextView>(R.id.tv_state_name)?.text = nameStrBuilder.toString()
            helper?.convertView?.findViewById<TextView>(R.id.tv_state_time)?.visibility = View.GONE
            helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.visibility = View.GONE
            helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.tag = null
            info?.let {
                //name  --  speed
                nameStrBuilder.append(" -- ").append(UnitUtils.getLastSpeedStr(helper?.convertView?.context, it.speed / 100))
                helper?.convertView?.findViewById<TextView>(R.id.tv_state_name)?.text = nameStrBuilder.toString()
                helper?.convertView?.findViewById<TextView>(R.id.tv_state_time)?.text = ""
                helper?.convertView?.findViewById<TextView>(R.id.tv_state_time)?.visibility = View.GONE
                helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.text = ""
                helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.visibility = View.GONE
                // The node tag marks this row as one with GPS info, which is what
                // refreshVisibleItem checks when it fills in addresses after a scroll.
                helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.tag = item
                if (0L != it.time) {
                    helper?.convertView?.findViewById<TextView>(R.id.tv_state_time)?.visibility = View.VISIBLE
                    // The stored time is multiplied by 1000 before formatting, so a value of 90 is
                    // passed as 90000. The time view is shown only when the value is non-zero.
                    helper?.convertView?.findViewById<TextView>(R.id.tv_state_time)?.text = DateUtils.getInstance().second2Date(it.time * 1000, 0L)
                }
                if (0.0 == it.latitude && 0.0 == it.longitude) {
                    return
                }

                // Returns before any lookup during a drag. The row keeps its location hidden until
                // refreshVisibleItem runs on scroll idle.
                if (scrollIsTouchScroll) {
                    /**
                     * 滑动中不做处理
                     */
                    return
                }
                if (!item.isRefreshGps && !locationMapFromDeviceId[item.id].isNullOrEmpty()) {
                    //当前刷新周期内已经获取过地址 直接使用
                    helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.text = locationMapFromDeviceId[item.id]
                    helper?.convertView?.findViewById<TextView>(R.id.tv_state_location)?.visibility = View.VISIBLE
                } else {
                    LogUtils.d(TAG, "scrollIsTouchScroll == ${scrollIsTouchScroll} , start showLocation")
                    item.isRefreshGps = false
                    val latlngArr = mutableListOf<String>(it.latitude.toString(),it.longitude.toString())
                    // The non-null assertion relies on the row layout containing
                    // tv_state_location. The new request is added to the composite right after, so
                    // the next rebind can cancel it.
                    getAddressFromMap(latlngArr, helper?.convertView?.findViewById(R.id.tv_state_location)!!, item.id)
                    mAddressDisposable?.let { d -> mAddressDisposables.add(d) }
                }


            }

        }

        /**
         * An olState of exactly 1 counts as online and picks the warning or normal icon from the
         * alarm state. Any other olState value shows the offline icon, whatever the alarm state
         * is.
         */
        private fun getIcon(node: Node): Int {
            return if (node.olState == 1) {
                if (node.alarmState == AlarmState.ALARM) {
                    R.drawable.car_warning_icon
                } else {
                    R.drawable.car_icon
                }
            } else {
                R.drawable.car_offline_icon
            }
        }
    }

    /**
     * 排序方式
     */
    private enum class SortType {
        PLATE_UP,  //车牌升序
        PLATE_DOWN, //车牌降序
        TIME_UP, //时间升序
        TIME_DOWN  //时间降序
    }


}
