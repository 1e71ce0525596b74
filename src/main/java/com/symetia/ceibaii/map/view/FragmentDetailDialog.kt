/*
 * Shows details for one connected vehicle in a bottom dialog with one ListView and four tabs:
 * location, last trip, day totals and IO sensor states. Each tab change cancels pending detail and
 * address requests, then fetches from HttpApi on an IO thread. On the main thread the result is
 * turned into DetailCommon title/value rows and passed to setDetailAdapter, which creates the
 * adapter once and afterwards only swaps its data. When a row holds coordinates, a
 * reverse-geocoding request to Baidu, Google or OpenStreetMap runs alongside. Its answer goes
 * through setAddressFromMap straight into the visible row at mCurrentAddressItem, not into the
 * adapter data.
 */
package com.symetia.ceibaii.map.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView

import butterknife.OnCheckedChanged
import butterknife.OnClick

import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.CommonAdapter
import com.symetia.ceibaii.adapter.ViewHolder
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.map.OnAddressListener
import com.symetia.ceibaii.map.entity.DayTrip
import com.symetia.ceibaii.map.entity.DetailCommon
import com.symetia.ceibaii.map.entity.IoState
import com.symetia.ceibaii.map.entity.LastTrip
import com.symetia.ceibaii.map.entity.Location
import com.symetia.ceibaii.network.HttpApi
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.UnitUtils
import com.symetia.ceibaii.version.VersionManager
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.StringUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements OnAddressListener so the three geocoding helpers can pass their result back through
 * setAddressFromMap.
 */
class FragmentDetailDialog : BaseDialogFragment(), OnAddressListener {

