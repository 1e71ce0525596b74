/*
 * Hosts an advanced-search panel inside a given view, where the user picks alarm types and a
 * start/end time, then hands those values to an OnAdvancedListener. Construction wires the button
 * clicks, loads the full alarm-type list with a leading "all" entry and fills both time buttons
 * from the current date. Selection changes from the type dialog or either time picker call
 * onAdvanceSelect with true. The search button calls it with false after checking the time range
 * and hiding the panel. mAlarmsTypeStr and mTempStartTime/mTempEndTime are shared state that every
 * callback reads, so they must be set before a search is checked.
 */
package com.symetia.ceibaii.evidence.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.symetia.ceibaii.R
import com.symetia.ceibaii.datacenter.view.AlarmTypeDialogFragment
import com.symetia.ceibaii.entity.AlarmEntity
import com.symetia.ceibaii.utils.AlarmInfosUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.ToastUtils
import com.symetia.ceibaii.view.EvidenceButton
import com.symetia.rmmapdemo.utils.DateUtils
import com.symetia.rmmapdemo.utils.StringUtil
import java.util.LinkedList

/**
 * The context must be an Activity (for loading alarm infos) and an AppCompatActivity (for showing
 * the type dialog), since both are cast directly.
 */
class AdvancedSearchView(
    var context: Context,
    var view: View
) : View.OnClickListener, AlarmTypeDialogFragment.OnRefreshOnListener {

    private var mAlarmTypePopWindow: AlarmTypeDialogFragment? = null
    /**
     * Shared with the type dialog and holds the "all" sentinel (alarmType -1) at index 0 followed
     * by the real alarm types.
     */
    private var mAlarmsTypeList: LinkedList<AlarmEntity>? = null
    private var mOnAdvancedListener: OnAdvancedListener? = null
    private var isAllSelected = false
    /**
     * Cached "ids_names" string from the latest getAlarmStr call, passed to every onAdvanceSelect
     * call.
     */
    private var mAlarmsTypeStr = ""
    /**
     * Raw picker values used for range validation; they can differ from the button text only until
     * a picker handler or setCurrentTime runs.
     */
    private var mTempStartTime = ""
    private var mTempEndTime = ""

    init {
        // Runs after the property initializers, so the fields above already exist when the list
        // and dates are filled.
        init()
    }

    private fun initAlarmsListType() {
        // The dialog object comes from getInstance with the shared list, and the refresh listener
        // is registered again on each click.
        mAlarmTypePopWindow = AlarmTypeDialogFragment.getInstance(mAlarmsTypeList)
        mAlarmTypePopWindow?.setOnRefreshOnListener(this)
    }

    private fun getAlarmAllData() {
        mAlarmsTypeList = LinkedList()
        // The Activity cast fails at runtime if the panel was built with a non-Activity context.
        mAlarmsTypeList!!.addAll(AlarmInfosUtils.getInstance().addAllAlarmInfo(context as Activity, 1))
        addFirstAlarm()
        // The label is the part after "_"; if nothing is selected the string is "_", which splits
        // into two empty parts, so the label is blank.
        val str = getAlarmStr(mAlarmsTypeList).split("_")
        view.findViewById<EvidenceButton>(R.id.btn_advanced_alarmassort).text = str[1]
    }

    private fun addFirstAlarm() {
        val first = AlarmEntity()
        // -1 marks the synthetic "all" entry, which getAlarmStr skips when building id and name
        // lists.
        first.alarmType = -1
        first.alarmName = context.resources.getString(R.string.alarmtype_all)
        mAlarmsTypeList?.addFirst(first)
    }

    private fun init() {
        view.apply {
            findViewById<Button>(R.id.btn_advanced_search).setOnClickListener(this@AdvancedSearchView)
            findViewById<EvidenceButton>(R.id.btn_advanced_alarmassort).setOnClickListener(this@AdvancedSearchView)
            findViewById<EvidenceButton>(R.id.btn_advanced_starttime).setOnClickListener(this@AdvancedSearchView)
            findViewById<EvidenceButton>(R.id.btn_advanced_endtime).setOnClickListener(this@AdvancedSearchView)
        }
        // The alarm list must be built before the dates, and the dates must be set before any
        // search, because the search check reads mTempStartTime/mTempEndTime.
        getAlarmAllData()
        initCurrentDate()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.googlemap.ceibaii.R.id.btn_advanced_alarmassort  -> {
                initAlarmsListType()
                mAlarmTypePopWindow?.show((context as AppCompatActivity).supportFragmentManager, "mAlarmTypePopWindow")
            }
            com.googlemap.ceibaii.R.id.btn_advanced_starttime    -> {
                showStartTimePicker()
            }
            com.googlemap.ceibaii.R.id.btn_advanced_endtime      -> {
                showEndTimePicker()
            }
            com.googlemap.ceibaii.R.id.btn_advanced_search       -> {
                // A rejected range shows a toast and leaves the panel open with no callback.
                if (isEndTimeLessThanStartTime(mTempStartTime, mTempEndTime)) {
                    return
                }
                disAdvancedSearchView()
                mOnAdvancedListener?.onAdvanceSelect(
                    false,
                    mAlarmsTypeStr,
                    view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text,
                    view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text
                )
            }
        }
    }

    fun setOnAdvancedListener(onAdvancedListener: OnAdvancedListener) {
        mOnAdvancedListener = onAdvancedListener
    }

    fun showAdvancedSearchView() {
        view.visibility = View.VISIBLE
    }

    fun disAdvancedSearchView() {
        view.visibility = View.GONE
    }

    private fun initCurrentDate() {
        val currentDate = DateUtils.getInstance().currentDateStr
        val timeArray: List<String> = currentDate.split("_")
        // Expects the date utility to return "start_end"; a string without "_" would throw on
        // timeArray[1].
        setCurrentTime(timeArray[0], timeArray[1])
    }

    private fun setCurrentTime(startTime: String, endTime: String) {
        mTempStartTime = startTime
        mTempEndTime = endTime
        view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text = startTime
        view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text = endTime
    }

    override fun onRefreshData(alarmsTypeList: List<AlarmEntity>?) {
        LogUtils.d(TAG, alarmsTypeList.toString())
        val str = getAlarmStr(alarmsTypeList).split("_")
        view.findViewById<EvidenceButton>(R.id.btn_advanced_alarmassort).text = str[1]

        // The dialog is dismissed before the listener fires, so the caller sees the new alarm
        // string with the dialog already closed.
        mAlarmTypePopWindow?.dismiss()
        mOnAdvancedListener?.onAdvanceSelect(
            true,
            mAlarmsTypeStr,
            view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text,
            view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text
        )
    }

    private fun showStartTimePicker() {
        val defaultTempStartTime = view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text
        val picker = SearchDatePicker(context, "2018-01-01 00:00", defaultTempStartTime)
        // The new start time is not checked against the end time here; that check only runs in the
        // end picker and on search.
        picker.setHandler { s ->
            mTempStartTime = s
            picker.dismiss()
            view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text = mTempStartTime
            mOnAdvancedListener?.onAdvanceSelect(
                true,
                mAlarmsTypeStr,
                view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text,
                view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text
            )
        }
        picker.showSpecificTime(true)
        picker.setIsLoop(true)
        // Opens at the last picked start time, or at the button text when nothing has been picked
        // yet.
        picker.show(if (mTempStartTime.isNotEmpty()) mTempStartTime else defaultTempStartTime, false)
    }

    private fun showEndTimePicker() {
        val defaultTempEndTime = view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text
        val picker = SearchDatePicker(context, "2018-01-01 00:00", defaultTempEndTime)
        picker.setHandler { s ->
            if (isEndTimeLessThanStartTime(mTempStartTime, s)) {
                return@setHandler
            }
            mTempEndTime = s
            picker.dismiss()
            view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text = mTempEndTime
            mOnAdvancedListener?.onAdvanceSelect(
                true,
                mAlarmsTypeStr,
                view.findViewById<EvidenceButton>(R.id.btn_advanced_starttime).text,
                view.findViewById<EvidenceButton>(R.id.btn_advanced_endtime).text
            )
        }
        picker.showSpecificTime(true)
        picker.setIsLoop(true)
        picker.show(if (mTempEndTime.isNotEmpty()) mTempEndTime else defaultTempEndTime, false)
    }

    private fun isEndTimeLessThanStartTime(startTime: String, endTime: String): Boolean {
        // Both times are reduced to seconds to match the seconds-based MONTH_TIME.
        val endTimeMillis = DateUtils.getInstance().stringToLong(endTime, DATE_FORMAT) / 1000
        val startTimeMillis = DateUtils.getInstance().stringToLong(startTime, DATE_FORMAT) / 1000
        // Rejects an end before the start or more than 90 days after it; for example, an end 91
        // days after the start fails the second test.
        if (endTimeMillis < startTimeMillis || startTimeMillis + MONTH_TIME < endTimeMillis) {
            showToast(R.string.datetime_tip_error)
            return true
        }
        return false
    }

    fun showToast(msgID: Int) {
        val msg = context.resources.getString(msgID)
        // Skips empty messages so an empty toast is never shown.
        if (StringUtil.isEmpty(msg)) return
        ToastUtils.getInstance().showToast(context, context.resources.getString(msgID))
    }

    private fun getAlarmStr(alarmsTypeList: List<AlarmEntity>?): String {
        val alarmsTypeIDStr = StringBuilder()
        val alarmsTypeNameStr = StringBuilder()
        // i starts at 1 and counts selected real types plus one, so it equals the list size (which
        // includes the "all" entry) only when every real type is selected.
        var i = 1
        alarmsTypeList?.let {
            alarmsTypeList.forEach { it ->
                if (-1 != it.alarmType && it.isSelected) {
                    if (i > 1) {
                        alarmsTypeIDStr.append(",")
                        alarmsTypeNameStr.append(",")
                    }
                    alarmsTypeIDStr.append(it.alarmType)
                    alarmsTypeNameStr.append(it.alarmName)
                    i += 1
                }
            }
            // When the list is null this line is skipped and isAllSelected keeps its previous
            // value.
            isAllSelected = i == alarmsTypeList.size
        }
        mAlarmsTypeStr = if (isAllSelected) {
            // All selected collapses to "[]" as the id part, with the localized "all" name as the
            // label.
            String.format("[]_%s", context.resources.getString(R.string.alarmtype_all))
        } else {
            alarmsTypeIDStr.append("_").append(alarmsTypeNameStr.toString()).toString()
        }
        return mAlarmsTypeStr
    }

    /**
     * onlyShow is true for selection changes from the dialog or pickers and false only for the
     * search button.
     */
    fun interface OnAdvancedListener {
        fun onAdvanceSelect(onlyShow: Boolean, alarmsStr: String, startTime: String, endTime: String)
    }

    companion object {
        // 90 days in seconds
        private const val MONTH_TIME = (3600 * 24 * 90).toLong()
        val TAG: String = AdvancedSearchView::class.java.simpleName
        const val DATE_FORMAT = "yyyy-MM-dd HH:mm"
    }
}