    companion object {
        private val TAG = FragmentDetailDialog::class.java.simpleName
        /**
         * Puts the entity into the fragment arguments, so it is kept if the system recreates the
         * dialog.
         */
        fun getInstance(carInfoEntity: ConnectedCarInfoEntity): FragmentDetailDialog {
            val dialog = FragmentDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable("ConnectedCarInfoEntity", carInfoEntity)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Records which tab was chosen last; onCheckedChangeListener sets it on each user tap.
     */
    private enum class DetailType {
        LOCATION, TRIP, DAY, SENSOR
    }

    private var detailType = DetailType.LOCATION
    private var carInfoEntity: ConnectedCarInfoEntity? = null

    override fun bindLayout(): Int = R.layout.fragment_vehicle_detail

    private var mDetailAdapter: DetailAdapter? = null
    /**
     * Filled once in initViews with six titles. Their order must match the value order built in
     * refreshLocationItem, which writes values by row position.
     */
    private val locationTitleArr = ArrayList<String>()
    /**
     * Index of the visible ListView child that receives the geocoded address: 0 for the location
     * tab, 2 for the last-trip start address.
     */
    private var mCurrentAddressItem = 0
    /**
     * Holds only the latest geocoding request, so a tab change can dispose it.
     */
    private var mAddressDisposable: Disposable? = null
    /**
     * Holds the latest detail request, so a tab change can dispose it before the next load starts.
     */
    private var mDetailDisposable: Disposable? = null

    /**
     * Sizes the window in onStart, when the dialog window exists. It uses the full screen width
     * and three fifths of the height, anchored to the bottom; for example, a 1920 px tall screen
     * gives 1152 px.
     */
    override fun onStart() {
        super.onStart()
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels * 3 / 5.0f
        dialog?.window?.setLayout(width, height.toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Order matters: titles are loaded first, then six "-" placeholder rows create the adapter and
     * the list rows, and only then does the request run, because refreshLocationItem writes into
     * rows that must already exist.
     */
    override fun initViews(inflate: View?) {
        carInfoEntity = arguments?.getSerializable(baseActivity.CONNECTED_CARINFO) as ConnectedCarInfoEntity?
        inflate?.findViewById<TextView>(R.id.tv_detail_title)?.text = carInfoEntity?.name
        addLocationTitle()
        defaultLocation()
        loadGpsDetail()
    }

    /**
     * Registered through addSubscription and also kept in mDetailDisposable, so a tab change can
     * cancel it alone.
     */
    private fun loadGpsDetail() {
        addSubscription(
            HttpApi.getInstance().createCommon()
                .getGpsDetail(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResult ->
                    LogUtils.d(TAG, "location == $commonResult")
                    // A null data payload leaves the placeholder rows as they are.
                    commonResult.data?.let { location ->
                        if (StringUtil.isNotEmpty(location.lat) && StringUtil.isNotEmpty(location.lng)) {
                            // Sets the target row before geocoding starts, because the address
                            // callback reads mCurrentAddressItem when it arrives.
                            mCurrentAddressItem = 0
                            getAddressFromMap(arrayListOf(location.lat, location.lng), this)
                        }
                        // Updates the visible rows in place instead of replacing the adapter data,
                        // so the "-" placeholders stay in the adapter.
                        refreshLocationItem(location)
                    }
                }, { e ->
                    LogUtils.e(TAG, "loadGpsDetail err == ${e.localizedMessage}")
                    // On failure the list is emptied rather than left on placeholders.
                    setDetailAdapter(ArrayList())
                }).also { mDetailDisposable = it }
        )
    }

    /**
     * Empty or null gives "-". Otherwise the text is parsed as a float for UnitUtils, and
     * non-numeric text throws NumberFormatException.
     */
    private fun getLastSpeedStr(
        speed: String?
    ): String {
        return if (StringUtil.isEmpty(speed)) {
            "-"
        } else {
            UnitUtils.getLastSpeedStr(context, speed.toString().toFloat())
        }
    }

    /**
     * Builds "(lat,lng)", for example "(22.5,114.1)", or "-" if either part is empty.
     */
    private fun getLastLatlngStr(
        lat: String?,
        lnt: String?
    ): String {
        return if (StringUtil.isEmpty(lat) || StringUtil.isEmpty(lnt)) {
            "-"
        } else {
            String.format("(%s,%s)", lat, lnt)
        }
    }

    /**
     * Builds six values in the same order as locationTitleArr. The first and fifth rows both get
     * the coordinates, and the first is later replaced by the geocoded address.
     */
    private fun refreshLocationItem(location: Location) {
        val latlng = getLastLatlngStr(location.lat, location.lng)
        val gpsTime = getLastStr(location.gpstime)
        val speed = getLastSpeedStr(location.speed)
        val maxSpeed = getLastSpeedStr(location.maxspeed)
        val parkTime = getLastTripDuration(location.parktime)
        val speedArr = arrayListOf(latlng, gpsTime, speed, maxSpeed, latlng, parkTime)
        // Only views currently attached to the ListView are updated. Child index i is used as
        // position i in speedArr, so this assumes the list shows its rows from the top.
        val count = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.childCount ?: 0
        for (index in 0 until count) {
            val childAt = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.getChildAt(index)
            childAt?.findViewById<TextView>(com.googlemap.ceibaii.R.id.tv_detail_right)?.text = speedArr[index]
        }
    }

    /**
     * Shown when the trip tab is picked. The list is built by detailCommonFromLastTrip, which may
     * also start geocoding.
     */
    private fun loadLastTrip() {
        addSubscription(
            HttpApi.getInstance().createCommon()
                .getLastTrip(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResult ->
                    LogUtils.d(TAG, "location == $commonResult")
                    // A null payload keeps whatever rows the previous tab left.
                    commonResult.data?.let { lastTrip ->
                        setDetailAdapter(detailCommonFromLastTrip(lastTrip))
                    }
                }, { e ->
                    setDetailAdapter(ArrayList())
                    LogUtils.e(TAG, "loadLastTrip err == ${e.localizedMessage}")

                }).also { mDetailDisposable = it }
        )
    }

    /**
     * Shown when the day tab is picked. It has no address row, so it starts no geocoding.
     */
    private fun loadDayTrip() {
        addSubscription(
            HttpApi.getInstance().createCommon()
                .getDayTrip(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResult ->
                    LogUtils.d(TAG, "location == $commonResult")
                    commonResult.data?.let { dayTrip ->
                        setDetailAdapter(detailCommonFromDayTrip(dayTrip))
                    }
                }, { e ->
                    setDetailAdapter(ArrayList())
                    LogUtils.e(TAG, "loadDayTrip err == ${e.localizedMessage}")
                }).also { mDetailDisposable = it }
        )
    }

    /**
     * Shown when the sensor tab is picked. It turns the list of IO states into one row per state.
     */
    private fun loadIoState() {
        addSubscription(
            HttpApi.getInstance().createCommon()
                .getIoState(ServerUtils.getInstance().key, carInfoEntity?.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResult ->
                    LogUtils.d(TAG, "location == $commonResult")
                    commonResult.data?.let { ioStateList ->
                        setDetailAdapter(detailCommonFromIoState(ioStateList))
                    }
                }, { e ->
                    LogUtils.e(TAG, "loadIoState err == ${e.localizedMessage}")
                    setDetailAdapter(ArrayList())
                }).also { mDetailDisposable = it }
        )
    }

    /**
     * Bound by ButterKnife to the close icon.
     */
    @OnClick(R.id.iv_detail_close)
    fun close(view: View?) {
        dismiss()
    }

    @OnCheckedChanged(
        R.id.rb_detail_location,
        R.id.rb_detail_trip,
        R.id.rb_detail_day,
        R.id.rb_detail_sensor
    )
    /**
     * Reacts only when a button becomes checked through a user press. This skips the call for the
     * button being unchecked and skips checks set from code.
     */
    fun onCheckedChangeListener(view: CompoundButton, checked: Boolean) {
        if (checked && view.isPressed) {
            // Cancels both requests first, so a late reply from the old tab cannot overwrite rows
            // of the new one.
            ServerUtils.getInstance().cancelHttpHandler()
            mDetailDisposable?.dispose()
            mAddressDisposable?.dispose()
            when (view.id) {
                R.id.rb_detail_location -> {
                    detailType = DetailType.LOCATION
                    // Restores the six placeholder rows first, because loadGpsDetail only writes
                    // into existing rows.
                    defaultLocation()
                    loadGpsDetail()
                }
                R.id.rb_detail_trip -> {
                    detailType = DetailType.TRIP
                    loadLastTrip()
                }
                R.id.rb_detail_day -> {
                    detailType = DetailType.DAY
                    loadDayTrip()
                }
                else -> {
                    detailType = DetailType.SENSOR
                    loadIoState()
                }
            }
        }
    }

    /**
     * Called once from initViews; a second call would duplicate the titles.
     */
    private fun addLocationTitle() {
        locationTitleArr.add(getString(R.string.detail_location_address))
        locationTitleArr.add(getString(R.string.detail_location_time))
        locationTitleArr.add(getString(R.string.detail_location_speed))
        locationTitleArr.add(getString(R.string.detail_location_maxspeed))
        locationTitleArr.add(getString(R.string.detail_location_location))
        locationTitleArr.add(getString(R.string.detail_location_parking_duration))
    }

    /**
     * Each title gets "-" as its value until the GPS reply arrives.
     */
    private fun defaultLocation() {
        val list = ArrayList<DetailCommon>()
        locationTitleArr.forEach {
            list.add(DetailCommon(it, "-"))
        }
        setDetailAdapter(list)
    }

    /**
     * Empty or null becomes "-"; anything else is shown as given.
     */
    private fun getLastStr(
        str: String?
    ): String {
        return if (StringUtil.isEmpty(str)) {
            "-"
        } else {
            str.toString()
        }
    }

    /**
     * Row order: start time, end time, start address at index 2 (matching mCurrentAddressItem),
     * duration, distance, overspeed count, then door rows.
     */
    private fun detailCommonFromLastTrip(lastTrip: LastTrip): List<DetailCommon> {
        val list = ArrayList<DetailCommon>()
        list.add(
            DetailCommon(
                getString(R.string.detail_trip_start_time),
                getLastStr(lastTrip.starttime)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_trip_end_time),
                getLastStr(lastTrip.endtime)
            )
        )

        // Starts geocoding before the list is set. The reply is delivered on the main thread
        // later, so it lands after setDetailAdapter has run for this list.
        if (StringUtil.isNotEmpty(lastTrip.lat) && StringUtil.isNotEmpty(lastTrip.lng)) {
            mCurrentAddressItem = 2
            getAddressFromMap(arrayListOf(lastTrip.lat, lastTrip.lng), this)
        }
        // Until the address arrives, this row shows the raw coordinates, or "-" if they are
        // missing.
        list.add(
            DetailCommon(
                getString(R.string.detail_trip_start_address),
                getLastLatlngStr(lastTrip.lat, lastTrip.lng)
            )
        )

        list.add(
            DetailCommon(
                getString(R.string.detail_trip_duration),
                getLastTripDuration(lastTrip.triptime)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_trip_distance),
                getLastDistanceStr(lastTrip.distance)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_trip_over_count),
                getLastStr(lastTrip.overspeedcount)
            )
        )
        // Adds a row only for entries that isNotDoor rejects. The label is "<io name> <door text>"
        // and the value is "open/close", for example "3/2".
        if (lastTrip.doorcount.isNotEmpty()) {
            lastTrip.doorcount.forEach {
                if (!isNotDoor(it.iousage)) {
                    list.add(
                        DetailCommon(
                            String.format(
                                "%s %s",
                                getIoUseStr(it.iousage),
                                getString(R.string.detail_trip_door)
                            ),
                            String.format("%s/%s", it.opencount, it.closecount)
                        )
                    )
                }
            }
        }
        return list
    }

    /**
     * Finds the label at runtime through a string resource named "detail_io_<usage>", for example
     * "detail_io_3" for usage 3. If no such resource exists, getIdentifier gives 0, getString
     * throws, and the catch returns "".
     */
    private fun getIoUseStr(usage: Int): String {
        val resources = context!!.applicationContext.resources
        return try {
            context!!.getString(
                resources.getIdentifier(
                    "detail_io_${usage}",
                    "string",
                    context?.packageName
                )
            )
        } catch (e: Exception) {
            LogUtils.e("", "getIdentifier err ")
            ""
        }
    }

    /**
     * A state of "1" counts as open. Any other number counts as closed, and non-numeric text
     * throws NumberFormatException.
     */
    private fun getIoState(ioState: IoState): String {
        if (StringUtil.isEmpty(ioState.state)) {
            return "-"
        }
        val isOpen = ioState.state.toInt() == 1
        // Usages matched by isNotDealUsage use the open/close wording; all others use on/off.
        return if (isNotDealUsage(ioState.usage)) {
            if (isOpen) {
                getString(R.string.detail_io_open)
            } else {
                getString(R.string.detail_io_close)
            }
        } else {
            if (isOpen) {
                getString(R.string.detail_io_on)
            } else {
                getString(R.string.detail_io_off)
            }
        }
    }

    private fun getLastDistanceStr(
        distance: String?
    ): String {
        return if (StringUtil.isEmpty(distance)) {
            "-"
        } else {
            // Parses the distance as a float; UnitUtils then formats it for display.
            UnitUtils.getLastDistanceStr(context, distance.toString().toFloat())
        }
    }

    private fun getLastTripDuration(
        triptime: String?
    ): String {
        return if (StringUtil.isEmpty(triptime)) {
            "-"
        } else {
            // The value is parsed as a float number of seconds and passed to DateUtils with ":" as
            // the separator.
            DateUtils.getInstance().getSecond2Timestamp(triptime.toString().toFloat(), ":")
        }
    }

    /**
     * Five rows built from the day totals, each falling back to "-" when empty.
     */
    private fun detailCommonFromDayTrip(dayTrip: DayTrip): List<DetailCommon> {
        val list = ArrayList<DetailCommon>()
        list.add(
            DetailCommon(
                getString(R.string.detail_day_duration),
                getLastTripDuration(dayTrip.triptime)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_day_distance),
                getLastDistanceStr(dayTrip.distance)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_day_stop_count),
                getLastStr(dayTrip.stopcount)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_day_over_count),
                getLastStr(dayTrip.overspeedcount)
            )
        )
        list.add(
            DetailCommon(
                getString(R.string.detail_day_maxspeed),
                getLastSpeedStr(dayTrip.maxspeed)
            )
        )
        return list
    }

    private fun detailCommonFromIoState(ioStateList: List<IoState>): List<DetailCommon> {
        val list = ArrayList<DetailCommon>()
        ioStateList.forEach { ioState ->
            val str = if (ioState.usage == 0 || StringUtil.isEmpty(getIoUseStr(ioState.usage))) {
                ioState.name
            } else {
                getIoUseStr(ioState.usage)
            }
            list.add(DetailCommon(str, getIoState(ioState)))
        }
        return list
    }

    /**
     * The first call creates the adapter and attaches it to the ListView. If context is null, the
     * adapter stays null and the next call tries again. Later calls replace the data and notify.
     */
    private fun setDetailAdapter(data: List<DetailCommon>) {
        if (mDetailAdapter == null) {
            mDetailAdapter = context?.let {
                DetailAdapter(
                    it,
                    data,
                    R.layout.item_detail
                )
            }
            mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.adapter = mDetailAdapter
        } else {
            mDetailAdapter?.setDatas(data)
            mDetailAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * An inner class, so it can reach the fragment's resources; one row layout with a left title
     * and a right value.
     */
    private inner class DetailAdapter(context: Context, datas: List<DetailCommon>, layoutId: Int) :
        CommonAdapter<DetailCommon>(
            context,
            datas,
            layoutId
        ) {

        override fun convert(helper: ViewHolder?, item: DetailCommon, position: Int) {
            helper?.convertView?.let {
                it.findViewById<TextView>(R.id.tv_detail_left).text = item.title
                // Shows "-" for empty values, so rows never appear blank.
                it.findViewById<TextView>(R.id.tv_detail_right).text = if (StringUtil.isEmpty(item.value)) {
                    "-"
                } else {
                    item.value
                }
            }
        }
    }

    /**
     * Baidu is used when the login version wants the Baidu map and a Baidu key exists. Google is
     * used when it does not and a Google key exists. Every other case falls back to OpenStreetMap.
     * For example, Baidu mode with an empty key goes to OpenStreetMap, not Google.
     */
    private fun getAddressFromMap(latlngArr: List<String>, onGetAddressListener: OnAddressListener) {
        if (VersionManager.login.showBaiduMap()) {
            val baiduMapKey = ServerUtils.getInstance().baiduMapKey
            if (StringUtil.isNotEmpty(baiduMapKey)) {
                getAddressFromBdMap(latlngArr, baiduMapKey, onGetAddressListener)
                return
            }
        } else {
            val googleMapKey = ServerUtils.getInstance().googleMapKey
            if (StringUtil.isNotEmpty(googleMapKey)) {
                getAddressFromGoogleMap(latlngArr, googleMapKey, onGetAddressListener)
                return
            }
        }
        getAddressFromOpenstreetMap(latlngArr, onGetAddressListener)
    }


    private fun getAddressFromOpenstreetMap(latlngArr: List<String>, onGetAddressListener: OnAddressListener) {
        mAddressDisposable = HttpApi.getInstance()
            .createOpenStreet()
            .getAddressFromOpenStreet(
                lat = latlngArr[0].toDouble(),
                lon = latlngArr[1].toDouble()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ openStreetResult ->
                onGetAddressListener.setAddressFromMap(
                    if (StringUtil.isEmpty(openStreetResult.display_name)) {
                        // If there is no display name, the service's error text is shown in the
                        // row instead.
                        openStreetResult.error
                    } else {
                        openStreetResult.display_name
                    }
                )
            }, {
                onGetAddressListener.setAddressFromMap(context?.getString(R.string.playback_connect_fail).toString())
            })
    }

    private fun getAddressFromGoogleMap(
        latlngArr: List<String>,
        googleMapKey: String,
        onGetAddressListener: OnAddressListener
    ) {
        // Google expects "lat,lng" in one parameter, for example "22.5,114.1".
        val latlng = String.format("%s,%s", latlngArr[0], latlngArr[1])
        mAddressDisposable = HttpApi.getInstance()
            .createGoogle()
            .getAddressFromGoogle(
                latlng,
                googleMapKey
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ googleMapResult ->
                if (googleMapResult.results.isEmpty()) {
                    // With no results, the service's error message is shown instead of an address.
                    onGetAddressListener.setAddressFromMap(googleMapResult.error_message)
                } else {
                    // Only the first, best-ranked result is used.
                    val result = googleMapResult.results[0]
                    onGetAddressListener.setAddressFromMap(result.formatted_address)
                }
            }, {
                onGetAddressListener.setAddressFromMap(context?.getString(R.string.playback_connect_fail).toString())
            })
    }

    private fun getAddressFromBdMap(latlngArr: List<String>, baiduMapKey: String, onGetAddressListener: OnAddressListener) {
        // Baidu also takes the "lat,lng" order here, in a single location parameter.
        val location = String.format("%s,%s", latlngArr[0], latlngArr[1])
        mAddressDisposable = HttpApi.getInstance()
            .createBd()
            .getAddressFromBd(
                location = location,
                ak = baiduMapKey
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bdMapResult ->
                onGetAddressListener.setAddressFromMap(
                    if (StringUtil.isEmpty(bdMapResult.result?.formatted_address)) {
                        // Falls back to the service message when no formatted address is present.
                        bdMapResult.message
                    } else {
                        "${bdMapResult.result?.formatted_address}"
                    }
                )
            }, {
                onGetAddressListener.setAddressFromMap(context?.getString(R.string.playback_connect_fail).toString())
            })
    }

    /**
     * Reached from every geocoding helper, on both success and failure.
     */
    override fun setAddressFromMap(address: String) {
        refreshVisibleItem(address)
    }

    /**
     * Writes the text into the visible child at mCurrentAddressItem. With no rows, or fewer
     * children than that index, nothing is written. Adapter data is not changed.
     */
    private fun refreshVisibleItem(address: String) {
        val count = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.childCount ?: 0
        if (count == 0) {
            return
        }
        val childAt = mContextView.findViewById<ListView>(R.id.lv_vehicle_detail)?.getChildAt(mCurrentAddressItem)
        childAt?.findViewById<TextView>(com.googlemap.ceibaii.R.id.tv_detail_right)?.text = address
    }

    /**
     * True for usages 8, 11, 14 and 46 to 50, which getIoState shows as open/close rather than
     * on/off.
     */
    private fun isNotDealUsage(iousage: Int): Boolean =
        iousage == 8 || iousage == 11 || iousage == 14 || (iousage in 46..50)

    /**
     * False only for usages 1, 3, 11, 14 and 46 to 50, so only those produce door rows. For
     * example, 47 gives false and adds a row, while 8 gives true and is skipped.
     */
    private fun isNotDoor(iousage: Int): Boolean =
        (iousage < 46 && iousage != 14 && iousage != 11 && iousage != 3 && iousage != 1) || iousage > 50

}
